/*
 * Shows a readout as a small black bar with no label text; OPVisit creates it for
 * OrbitMemberReadoutImpl models, and it starts hidden.
 */
package edu.belsavel.hst.orbitplanner.view;

import edu.belsavel.utilities.timeline.TimeLineNodeModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class OPReadout extends OPVisitMember {
  protected static Dimension prefSize = new Dimension(3,6);

  public OPReadout(TimeLineNodeModel newNodeModel, int newDuration, int newStartTimeInRow, int newRow, boolean cont) {
    super(newNodeModel,newDuration,newStartTimeInRow,newRow,cont);
    // Hidden from construction, so the bar is not displayed until something calls setVisible(true)
    // on it.
    setVisible(false);
  }

  @Override
  public void setupPanel() {
    yOffset = 15;
    setPreferredSize(prefSize);
  }

  @Override
  public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    g2.setPaint(Color.black);
    g2.fillRect(0,0,getWidth()-1, getHeight()-1);
  }

  @Override
  public String computeLabelText() {
    return "";
  }
}
