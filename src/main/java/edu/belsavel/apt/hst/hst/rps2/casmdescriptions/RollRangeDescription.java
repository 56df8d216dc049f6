package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

/**
 * The roll ranges of a visit over its planning window, day by day.
 */
public interface RollRangeDescription
{
    DisplayValue getDisplay();

    YearDay getStartTime();

    YearDay getEndTime();

    DatedRollRanges[] getRollRanges();

    RollRangeType getType();
}
