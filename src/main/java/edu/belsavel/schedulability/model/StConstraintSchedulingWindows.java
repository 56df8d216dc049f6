package edu.belsavel.schedulability.model;

/** The windows of one constraint (a row under a visit in the windows tree). */
public interface StConstraintSchedulingWindows {
    StConstraintDescription getConstraintDescription();
    String getName();
    String getType();
    StSchedulingWindowList getSchedulingWindows();
    StSchedulingWindowList getSchedulableWindows();
    boolean isThereASchedulableWindow();
    StSchedulabilityAncillaryData[] getAncillaryData();
}
