/*
 * Base view for one member of a visit on the timeline, and the fallback OPVisit uses for member
 * models that have no dedicated view. It draws a white box with a black outline and labels it with
 * a display name chosen from the exact class of the model, adding a continuation suffix where
 * needed. Subclasses such as OPReadout, OPPrimeReadout and OPUnusedVis replace the panel setup,
 * the painting and the label text.
 */
package edu.belsavel.hst.orbitplanner.view;

import edu.belsavel.hst.orbitplanner.OrbitMemberDumpImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberExposureImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberExposureOverheadImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberFgsPauseImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberFomImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberHomeImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberMovingTargetTrackingImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberOccultationImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberOffsetManeuverImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberPcsAcqImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberPcsReacqImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberPointingManeuverImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberPrimeReadoutImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberReadoutImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberReconfigImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberRtUplinkImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberSetupImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberShadowIntervalImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberTdrssIntervalImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberUnusedVisImpl;
import edu.belsavel.utilities.timeline.TimeLineNode;
import edu.belsavel.utilities.timeline.TimeLineNodeModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A member of a visit.
 *
 */

public class OPVisitMember extends TimeLineNode {

  protected Rectangle fRectangle = null;
  /**
   * Cache for getType; it stays null until the first call fills it in.
   */
  protected String fType = null;

  /**
   * Construct a TimeLineNode representing <code>iNodeModel</code> in row <code>iRow</code>, starting at
   * <code>iStartTimeInRow</code> and lasting <code>iDuration</code> (time units).
   * @param iNodeModel
   * @param iDuration
   * @param iStartTimeInRow
   * @param iRow
   * @param iIsContinuation
   */
  public OPVisitMember(TimeLineNodeModel iNodeModel, int iDuration, int iStartTimeInRow, int iRow, boolean iIsContinuation) {
    super(iNodeModel, iDuration, iStartTimeInRow, iRow, iIsContinuation);
  }

  /**
   * Does nothing here; the readout and unused-visibility subclasses override it to set their
   * vertical offset and preferred size.
   */
  public void setupPanel() {
  }

  @Override
  public void paintComponent(Graphics g) {
    // The outline is drawn at width-1 and height-1 so its right and bottom edges stay inside the
    // component. The fill starts at 1 and is 2 pixels smaller in each direction, so it covers only
    // the interior. For a 10 by 6 component, the outline spans x 0 to 9 and y 0 to 5, and the fill
    // covers x 1 to 8 and y 1 to 4.
    Graphics2D g2 = (Graphics2D)g;
    g2.setPaint(Color.black);
    g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    g2.setPaint(Color.white);
    g2.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
  }

  public String computeLabelText() {
    String retval = this.getType();
    // The suffix is added only when getContinued() is true and the model's
    // getShowFirstInContinuation() is also true, giving for example "Setup (cont'd)".
    if (getContinued() && fModel.getShowFirstInContinuation()) retval += " (cont'd)";
    return retval;
  }

  public String getType() {
    if (fType == null) {
      // Matching compares the exact runtime class with ==, so a subclass of any listed model class
      // falls through to "Unknown Type". The name is worked out once and then reused from fType on
      // later calls.
      Class c = fModel.getClass();

      if (c == OrbitMemberDumpImpl.class) fType = "Dump";
      else if (c == OrbitMemberExposureImpl.class) fType = "Exposure";
      else if (c == OrbitMemberFgsPauseImpl.class) fType = "FGSPause";
      else if (c == OrbitMemberHomeImpl.class) fType = "Home";
      else if (c == OrbitMemberExposureOverheadImpl.class) fType = "Overhead";
      else if (c == OrbitMemberMovingTargetTrackingImpl.class) fType = "Moving Target Tracking";
      else if (c == OrbitMemberOccultationImpl.class) fType = "Occultation";
      else if (c == OrbitMemberUnusedVisImpl.class) fType = "Unused Visibility";
      else if (c == OrbitMemberOffsetManeuverImpl.class) fType = "Offset Maneuver";
      else if (c == OrbitMemberPcsAcqImpl.class) fType = "GS Acq";
      else if (c == OrbitMemberPcsReacqImpl.class) fType = "GS Reacq";
      else if (c == OrbitMemberPointingManeuverImpl.class) fType = "Pointing Maneuver";
      else if (c == OrbitMemberReadoutImpl.class) fType = "Readout";
      else if (c == OrbitMemberPrimeReadoutImpl.class) fType = "Prime Readout";
      else if (c == OrbitMemberReconfigImpl.class) fType = "Reconfig";
      else if (c == OrbitMemberSetupImpl.class) fType = "Setup";
      else if (c == OrbitMemberShadowIntervalImpl.class) fType = "Shadow Interval";
      else if (c == OrbitMemberTdrssIntervalImpl.class) fType = "TDRSS Interval";
      else if (c == OrbitMemberFomImpl.class) fType = "FOM Overhead";
      else if (c == OrbitMemberRtUplinkImpl.class) fType = "Uplink Overhead";
      else fType = "Unknown Type";
    }

    return fType;
  }
}
