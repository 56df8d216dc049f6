package edu.belsavel.hst.orbitplanner.view;

import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureCopy;
import edu.belsavel.hst.orbitplanner.OrbitMemberDumpImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberExposureImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberLimitImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberMovingTargetTrackingImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberOccultationImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberPcsAcqImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberPcsReacqImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberPointingManeuverImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberPrimeReadoutImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberReadoutImpl;
import edu.belsavel.hst.orbitplanner.OrbitMemberUnusedVisImpl;
import edu.belsavel.hst.orbitplanner.OrbitPlannerDiagnosticImpl;
import edu.belsavel.hst.orbitplanner.OrbitPlannerVisitImpl;
import edu.belsavel.orbitplanner.Opms;
import edu.belsavel.utilities.JComponentPainter;
import edu.belsavel.utilities.timeline.TimeLine;
import edu.belsavel.utilities.timeline.TimeLineModel;
import edu.belsavel.utilities.timeline.TimeLineNode;
import edu.belsavel.utilities.timeline.TimeLineNodeModel;
import edu.belsavel.utilities.timeline.TimeLineRow;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Iterator;
import java.util.Set;

import javax.swing.RepaintManager;

/**
 * OPVisit timeline view.
 * This is a subclass of the abstract TimeLine component from edu.belsavel.utilities.timeline.
 * The nodes it shows are the view classes located in this package.
 *
 */

public class OPVisit extends TimeLine implements Printable {
  /**
   * Height in pixels of the title strip that snapshot adds above the timeline image.
   */
  private static final int sBorderHeight = 30;
  /**
   * Title drawn centered in the snapshot's title strip.
   */
  private String fPrintTitle = "OP";

  public OPVisit(TimeLineModel newModel) {
    super(newModel);
  }

  /**
   *  We use this hook method to create the TimeLineNodes of different classes depending on the class of the model's node.
   */
  public TimeLineNode makeTimeLineNode(TimeLineNodeModel nodeModel, int newDuration, int newStartTimeInRow, int newRow, boolean cont) {
    // The first matching instanceof wins, so order matters if one model class extends another. Acq
    // and reacq share OPPCSAcq, and every other model gets a plain OPVisitMember.
    TimeLineNode retval;

    if (nodeModel instanceof OrbitMemberExposureImpl) {
      retval = new OPExposure(nodeModel, newDuration, newStartTimeInRow, newRow, cont);
    }
    else if (nodeModel instanceof OrbitMemberReadoutImpl) {
      retval = new OPReadout(nodeModel, newDuration, newStartTimeInRow, newRow, cont);
    }
    else if (nodeModel instanceof OrbitMemberPrimeReadoutImpl) {
      retval = new OPPrimeReadout(nodeModel, newDuration, newStartTimeInRow, newRow, cont);
    }
    else if (nodeModel instanceof OrbitMemberDumpImpl) {
      retval = new OPDump(nodeModel, newDuration, newStartTimeInRow, newRow, cont);
    }
    else if (nodeModel instanceof OrbitMemberOccultationImpl) {
      retval = new OPOccultation(nodeModel, newDuration, newStartTimeInRow, newRow, cont);
    }
    else if (nodeModel instanceof OrbitMemberLimitImpl) {
      retval = new OPLimit(nodeModel, newDuration, newStartTimeInRow, newRow, cont);
    }
    else if (nodeModel instanceof OrbitMemberUnusedVisImpl) {
      retval = new OPUnusedVis(nodeModel, newDuration, newStartTimeInRow, newRow, cont);
    }
    else if ((nodeModel instanceof OrbitMemberPcsAcqImpl) || (nodeModel instanceof OrbitMemberPcsReacqImpl)) {
      retval = new OPPCSAcq(nodeModel, newDuration, newStartTimeInRow, newRow, cont);
    }
    else if (nodeModel instanceof OrbitMemberMovingTargetTrackingImpl) {
      retval = new OPMovingTargetTracking(nodeModel, newDuration, newStartTimeInRow, newRow, cont);
    }
    else if (nodeModel instanceof OrbitMemberPointingManeuverImpl) {
      retval = new OPPointingManeuver(nodeModel, newDuration, newStartTimeInRow, newRow, cont);
    }
    else {
      // All those members that do not have special tooltips or labels (home, setup, etc...)
      retval = new OPVisitMember(nodeModel, newDuration, newStartTimeInRow, newRow, cont);
    }
    return retval;
  }

