package edu.belsavel.schedulability.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Numeric windows of a visit with its constraints' windows. */
public class StDoubleVisitSchedulingWindows extends StDoubleSchedulingWindows implements StVisitSchedulingWindows {
    private final StVisit fVisit;
    private final List<StConstraintSchedulingWindows> fConstraints;

    public StDoubleVisitSchedulingWindows(StVisit iVisit, Collection<StConstraintSchedulingWindows> iConstraints,
            StSchedulabilityAncillaryData[] iAncillaryData) {
        super(iAncillaryData);
        fVisit = iVisit;
        fConstraints = new ArrayList<>(iConstraints);
    }

    @Override
    public StVisit getVisit() {
        return fVisit;
    }

    @Override
    public Collection<StConstraintSchedulingWindows> getConstraintsSchedulingWindows() {
        return Collections.unmodifiableList(fConstraints);
    }
}
