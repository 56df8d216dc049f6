/*
 * Wraps an external target for CASM with no data beyond what CasmTarget keeps: the target, its id,
 * proposal id and visit id.
 */
package edu.belsavel.visitplanner.engine.casm;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeExternalTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeTarget;

public class CasmExternalTarget extends CasmTarget {
   
    public CasmExternalTarget(SpikeExternalTarget iTarget, int iProposalId, String iVisitId) {
	super((SpikeTarget)iTarget, iProposalId, iVisitId);
    }
}
