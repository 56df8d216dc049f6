/*
 * Wraps a Filter together with one selected DisperserCentralWavelength, so that a disperser
 * setting can be tuned by an integer wavelength. The source filter is kept as basis and is used
 * for equality and cloning. The selected central wavelength supplies the SynPhot suffix, the
 * "Wavelength" OCM property and the minimum and maximum wavelengths. handleWavelengthChange and
 * initializeFromMap choose a new setting by searching the filter's central wavelengths first and
 * its intermediate wavelengths second.
 */
package edu.belsavel.hst;

import gov.nasa.gsfc.sea.science.DisperserCentralWavelength;
import gov.nasa.gsfc.sea.science.Filter;

import java.util.Map;
import java.util.Vector;

import jsky.science.Wavelength;

public class DisperserFilter extends Filter {

    private DisperserCentralWavelength centralWavelength;
    private Filter basis;

    public DisperserFilter(Filter source, DisperserCentralWavelength centralWavelength) {
        super(source);
        this.basis = source;
        this.centralWavelength = centralWavelength;
    }

    public DisperserFilter(Filter source) {
        super(source);
        this.basis = source;
        // Takes the first entry of the source's central wavelength list; Vector.firstElement
        // throws if that list is empty.
        this.centralWavelength = (DisperserCentralWavelength) source.getCentralWavelengths().firstElement();
    }

    public Object clone() {
        // The clone wraps the same basis and central wavelength objects, so it compares equal to
        // this instance.
        DisperserFilter result = new DisperserFilter(basis, centralWavelength);

        return result;
    }

    public boolean equals(Object someObject) {
        if (this == someObject) {
            return true;
        }

        if (someObject == null) {
            return false;
        }

        // An object whose class is exactly Filter matches only when it is the very basis object;
        // no other Filter matches.
        if (someObject.getClass() == Filter.class) {
            if (someObject == basis) {
                return true;
            }
            return false;
        } else if (!(someObject instanceof DisperserFilter)) {
            return false;
        }

        DisperserFilter that = (DisperserFilter) someObject;

        // Both fields are compared by identity, not with equals.
        if (this.basis != that.basis) {
            return false;
        }

        if (this.centralWavelength != that.centralWavelength) {
            return false;
        }
        return true;
    }

    public DisperserCentralWavelength getTunedWavelength() {
        return (DisperserCentralWavelength) centralWavelength;
    }

    public void setTunedWavelength(DisperserCentralWavelength newValue) {
        centralWavelength = newValue;
    }

    private DisperserCentralWavelength findCentralWavelength(int newValue) {
        DisperserCentralWavelength result;
        result = findCentralWavelength(getCentralWavelengths(), newValue);

        if (result == null) {
            result = findCentralWavelength(getIntermediateWavelengths(), newValue);
        }

        return result;
    }

    private DisperserCentralWavelength findCentralWavelength(Vector values, int value) {
        if (values == null) {
            return null;
        }

        for (int i = 0; i < values.size(); i++) {
            DisperserCentralWavelength next = (DisperserCentralWavelength) values.elementAt(i);

            // The first entry whose rounded value equals the request wins; later entries with the
            // same rounded value are never reached.
            if (Math.round(next.getValue().getValue()) == value) {
                return next;
            }
        }

        return null;
    }

    public String getSynPhotString() {
        return super.getSynPhotString() + "," + centralWavelength.getSynphotString();
    }

    public void addOCMDetails(Map<String, Object> properties) {
        String stringValue;

        stringValue = centralWavelength.getOCMString();
         properties.put("Wavelength", stringValue);
    }

    public boolean handleWavelengthChange(int newValue) {
        // The current value is rounded to the nearest integer. For example, 1222.6 compares as
        // 1223.
        int oldValue = (int) Math.round(centralWavelength.getValue().getValue());

        // A false result means nothing changed, either because the value is unchanged or because
        // no matching wavelength was found.
        if (oldValue == newValue) {
            return false;
        }

        DisperserCentralWavelength newWavelength;

        newWavelength = findCentralWavelength(newValue);
        if (newWavelength != null) {
            this.centralWavelength = newWavelength;
            return true;
        }
        return false;
    }

    public void initializeFromMap(Map map) {
        String valueString;
        int value;
        String key;

        // The key is the upper-cased filter name plus "_CentralWavelength". Integer.parseInt
        // throws if the stored text is not an integer, and the boolean result of
        // handleWavelengthChange is ignored.
        key = super.getName().toUpperCase() + "_CentralWavelength";
        if (map.containsKey(key)) {
            valueString = (String) map.get(key);
            value = Integer.parseInt(valueString);
            handleWavelengthChange(value);
        }
    }

    /**
     * When no central wavelength is set, the base filter's range is returned instead.
     */
    public Wavelength getMinimumWavelength() {
        if (centralWavelength != null) {
            return centralWavelength.getMin();
        }
        return super.getMinimumWavelength();
    }

    public Wavelength getMaximumWavelength() {
        if (centralWavelength != null) {
            return centralWavelength.getMax();
        }
        return super.getMaximumWavelength();
    }
}
