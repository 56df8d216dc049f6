package edu.belsavel.hst.orbitplanner.view;

import edu.belsavel.utilities.timeline.TimeLineNodeModel;

import java.awt.Graphics;

/**
 *  Handles the timeline representation of a moving target tracking
 *  event. The paint call is stubbed because this panel draws nothing itself.
 *
 */

public class OPMovingTargetTracking extends OPVisitMember {

    public OPMovingTargetTracking(TimeLineNodeModel newNodeModel,
           int newDuration, int newStartTimeInRow, int newRow, boolean cont) {
       super(newNodeModel, newDuration, newStartTimeInRow, newRow, cont);
       // One pane layer below the superclass default, the same as occultations.
       fPaneLayer = super.getPaneLayer().intValue() - 1;

    }
    
    // Nothing to draw for this member.
    public void paintComponent(Graphics g) {}
}
