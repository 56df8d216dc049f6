/*
 * Numeric scheduling windows tied to one constraint description, which supplies the name, the type
 * and the toString text. It can also hold an ordered list of sub-constraints' windows. That list
 * starts empty and is handed out directly, so callers can edit it in place.
 */
package edu.belsavel.schedulability.model;

import java.util.ArrayList;
import java.util.List;

/** Numeric windows of one constraint. */
public class StDoubleConstraintSchedulingWindows extends StDoubleSchedulingWindows implements StConstraintSchedulingWindows {
    private final StConstraintDescription fConstraint;
    private List<StConstraintSchedulingWindows> fSubConstraints = new ArrayList<>();

    public StDoubleConstraintSchedulingWindows(StConstraintDescription iConstraint) {
        // Without ancillary data, an empty array is passed up.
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

    /** The constraints this one combines (shown below it), in order. */
    public List<StConstraintSchedulingWindows> getSubConstraints() {
        // The live list, not a copy.
        return fSubConstraints;
    }

    public void setSubConstraints(List<StConstraintSchedulingWindows> iSubConstraints) {
        // A null list becomes a new empty list, so getSubConstraints never returns null.
        fSubConstraints = iSubConstraints == null ? new ArrayList<>() : iSubConstraints;
    }

    @Override
    public String toString() {
        return getName();
    }
}
