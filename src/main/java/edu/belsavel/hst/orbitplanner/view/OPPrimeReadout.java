/*
 * Draws a prime readout on the visit timeline as a small gray bar with no inline label, and puts
 * its start time and duration in a tooltip instead. OPVisit creates it for
 * OrbitMemberPrimeReadoutImpl models.
 */
package edu.belsavel.hst.orbitplanner.view;

import edu.belsavel.utilities.timeline.TimeLine;
import edu.belsavel.utilities.timeline.TimeLineNodeModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class OPPrimeReadout extends OPVisitMember {
  /**
   * Static, so every prime readout shares the same 3 by 6 preferred size.
   */
  protected static Dimension prefSize = new Dimension(3,6);

  public OPPrimeReadout(TimeLineNodeModel newNodeModel, int newDuration, int newStartTimeInRow, int newRow, boolean cont) {
    super(newNodeModel,newDuration, newStartTimeInRow, newRow,cont);
  }

  @Override
  public void setupPanel() {
    yOffset = 15;
    setPreferredSize(prefSize);
  }

  @Override
  public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    g2.setPaint(Color.gray);
    g2.fillRect(0,0,getWidth()-1, getHeight()-1);
  }

  @Override
  public String computeLabelText() {
    return "";
  }

  public String computeToolTipText() {
    // Each time value is formatted by TimeLine.formatValue in the node's units with the integer
    // formatter, and the HTML line break puts each value on its own tooltip line.
    return "<html><b>Prime Readout</b><br>Start Time:  " + TimeLine.formatValue(getStartTimeInRow(), fUnits, sIntegerFormatter) + "<br>Total Duration:  " + TimeLine.formatValue(getDuration(), fUnits, sIntegerFormatter) + "</html>";
  }
}
