/*
 * Holds the outcome for one visit as values that can only be read: a not-calculated flag,
 * constraint windows, diagnostics, background noise data and moving target guide star usability;
 * PCGVisitResultList collects these.
 */
package edu.belsavel.pcg.model;

/**
 * The result for one visit.
 */
public class PCGVisitResult {

    private Boolean fConstraintNotCalculated;
    private PCGAbsoluteWindowList fConstraints;
    private PCGDiagnosticList fVisitDiagnostics;
    private PCGBackgroundNoiseData fBackgroundNoiseData;
    private PCGMovingTargetGuideStarUsability fMovingTargetGuideStarUsability;

    /**
     * Returns a Boolean that may be null, and unboxing null in a condition throws
     * NullPointerException, so compare it with Boolean.TRUE.
     */
    public Boolean isConstraintNotCalculated() {
        return fConstraintNotCalculated;
    }

    public PCGAbsoluteWindowList getConstraints() {
        return fConstraints;
    }

    public PCGDiagnosticList getVisitDiagnostics() {
        return fVisitDiagnostics;
    }

    public PCGBackgroundNoiseData getBackgroundNoiseData() {
        return fBackgroundNoiseData;
    }

    public PCGMovingTargetGuideStarUsability getMovingTargetGuideStarUsability() {
        return fMovingTargetGuideStarUsability;
    }
}
