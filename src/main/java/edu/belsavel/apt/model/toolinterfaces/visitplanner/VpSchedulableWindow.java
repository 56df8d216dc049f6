package edu.belsavel.apt.model.toolinterfaces.visitplanner;

import java.util.Date;

/**
 * Describes a window in time when a science target is visible and
 * the telescope is pointed far enough from bright bodies that science data can be taken.
 */
public class VpSchedulableWindow {

    // fStart and fEnd define the schedulability window from the viewpoint of validation
    private final Date fStart;
    private final Date fEnd;

    /**
     * Neither date is checked, so null values or a start after the end are stored as given.
     */
    public VpSchedulableWindow(Date iStart, Date iEnd) {
        fStart = iStart;
        fEnd = iEnd;
    }

    public Date getStart() {
        return fStart;
    }

    public Date getEnd() {
        return fEnd;
    }

}
