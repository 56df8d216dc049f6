/*
 * A scheduling window whose value is a double, boxed into the base class's untyped value, with the
 * dates checked by the base constructor. It can also give its span as a millisecond time range.
 */
package edu.belsavel.schedulability.model;

import java.util.Date;

/** A scheduling window whose value is a number (0 = not schedulable, 1 = fully schedulable). */
public class StDoubleSchedulingWindow extends StSchedulingWindow {
    public StDoubleSchedulingWindow(Date iStartingDate, Date iEndingDate, double iValue) throws StModelException {
        super(iStartingDate, iEndingDate, Double.valueOf(iValue));
    }

    @Override
    public Double getSchedulingValue() {
        // The cast holds because the only constructor stores a Double.
        return (Double) super.getSchedulingValue();
    }

    public StTimeRange toTimeRange() {
        return new StTimeRange(getStartingDate().getTime(), getEndingDate().getTime());
    }
}
