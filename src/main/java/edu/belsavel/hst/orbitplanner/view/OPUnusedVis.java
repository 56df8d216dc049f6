/*
 * Shows unused orbital visibility as a thin bar, green when the visibility is not overrun and red
 * when it is, with a label giving the amount. The label is rebuilt from the model's overrun flag,
 * and that same step picks the colour that painting later uses.
 */
package edu.belsavel.hst.orbitplanner.view;

import edu.belsavel.hst.orbitplanner.OrbitMemberUnusedVisImpl;
import edu.belsavel.utilities.timeline.TimeLineNodeModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class OPUnusedVis extends OPVisitMember {
  protected static Dimension prefSize = new Dimension(13,4);
  protected static Color fGoodColor = Color.green.darker();
  protected static Color fBadColor = Color.red;
  protected Color fActiveColor;

  public OPUnusedVis(TimeLineNodeModel newNodeModel, int newDuration, int newStartTimeInRow, int newRow, boolean cont) {
    super(newNodeModel, newDuration, newStartTimeInRow, newRow,cont);
    addLabelListeners();
  }

  public void addLabelListeners() {
    // The cast throws ClassCastException unless the model is an OrbitMemberUnusedVisImpl; the
    // inherited label listener is registered for the Overrun property so it is told whenever the
    // overrun flag changes.
    OrbitMemberUnusedVisImpl m = (OrbitMemberUnusedVisImpl)fModel;
    m.addPropertyChangeListener("Overrun", fLabelListener);
  }

  @Override
  public void setupPanel() {
    yOffset = 10;
    setPreferredSize(prefSize);
  }

  @Override
  public String computeLabelText() {
    OrbitMemberUnusedVisImpl lModel = (OrbitMemberUnusedVisImpl)fModel;
    String lReturnVal = null;
    if (!lModel.isOverrun()) {
      lReturnVal = "Unused Orbital Visibility = " + OPVisit.formatValue(getDuration(), fUnits, sIntegerFormatter);
      fActiveColor = fGoodColor;
    }
    else {
      lReturnVal = "*** ORBITAL VISIBILITY OVERRUN = " + OPVisit.formatValue(getDuration(), fUnits, sIntegerFormatter);
      // The continuation suffix is only added in the overrun case; the normal unused-visibility
      // label never gets it.
      if (getContinued() && fModel.getShowFirstInContinuation()) lReturnVal += " (cont'd)";
      fActiveColor = fBadColor;
    }
    return lReturnVal;
  }

  @Override
  public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    // fActiveColor is only assigned in computeLabelText, so the bar shows the colour chosen by the
    // most recent label computation.
    g2.setPaint(fActiveColor);
    g2.fillRect(0,0,getWidth(),getHeight());
  }
}
