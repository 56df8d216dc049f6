package edu.belsavel.utilities.systemproperty;

/**
 * Output switched on by system properties.
 */
public final class SystemProperty {

    private SystemProperty() {
    }

    /** Prints iText on standard output if the system property iProperty is "true". */
    public static void println(String iProperty, String iText) {
        if (Boolean.getBoolean(iProperty)) {
            System.out.println(iText);
        }
    }
}
