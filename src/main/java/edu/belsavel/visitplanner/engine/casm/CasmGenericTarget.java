/*
 * Wraps a generic target, keeping its description captured once at construction along with the
 * inherited science number and ids.
 */
package edu.belsavel.visitplanner.engine.casm;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeGenericTarget;

public class CasmGenericTarget extends CasmScienceTarget {
	private String fDescription = null;
	
    public CasmGenericTarget(SpikeGenericTarget iTarget, int iProposalId, String iVisitId) {
	super(iTarget, iProposalId, iVisitId);
	fDescription = iTarget.getSpikeDescription();
    }
    
    public final String getDescription() { return fDescription; }
}
