package edu.belsavel.utilities.diagnostics;

/**
 * The severity of a diagnostic. Each level has an integer code, ordered from least to most
 * severe; toString gives that code, so a severity written as text reads back through
 * getSeverityFromNumber (and Integer.parseInt).
 */
public final class Severity implements Comparable<Severity> {

    public static final Severity NONE = new Severity(0, "None");
    public static final Severity INFORMATION = new Severity(1, "Information");
    public static final Severity WARNING = new Severity(2, "Warning");
    public static final Severity ERROR = new Severity(3, "Error");
    public static final Severity HEALTHSAFETY = new Severity(4, "Health and Safety");

    private static final Severity[] sByNumber = {NONE, INFORMATION, WARNING, ERROR, HEALTHSAFETY};

    private final int fNumber;
    private final String fName;

    private Severity(int iNumber, String iName) {
        fNumber = iNumber;
        fName = iName;
    }

    /**
     * The severity with the given code. A code outside 0 to 4 throws IllegalArgumentException.
     */
    public static Severity getSeverityFromNumber(int iNumber) {
        if (iNumber < 0 || iNumber >= sByNumber.length) {
            throw new IllegalArgumentException("No severity with number " + iNumber);
        }
        return sByNumber[iNumber];
    }

    /** The display name, e.g. "Warning". */
    public String getName() {
        return fName;
    }

    @Override
    public int compareTo(Severity iOther) {
        return Integer.compare(fNumber, iOther.fNumber);
    }

    @Override
    public String toString() {
        return String.valueOf(fNumber);
    }
}
