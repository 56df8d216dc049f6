/*
 * Wraps an internal target for CASM; like the external variant it adds no state to CasmTarget.
 */
package edu.belsavel.visitplanner.engine.casm;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeInternalTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeTarget;

public class CasmInternalTarget extends CasmTarget {
	
    public CasmInternalTarget(SpikeInternalTarget iTarget, int iProposalId, String iVisitId) {
	super((SpikeTarget)iTarget, iProposalId, iVisitId);
    }
}
