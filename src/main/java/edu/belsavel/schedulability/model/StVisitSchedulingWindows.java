package edu.belsavel.schedulability.model;

import java.util.Collection;
import java.util.Date;

/** The overall windows of a visit plus the windows of each constraint. */
public interface StVisitSchedulingWindows {
    StVisit getVisit();
    Collection<StDoubleConstraintSchedulingWindows> getConstraintsSchedulingWindows();
    StSchedulingWindowList getSchedulingWindows();
    StSchedulingWindowList getSchedulableWindows();
    boolean isThereASchedulableWindow();
    StSchedulabilityAncillaryData[] getAncillaryData();
    Date getEarliestDate();
    Date getLatestDate();
}
