/*
 * Models a duration as a number plus one of five unit names, converts it between units through
 * seconds-per-unit ratios, and reads and writes it as JDOM element attributes and short unit
 * codes. The two setValue overloads keep the parsed double and its string form in step, so the
 * rest of the class can rely on either. Conversion works only because the units vector and RATIOS
 * list the units in the same order. The static initializer at the end runs conversion code, so it
 * depends on RATIOS being initialized before it.
 */
package edu.belsavel.hst.apt.model;

import edu.belsavel.apt.hst.hst.rps2.transdescriptions.TransDescriptionFile;

import java.util.Vector;

import org.jdom2.Attribute;
import org.jdom2.Element;

public class Time implements HstTime {

    protected static Vector<String> UNITS = null;

    /**
     * Builds the shared vector on first call. getRatio looks up positions in it and reads RATIOS
     * at the same index, so the order here must match RATIOS.
     */
    public static Vector<String> getUnitsVector() {
        if (UNITS == null) {
            UNITS = new Vector<>(5);
            UNITS.add("Orbits");
            UNITS.add("Days");
            UNITS.add("Hours");
            UNITS.add("Mins");
            UNITS.add("Secs");
        }

        return UNITS;
    }

    // Number of seconds per unit, in the same order as the units vector
    protected static final double[] RATIOS = {
        TransDescriptionFile.HST_ORBIT_DURATION,
        86400.0,
        3600.0,
        60.0,
        1.0
    };

    //
    // Data
    //
    protected Double fDoubleValue = null;
    protected String fStringValue = null;
    /**
     * The default units are seconds, so a Time built with the no-argument constructor converts as
     * seconds once a value is set.
     */
    protected String fUnits = "Secs";

    //
    // Methods
    //
    public Time() {
    }

    public Time(Double iValue, String iUnits) {
        setValue(iValue);
        fUnits = iUnits;
    }

    public Time(String iValue, String iUnits) {
        setValue(iValue);
        fUnits = iUnits;
    }

    @Override
    public boolean isSpecified() {
        // A string that failed to parse leaves the value null, so it counts as unspecified. Units
        // outside the five names also count as unspecified.
        return ((getValue() != null) && (getUnitsVector().contains(getUnits())));
    }

    private Double getValue() {
        return fDoubleValue;
    }

    @Override
    public String getStringValue() {
        return fStringValue;
    }

    @Override
    public String getUnits() {
        return fUnits;
    }

