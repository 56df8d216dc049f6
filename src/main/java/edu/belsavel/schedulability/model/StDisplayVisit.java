/*
 * Wraps a visit and its schedulability data as one display row. The row's name starts as the
 * visit's name and can be replaced later. toString gives the row text: the name followed by the
 * data's state in words.
 */
package edu.belsavel.schedulability.model;

/** A visit as a row of the display: its visit, its data and the name shown. */
public class StDisplayVisit implements StSchedulabilityData {
    private final StVisit fVisit;
    private final StVisitData fVisitData;
    private String fName;

    public StDisplayVisit(StVisit iVisit, StVisitData iVisitData) {
        fVisit = iVisit;
        fVisitData = iVisitData;
        fName = iVisit.getStName();
    }

    public StVisit getVisit() {
        return fVisit;
    }

    public StVisitData getVisitData() {
        return fVisitData;
    }

    @Override
    public String getName() {
        return fName;
    }

    public void setName(String iName) {
        fName = iName;
    }

    @Override
    public String toString() {
        // With no visit data the row reads as out of date; e.g. a visit named V1 without data
        // shows "V1 (out of date)".
        StVisitDataState lState = fVisitData == null ? StVisitDataState.OUT_OF_DATE : fVisitData.getState();
        String lStateText = switch (lState) {
            case SCHEDULABLE -> "schedulable";
            case UNSCHEDULABLE -> "not schedulable";
            case UPDATING -> "updating...";
            case OUT_OF_DATE -> "out of date";
        };
        return fName + " (" + lStateText + ")";
    }
}
