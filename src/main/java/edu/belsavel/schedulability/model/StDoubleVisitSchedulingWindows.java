/*
 * A visit's overall numeric windows together with its constraints' numeric windows, narrowed once
 * in the constructor so the getter can return the numeric type.
 */
package edu.belsavel.schedulability.model;

import java.util.Collection;
import java.util.List;

/** Numeric windows of a visit with its constraints' windows, which are numeric too. */
public class StDoubleVisitSchedulingWindows extends StDoubleSchedulingWindows implements StVisitSchedulingWindows {
    private final StVisit fVisit;
    private final List<StDoubleConstraintSchedulingWindows> fConstraints;

    public StDoubleVisitSchedulingWindows(StVisit iVisit, Collection<StConstraintSchedulingWindows> iConstraints,
            StSchedulabilityAncillaryData[] iAncillaryData) {
        super(iAncillaryData);
        fVisit = iVisit;
        // Each constraint must be a StDoubleConstraintSchedulingWindows, and any other kind throws
        // ClassCastException here. toList gives an unmodifiable list, so the constraint set can't
        // change afterwards.
        fConstraints = iConstraints.stream().map(StDoubleConstraintSchedulingWindows.class::cast).toList();
    }

    @Override
    public StVisit getVisit() {
        return fVisit;
    }

    @Override
    public Collection<StDoubleConstraintSchedulingWindows> getConstraintsSchedulingWindows() {
        return fConstraints;
    }
}
