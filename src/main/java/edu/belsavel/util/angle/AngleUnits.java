package edu.belsavel.util.angle;

/**
 * Units an {@link Angle} can be given and shown in. The label is what {@link Angle#toString()}
 * writes after the number and what {@link #stringToValue(String)} reads back.
 */
public enum AngleUnits {
    DEGREES("degrees", 1.0),
    ARCSECS("arcsecs", 1.0 / 3600.0);

    private final String fLabel;
    private final double fDegreesPerUnit;

    AngleUnits(String iLabel, double iDegreesPerUnit) {
        fLabel = iLabel;
        fDegreesPerUnit = iDegreesPerUnit;
    }

    double toDegrees(double iValue) {
        return this == DEGREES ? iValue : iValue * fDegreesPerUnit;
    }

    /**
     * The unit whose label or constant name is iString, ignoring case.
     *
     * @throws IllegalArgumentException if no unit matches
     */
    public static AngleUnits stringToValue(String iString) {
        for (AngleUnits lUnits : values()) {
            if (lUnits.fLabel.equalsIgnoreCase(iString) || lUnits.name().equalsIgnoreCase(iString)) {
                return lUnits;
            }
        }
        throw new IllegalArgumentException("Unknown angle units: " + iString);
    }

    @Override
    public String toString() {
        return fLabel;
    }
}
