package edu.belsavel.utilities.moss;

import edu.belsavel.util.coords.Coords;

/**
 * One point of a moving target's ephemeris: where the target is at a date.
 */
public final class MossPosition {

    private final Coords fCoords;
    private final String fDate;

    /** iDate as the ephemeris gives it, e.g. "2026-03-01 12:00:00". */
    public MossPosition(Coords iCoords, String iDate) {
        fCoords = iCoords;
        fDate = iDate;
    }

    public Coords getCoords() {
        return fCoords;
    }

    public String getDate() {
        return fDate;
    }

    @Override
    public String toString() {
        return fDate + " " + fCoords;
    }
}
