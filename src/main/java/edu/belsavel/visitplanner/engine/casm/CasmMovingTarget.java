/*
 * Wraps a moving target, capturing its three level strings at construction, and passes MOSS file
 * writing on to the wrapped target.
 */
package edu.belsavel.visitplanner.engine.casm;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeMovingTarget;

import java.io.File;

public class CasmMovingTarget extends CasmScienceTarget {
	private String fLevel1 = null;
	private String fLevel2 = null;
	private String fLevel3 = null;
	
    public CasmMovingTarget(SpikeMovingTarget iTarget, int iProposalId, String iVisitId) {
	super(iTarget, iProposalId, iVisitId);
    fLevel1 = iTarget.getSpikeLevel1();
    fLevel2 = iTarget.getSpikeLevel2();
    fLevel3 = iTarget.getSpikeLevel3();
    }
    
    public final String getLevel1() { return fLevel1; }
    public final String getLevel2() { return fLevel2; }
    public final String getLevel3() { return fLevel3; }

    /**
     * The cast always succeeds because getSpikeTarget returns the SpikeMovingTarget passed to the
     * constructor; the work directory and proposal id go through unchanged.
     */
    public void writeMossFiles (File lWorkPlace, String iPropID) {
    	((SpikeMovingTarget)this.getSpikeTarget()).writeMossFiles (lWorkPlace, iPropID);
    }

}