    /**
     * No unit conversion is done, so 60 Secs and 1 Mins are not equal. Two null values are equal
     * whatever their units.
     */
    private boolean equalsTime(Time iTime) {
        if (iTime != null) {
            if (getValue() != null) {
                return getValue().equals(iTime.getValue()) && getUnits().equals(iTime.getUnits());
            } else {
                return (iTime.getValue() == null) ? true : false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(Object iTime) {
        return (iTime instanceof Time) ? equalsTime((Time) iTime) : super.equals(iTime);
    }

    @Override
    public int hashCode() {
        // A null value hashes to 0 for any units, matching equalsTime, which treats all
        // null-valued times as equal.
        if (getValue() == null) {
            return 0;
        }
        return 31 * getValue().hashCode() + ((getUnits() == null) ? 0 : getUnits().hashCode());
    }

    @Override
    public Double getValueInUnits(String iUnits) {
        if (fDoubleValue != null) {
            // Multiplies by the seconds in the source unit over the seconds in the target unit.
            // For example, 2 Hours in Mins is 2 * 3600 / 60 = 120.0.
            return fDoubleValue * getRatio(fUnits, iUnits);
        } else {
            return null;
        }
    }

    protected double getRatio(String iFromUnits, String iToUnits) {
        // A unit name not in the vector gives index -1, which throws
        // ArrayIndexOutOfBoundsException.
        return this.RATIOS[getUnitsVector().indexOf(iFromUnits)] / this.RATIOS[getUnitsVector().indexOf(iToUnits)];
    }

    public void setValue(Double iValue) {
        fDoubleValue = iValue;
        // The string form is regenerated from the double, so 1.5 is stored as "1.5".
        fStringValue = (fDoubleValue == null) ? null : fDoubleValue.toString();
    }

    public void setValue(String iValue) {
        fStringValue = iValue;
        try {
            fDoubleValue = (fStringValue == null) ? null : Double.parseDouble(fStringValue);
        } catch (NumberFormatException e) {
            // Unparsable text clears both fields, so toString then yields "null" followed by the
            // units.
            fDoubleValue = null;
            fStringValue = null;
        }
    }

    public void setUnits(String iUnits) {
        fUnits = iUnits;
    }

    public void convertUnitsTo(String iUnits) {
        if (iUnits == null) {
            return;
        }

        if (!iUnits.equals(fUnits)) {
            // The value must be converted before the units change, since getValueInUnits reads
            // fUnits. In reverse order the ratio would be 1. For example, 90 Mins converted to
            // Hours becomes "1.5".
            setValue(getValueInUnits(iUnits));
            setUnits(iUnits);
        }
    }

    @Override
    public String toString() {
        return getStringValue() + " " + getUnits();
    }

    public void initializeFromDom(Element iElement) {
        try {
            Attribute lAttribute = null;

            if ((lAttribute = iElement.getAttribute("Orbits")) != null) {
                setValue(lAttribute.getValue());
                fUnits = "Orbits";
            }

            if ((lAttribute = iElement.getAttribute("Days")) != null) {
                setValue(lAttribute.getValue());
                fUnits = "Days";
            }

            // Both the abbreviated and the full attribute names are accepted; later units take precedence
            if ((lAttribute = iElement.getAttribute("Hrs")) != null ) {
				setValue(lAttribute.getValue());
				fUnits = "Hours";
			} else if ( (lAttribute = iElement.getAttribute("Hours")) != null ) {
				setValue(lAttribute.getValue());
				fUnits = "Hours";
			}

			if ((lAttribute = iElement.getAttribute("Mins")) != null ) {
				setValue(lAttribute.getValue());
				fUnits = "Mins";
			} else if ( (lAttribute = iElement.getAttribute("Minutes")) != null ) {
				setValue(lAttribute.getValue());
				fUnits = "Mins";
			}

			if ((lAttribute = iElement.getAttribute("Secs")) != null ) {
				setValue(lAttribute.getValue());
				fUnits = "Secs";
			} else if ( (lAttribute = iElement.getAttribute("Seconds")) != null ) {
				setValue(lAttribute.getValue());
				fUnits = "Secs";
			}

        } catch (Exception ex) {
            // Exceptions are printed and swallowed, so fields keep whatever earlier checks set.
            // Bad numbers never reach here, because setValue handles them itself.
            ex.printStackTrace();
        }

    }

    /**
     * Writes only the attribute for the current units, naming Hours as "Hrs", which
     * initializeFromDom reads back. With a null string or other units, the element has no
     * attributes.
     */
    public Element getDomElement(String iName) {
        // Create element
        Element lElement = new Element(iName);

        if (fStringValue != null) {
            if ("Orbits".equals(getUnits())) {
                lElement.setAttribute("Orbits", fStringValue);
            } else if ("Days".equals(getUnits())) {
                lElement.setAttribute("Days", fStringValue);
            } else if ("Hours".equals(getUnits())) {
                lElement.setAttribute("Hrs", fStringValue);
            } else if ("Mins".equals(getUnits())) {
                lElement.setAttribute("Mins", fStringValue);
            } else if ("Secs".equals(getUnits())) {
                lElement.setAttribute("Secs", fStringValue);
            }
        }

        return lElement;

    }

    public String propFileUnits() {
        return propFileUnits(getUnits());
    }

    /**
     * Maps unit names to single-letter codes, but Orbits keeps its name with a leading space.
     * Unknown units give an empty string.
     */
    public static String propFileUnits(String iUnits) {
        if ("Orbits".equals(iUnits)) {
            return " Orbits";
        } else if ("Days".equals(iUnits)) {
            return "D";
        } else if ("Hours".equals(iUnits)) {
            return "H";
        } else if ("Mins".equals(iUnits)) {
            return "M";
        } else if ("Secs".equals(iUnits)) {
            return "S";
        } else {
            return "";
        }
    }

    /**
     * Reverses the single-letter codes. Any unknown code gives an empty string, which isSpecified
     * does not accept as units.
     */
    public static String timeUnitsFromPropFile(String iUnits) {
        if ("Orbits".equals(iUnits)) {
            return "Orbits";
        } else if ("D".equals(iUnits)) {
            return "Days";
        } else if ("H".equals(iUnits)) {
            return "Hours";
        } else if ("M".equals(iUnits)) {
            return "Mins";
        } else if ("S".equals(iUnits)) {
            return "Secs";
        } else {
            return "";
        }
    }

    private static final double sSecondsPerOrbit;

    static {
        // Converting one orbit to seconds yields RATIOS[0] divided by 1.0. It is computed once,
        // when the class is loaded.
        Time lOneOrbit = new Time(1D, "Orbits");
        sSecondsPerOrbit = lOneOrbit.getValueInUnits("Secs");
    }

    public static double getSecondsPerOrbit() {
        return sSecondsPerOrbit;
    }
}
