package edu.belsavel.utilities;

/**
 * Static string helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String iString) {
        return iString == null || iString.isEmpty();
    }

    /**
     * The canonical instance of iString (see {@link String#intern()}), so that equal strings can be
     * compared with ==; null stays null.
     */
    public static String intern(String iString) {
        return iString == null ? null : iString.intern();
    }
}
