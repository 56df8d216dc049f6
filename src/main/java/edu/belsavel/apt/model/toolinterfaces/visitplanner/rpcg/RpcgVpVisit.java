package edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpVisit;

/**
 * A visit scheduled by the RPCG (Roman) engine. Its members come with the Roman document.
 */
public interface RpcgVpVisit extends VpVisit {
}
