package edu.belsavel.hst.apt.model;

/**
 * A time value with units: "Orbits", "Days", "Hours", "Mins" or "Secs".
 */
public interface HstTime {

    /**
     * @return true if a value is set and its units are known
     */
    boolean isSpecified();

    String getStringValue();

    String getUnits();

    /**
     * @return the value converted to the given units, or null if no value is set
     */
    Double getValueInUnits(String iUnits);
}
