/*
 * Concrete numeric scheduling windows that add nothing to the general windows but constructors;
 * the no-argument one passes an empty ancillary array.
 */
package edu.belsavel.schedulability.model;

/** Scheduling windows with numeric values. */
public class StDoubleSchedulingWindows extends StSchedulingWindows {
    public StDoubleSchedulingWindows() {
        this(new StSchedulabilityAncillaryData[0]);
    }

    public StDoubleSchedulingWindows(StSchedulabilityAncillaryData[] iAncillaryData) {
        super(iAncillaryData);
    }
}
