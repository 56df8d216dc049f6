/*
 * Stands in for JSky's jsky.util.FormatUtilities (outside code that no registry serves): number
 * formatting.
 */
package jsky.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Number formatting helpers. */
public final class FormatUtilities {

    private FormatUtilities() {
    }

    /** iValue rounded half-up to iDecimals places, e.g. (1.234, 2) gives "1.23". */
    public static String formatDouble(double iValue, int iDecimals) {
        if (Double.isNaN(iValue) || Double.isInfinite(iValue)) {
            return Double.toString(iValue);
        }
        return new BigDecimal(iValue).setScale(iDecimals, RoundingMode.HALF_UP).toPlainString();
    }
}
