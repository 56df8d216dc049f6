/*
 * Represents an earth occultation on the visit timeline with inherited drawing, placed one pane
 * layer below the default so other members cover it, with a 15 by 15 preferred size.
 */
package edu.belsavel.hst.orbitplanner.view;

import edu.belsavel.utilities.timeline.TimeLineNodeModel;

import java.awt.Dimension;

/**
 *  Handles the timeline representation of an earth occultation event. 
 * 
 * 
 */

public class OPOccultation extends OPVisitMember {

    protected static Dimension prefSize = new Dimension(15,15);
    
    public OPOccultation(TimeLineNodeModel newNodeModel, int newDuration,
            int newStartTimeInRow, int newRow, boolean cont) {
        super(newNodeModel, newDuration, newStartTimeInRow, newRow, cont); 
        fPaneLayer = super.getPaneLayer().intValue() - 1;

    }
    
    public void setupPanel() {
        this.setPreferredSize(prefSize);
    }
}
