package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

/**
 * How one scheduling constraint limits a visit over time.
 */
public interface SchedulabilityDescription
{
    String[] getComments();

    /**
     * @return the constraint name, e.g. "guide-star"
     */
    String getConstraint();

    YN getConstraintCalculated();

    /**
     * @return the display value, or null if the form gave none
     */
    DisplayValue getDisplay();

    String getPrintName();

    /**
     * @return the print name, or a default text for the constraint when it is empty
     */
    String getPrintString();

    Pcf getSuitability();
}
