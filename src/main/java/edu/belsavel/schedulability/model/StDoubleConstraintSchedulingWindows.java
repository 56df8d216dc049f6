package edu.belsavel.schedulability.model;

/** Numeric windows of one constraint. */
public class StDoubleConstraintSchedulingWindows extends StDoubleSchedulingWindows implements StConstraintSchedulingWindows {
    private final StConstraintDescription fConstraint;

    public StDoubleConstraintSchedulingWindows(StConstraintDescription iConstraint) {
        this(iConstraint, new StSchedulabilityAncillaryData[0]);
    }

    public StDoubleConstraintSchedulingWindows(StConstraintDescription iConstraint, StSchedulabilityAncillaryData[] iAncillaryData) {
        super(iAncillaryData);
        fConstraint = iConstraint;
    }

    @Override
    public StConstraintDescription getConstraintDescription() {
        return fConstraint;
    }

    @Override
    public String getName() {
        return fConstraint.getName();
    }

    @Override
    public String getType() {
        return fConstraint.getType();
    }

    @Override
    public String toString() {
        return getName();
    }
}
