/*
 * Represents a pointing maneuver on the visit timeline with inherited drawing, raised one pane
 * layer above the default so it draws over base-layer members, with a 5 by 5 preferred size.
 */
package edu.belsavel.hst.orbitplanner.view;

import edu.belsavel.utilities.timeline.TimeLineNodeModel;

import java.awt.Dimension;

/**
 *  Handles graphics for pointing maneuvers.
 *
 *  @see OPPCSAcq
 */
public class OPPointingManeuver extends OPVisitMember {
    protected static Dimension prefSize = new Dimension(5,5);
    public OPPointingManeuver(TimeLineNodeModel newNodeModel, int newDuration, int newStartTimeInRow, 
                                                            int newRow, boolean cont) {
       super(newNodeModel, newDuration, newStartTimeInRow, newRow, cont);
       fPaneLayer = super.getPaneLayer().intValue() + 1;

    }
    
    public void setupPanel() {
        this.setPreferredSize(prefSize);
    }
}
