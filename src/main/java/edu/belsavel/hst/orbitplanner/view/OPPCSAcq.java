/*
 * Represents a PCS target acquisition with inherited drawing and a 5 by 5 preferred size; the
 * constructor clears the model's show-first-in-continuation flag.
 */
package edu.belsavel.hst.orbitplanner.view;

import edu.belsavel.utilities.timeline.TimeLineNodeModel;

import java.awt.Dimension;

/**
 *  Handles graphics for PCS target acquisition.
 *
 */
public class OPPCSAcq extends OPVisitMember {
    protected static Dimension prefSize = new Dimension(5,5);
    public OPPCSAcq(TimeLineNodeModel newNodeModel, int newDuration, int newStartTimeInRow, int newRow, boolean cont) {
       super(newNodeModel, newDuration, newStartTimeInRow, newRow, cont);
       fModel.setShowFirstInContinuation(false);
    }
    
    public void setupPanel() {
        this.setPreferredSize(prefSize);
    }
}