  /**
   * Returns null when the model is not an OrbitPlannerVisitImpl.
   */
  public Set<OrbitPlannerDiagnosticImpl> getDiagnosticSet() {
    Set<OrbitPlannerDiagnosticImpl> lDiags = null;
    if (fModel instanceof OrbitPlannerVisitImpl) {
      lDiags = ((OrbitPlannerVisitImpl)fModel).getDiagnosticSet();
    }
    return lDiags;
  }

  public void dispose() { }

  /**
     * Print the visit in landscape orientation after showing the print dialog.
     *
     */
  public final void printVisit() {
    // Nothing prints if the dialog is cancelled. Print failures are logged and traced, not
    // rethrown.
    PrinterJob lJob = PrinterJob.getPrinterJob();
    PageFormat lLandscape = lJob.defaultPage();
    lLandscape.setOrientation(PageFormat.LANDSCAPE);
    lJob.setPrintable(this, lLandscape);
    if (lJob.printDialog()) {
      try {
        lJob.print();
      }
      catch (Exception lException) {
        MessageLogger.getInstance().writeError(Opms.getSource(),"Error printing TimeLine");
        lException.printStackTrace();
      }
    }
  }

  /**
   * Printable callback, called for each page index until it returns NO_SUCH_PAGE.
   */
  @Override
  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
    // The page count comes from the component height plus the snapshot title strip. For example, a
    // total height of 1300 with an imageable height of 500 gives ceil(2.6) = 3 pages, indexes 0 to 2.
    int numOfPages = (int)Math.ceil((this.getPrintHeight() + sBorderHeight) / pageFormat.getImageableHeight());
    if (pageIndex >= numOfPages) {
      return NO_SUCH_PAGE;
    }
    else {
      Graphics2D g2d = (Graphics2D)graphics;
      // Moves the origin to the top-left of the printable area, so page content starts inside the
      // margins.
      g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
      RepaintManager rm = RepaintManager.currentManager(this);
      // Double buffering is off while printing so painting goes straight to the printer graphics.
      // It is turned back on once the page is drawn.
      rm.setDoubleBufferingEnabled(false);
      printPaint(g2d,pageFormat, pageIndex);
      rm.setDoubleBufferingEnabled(true);
      return PAGE_EXISTS;
    }
  }

  /**
   *
   * @return the amount of horizontal (x-axis) space to print.
   */
  public int getPrintWidth() {
    return getWidth();
  }

  /**
   *
   * @return the amount of vertical (y-axis) space to print.
   */
  public int getPrintHeight() {
    return getHeight();
  }

  /**
   * Print method that does the actual drawing.  Called from print().
   *
   * @param graphics
   * @param pageFormat
   * @param pageIndex
   */
  protected void printPaint(Graphics graphics, PageFormat pageFormat, int pageIndex) {
    // Every page takes a fresh snapshot and copies one band of it, one imageable height tall, to
    // the top of the page.
    Image img = snapshot((int)pageFormat.getImageableWidth());
    int srcY = (int)(pageIndex * pageFormat.getImageableHeight());
    int srcFinalY = srcY + (int)pageFormat.getImageableHeight();
    int destFinalY = (int)pageFormat.getImageableHeight();
    // Shortens the last band so it is not stretched. With an imageable height of 500 and an image
    // 1330 tall, page 2 copies rows 1000 to 1330 into 330 rows.
    if (srcFinalY > img.getHeight(this)) {
      srcFinalY = img.getHeight(this);
      destFinalY = srcFinalY - srcY;
    }

    graphics.drawImage(img, 0, 0, img.getWidth(this), destFinalY, 0, srcY, img.getWidth(this), srcFinalY, this);
  }

  /**
   * Returns an image of the timeline painted using image width = getWidth().
   *
   */
  public Image snapshot() {
    return snapshot(getWidth());
  }

  /**
   * Returns an image of the timeline painted using the specified width.
   *
   */
  public Image snapshot(int width) {
    // The timeline is painted at its current height and the requested width.
    Image img = createImage(width, getHeight());
    paint(img.getGraphics());

    // make a new image that includes room for a descriptive title
    int newWidth = width;
    int newHeight = getHeight() + sBorderHeight;
    BufferedImage newImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_RGB);

    // make a graphics object and draw a border around the new area
    Graphics2D g2 = newImage.createGraphics();
    g2.setColor(Color.white);
    g2.fillRect(0, 0, newWidth, newHeight);
    g2.setColor(Color.black);
    FontMetrics metrics = getFontMetrics(g2.getFont());
    int titlewidth = metrics.stringWidth(fPrintTitle);
    int titleheight = metrics.getAscent();
    // The title is centered horizontally. Its baseline sits at (30 + ascent) / 2, so an ascent of
    // 12 gives y = 21.
    g2.drawString(fPrintTitle, ((getWidth() - titlewidth) / 2), (sBorderHeight + titleheight) / 2);

    // draw the image of the tlc into this area
    g2.drawImage(img, 0, sBorderHeight, newWidth, newHeight - sBorderHeight, null);
    // A one-pixel black frame around the whole image, title strip included. The -1 keeps each line
    // inside the image.
    g2.drawLine(0, 0, newWidth - 1, 0);
    g2.drawLine(newWidth - 1, 0, newWidth - 1, newHeight - 1);
    g2.drawLine(newWidth - 1, newHeight - 1, 0, newHeight - 1);
    g2.drawLine(0, newHeight - 1, 0, 0);

    // dispose the graphics object
    g2.dispose();

    return newImage;
  }

  /**
   * The cast assumes an OrbitPlannerVisitImpl model. Returns null when there is no trans version,
   * so no right label is shown.
   */
  public String getRightLabel() {
    String lTransVersion = ((OrbitPlannerVisitImpl)fModel).getTransVersion();
    String lRightLabel = null;
    if (lTransVersion != null) {
      lRightLabel = "<html><font size=-1>Server Version:  " + lTransVersion + "</font></html>";
    }

    return lRightLabel;
  }

  /**
   * Linear scan for the first OPExposure whose exposure key equals the copy's object id. Returns
   * null if none matches.
   */
  public OPExposure findViewExposure(OpExposureCopy iExp) {
    OPExposure lViewExp = null;

    // Find the view exp form the list of nodes
    Iterator lIter = fNodesMap.iterator();
    Object lNode = null;
    OPExposure lTestExp = null;
    boolean lDone = false;
    int lId = iExp.getObjectId();
    while ((lIter.hasNext()) && (!lDone)) {
      if ((lNode = lIter.next()) instanceof OPExposure) {
        lTestExp = (OPExposure)lNode;
        if (lId == lTestExp.getExposureKeyInt()) {
          lDone = true;
          lViewExp = lTestExp;
        }
      }
    }
    return lViewExp;
  }

  /**
   * Calls refreshActualDurationsAllowed on every OPExposure node. Other node types are skipped.
   */
  public void refreshActualDurationsAllowed() {
    // Iterate through the nodes and call refreshActualDurationsAllowed() on each of the exposures
    Iterator lIter = fNodesMap.iterator();
    Object lNode = null;
    OPExposure lExp = null;
    boolean lDone = false;
    while ((lIter.hasNext()) && (!lDone)) {
      if ((lNode = lIter.next()) instanceof OPExposure) {
        lExp = (OPExposure)lNode;
        lExp.refreshActualDurationsAllowed();
      }
    }
  }

  /**
   * One image per positive row, in the order getPositiveRows returns them. An empty row array
   * gives an empty result.
   */
  public final Image[] getOrbitsViews() {
    TimeLineRow[] lTimeLineRows = getPositiveRows();
    Image[] lOrbitsViews = new Image[lTimeLineRows.length];
    for (int i = 0; i < lTimeLineRows.length; i++) {
      JComponentPainter.getInstance();
      lOrbitsViews[i] = JComponentPainter.createImage(lTimeLineRows[i]);
    }
    return lOrbitsViews;
  }

}
