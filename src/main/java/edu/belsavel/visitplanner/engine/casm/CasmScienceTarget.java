/*
 * Adds the target's science number, read once at construction, to the CasmTarget data; the fixed,
 * generic and moving target wrappers build on it.
 */
package edu.belsavel.visitplanner.engine.casm;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeScienceTarget;

public class CasmScienceTarget extends CasmTarget {
    private int fNumber = -1;
    
    public CasmScienceTarget(SpikeScienceTarget iTarget, int iProposalId, String iVisitId) {
            super(iTarget, iProposalId, iVisitId);
            fNumber = iTarget.getSpikeNumber();
    }
	
    public final int getNumber() { return fNumber; }
    
}
