/*
 * Draws a limit marker on the visit timeline as a thin dark red bar, labelled by its notes. The
 * constructor raises the pane layer and watches the notes so the label is rebuilt when they
 * change, and the tooltip reuses the current label text together with the start time.
 */
package edu.belsavel.hst.orbitplanner.view;

import edu.belsavel.orbitplanner.OrbitMemberImpl;
import edu.belsavel.utilities.timeline.TimeLineNodeModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

/** 
 *  Handles graphics for limits. 
 */

public class OPLimit extends  OPVisitMember{

    protected static Dimension sPreferredSize = new Dimension(3,9);

    public OPLimit(TimeLineNodeModel iNodeModel, int iDuration, int iStartTimeInRow, int iRow, boolean iContinuation) {
        super(iNodeModel, iDuration, iStartTimeInRow, iRow, iContinuation);
        // One layer above the inherited default, so the limit draws over members on the base
        // layer.
        fPaneLayer = super.getPaneLayer().intValue() + 1;
        addLabelListeners();
    }
    
    // If any of these properties change, reset the label.
    public void addLabelListeners() {
        OrbitMemberImpl m = (OrbitMemberImpl)(fModel);
        m.addPropertyChangeListener("NotesProperty", fLabelListener);
    }
    
    public void setupPanel() {
        yOffset = -4;
        setPreferredSize(sPreferredSize);
    }

    public String computeLabelText() {
        // Without valid, non-empty notes the label is the word Limit; otherwise all notes are
        // joined with commas, so {"A","B","C"} gives "A, B, C".
        OrbitMemberImpl lModel = (OrbitMemberImpl)fModel;
        String lRetval = "Limit";
        if (lModel.getNotesValid()) {
            String lNotes[] = lModel.getNotes();
            if (lNotes.length > 0) {
                lRetval = "";
                for (int i=0; i<lNotes.length; i++) {
                    lRetval += lNotes[i];
                    if (i<lNotes.length-1) {
                        lRetval += ", ";
                    }
                }
            }
        }
        return lRetval;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.view.OPVisitMember#computeToolTipText()
     */
    public String computeToolTipText() {
        // Uses the stored labelText rather than recomputing it, so the tip shows the label as last
        // set.
        String retval = "<html>".intern() + 
        "<b>".intern() + this.labelText + "</b>".intern() + "<br>".intern() +
        "Start Time:  ".intern() + 
        OPVisit.formatValue(this.getStartTimeInRow(), fUnits, sIntegerFormatter) + "<br>".intern() +
        "</html>".intern();
        return retval;
    }
    
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        g2.setPaint(Color.red.darker().darker());
        g2.fillRect(0,0,this.getWidth(),this.getHeight());
    }

}
