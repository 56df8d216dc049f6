package edu.belsavel.hst.apt.model;

import java.util.Locale;

/**
 * The brightness of an HST target: its V magnitude with its uncertainty, and its other fluxes as
 * the proposer wrote them.
 */
public class HstFluxInformation {

    private final Double fMagnitude;
    private final Double fMagnitudeUncertainty;
    private final String fFluxes;

    public HstFluxInformation(Double iMagnitude, Double iMagnitudeUncertainty, String iFluxes) {
        fMagnitude = iMagnitude;
        fMagnitudeUncertainty = iMagnitudeUncertainty;
        fFluxes = iFluxes;
    }

    public Double getMagnitude() {
        return fMagnitude;
    }

    /** The magnitude with two decimals ("12.30"), or "" when there is none. */
    public String getMagnitudeString() {
        return format(fMagnitude);
    }

    public Double getMagnitudeUncertainty() {
        return fMagnitudeUncertainty;
    }

    public String getMagnitudeUncertaintyString() {
        return format(fMagnitudeUncertainty);
    }

    public String getFluxes() {
        return fFluxes;
    }

    private static String format(Double iValue) {
        return (iValue == null) ? "" : String.format(Locale.US, "%.2f", iValue);
    }
}
