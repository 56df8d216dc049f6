/*
 * Base wrapper pairing a SpikeTarget with the proposal id and visit id it belongs to; the target's
 * id is read once at construction and returned by getId without asking the target again.
 */
package edu.belsavel.visitplanner.engine.casm;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeTarget;

public class CasmTarget  {
	private SpikeTarget fTarget = null;
	private String fId = null;
	private int fProposalId = -1;
	private String fVisitId = null;
	
	public CasmTarget(SpikeTarget iTarget, int iProposalId, String iVisitId) {
	    fTarget = iTarget;
	    fId = iTarget.getSpikeId();
	    fProposalId = iProposalId;
	    fVisitId = iVisitId;
	    
	}
	
	public final SpikeTarget getSpikeTarget() {
		return fTarget;
	}
	
	public final String getId() {
	    return fId;
	}
	
	public final int getProposalId() {
	    return fProposalId;
	}
	
	public final String getVisitId() {
	   return fVisitId;
	}
}
