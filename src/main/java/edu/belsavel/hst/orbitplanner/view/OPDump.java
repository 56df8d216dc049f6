/*
 * Draws a dump member of a visit timeline as a small solid black mark and gives it an HTML hover
 * tip. The inherited panel machinery calls setupPanel to size the panel and set its vertical
 * offset in the row, paintComponent to fill it, and computeToolTipText for the tip.
 */
package edu.belsavel.hst.orbitplanner.view;

import edu.belsavel.hst.orbitplanner.OrbitMemberDumpImpl;
import edu.belsavel.utilities.timeline.TimeLineNodeModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 *  Handles graphics for marking the time while dumping data.
 *
 *  @see OPExposure
 */
public class OPDump  extends OPVisitMember {
    protected static Dimension sPreferredSize = new Dimension(3,8);
    public OPDump(TimeLineNodeModel iNodeModel, int iDuration, int iStartTimeInRow, int iRow, boolean iContinuation) {
        super(iNodeModel, iDuration, iStartTimeInRow, iRow, iContinuation);
    }
    
    @Override public void setupPanel() {
        yOffset = 15;
        setPreferredSize(sPreferredSize);
    }

    /**
     * Fills the whole panel with no outline, unlike exposure blocks.
     */
    @Override public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        g2.setPaint(Color.black);
        g2.fillRect(0,0,this.getWidth(),this.getHeight());
    }

    public String computeLabelText() {
        return "".intern();
    }

    public String computeToolTipText() {
        // The model is cast to the dump implementation, so this panel must only be built for dump
        // nodes; a null subtype falls back to the generic DUMP heading.
        String subtype = ((OrbitMemberDumpImpl)fModel).getSubtype();
        if (subtype == null) {
            subtype = "DUMP".intern();
        }
        String retval = "<html>".intern() +
          "<b>".intern() + subtype + "</b>".intern() + "<br>".intern() +
          "Start Time:  ".intern() + 
                    OPVisit.formatValue(this.getStartTimeInRow(), fUnits, sIntegerFormatter) + "<br>".intern() +
          "Total Duration:  ".intern() + 
                    OPVisit.formatValue(this.getDuration(), fUnits, sIntegerFormatter) + "</html>".intern();
        return retval;
    }

}
