/*
 * Holds what one visit's roll report needs: a label and name for titles, a date and target
 * coordinates for the header, a prefix and units for the axis, the roll ranges as text, and the
 * constraint windows whose angle ranges get plotted. Every field is set once in the constructor
 * and only read after that.
 */
package edu.belsavel.schedulability.model;

/**
 * A roll (orient) report for one visit: the allowed roll ranges over time, as windows whose
 * angle ranges give the rolls.
 */
public class StSchedulabilityRollReportData {
    private final StVisit fVisit;
    private final String fLabel;
    private final String fRollRanges;
    private final String fName;
    private final String fDate;
    private final String fCoordinates;
    /**
     * Used as the roll chart's axis label; when null the chart falls back to "Roll".
     */
    private final String fPrefix;
    private final String fUnits;
    /**
     * The windows the visit roll chart plots; when null the chart gets no series and shows its
     * empty message.
     */
    private final StDoubleConstraintSchedulingWindows fWindows;

    public StSchedulabilityRollReportData(StVisit iVisit, String iLabel, String iRollRanges, String iName, String iDate,
            String iCoordinates, String iPrefix, String iUnits, StDoubleConstraintSchedulingWindows iWindows) {
        fVisit = iVisit;
        fLabel = iLabel;
        fRollRanges = iRollRanges;
        fName = iName;
        fDate = iDate;
        fCoordinates = iCoordinates;
        fPrefix = iPrefix;
        fUnits = iUnits;
        fWindows = iWindows;
    }

    public StVisit getVisit() {
        return fVisit;
    }

    public String getLabel() {
        return fLabel;
    }

    public String getRollRanges() {
        return fRollRanges;
    }

    public String getName() {
        return fName;
    }

    public String getDate() {
        return fDate;
    }

    public String getTargetCoordinates() {
        return fCoordinates;
    }

    public String getPrefix() {
        return fPrefix;
    }

    public String getUnits() {
        return fUnits;
    }

    public StDoubleConstraintSchedulingWindows getConstraint() {
        return fWindows;
    }
}
