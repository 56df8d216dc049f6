package edu.belsavel.utilities;

import java.util.Date;

/**
 * Null-tolerant date comparisons: a null date stands for "none", so the other one wins.
 */
public final class Dates {

    private Dates() {
    }

    /** The earlier of the two dates; null only if both are null. */
    public static Date earliest(Date iFirst, Date iSecond) {
        if (iFirst == null) return iSecond;
        if (iSecond == null) return iFirst;
        return iSecond.before(iFirst) ? iSecond : iFirst;
    }

    /** The later of the two dates; null only if both are null. */
    public static Date latest(Date iFirst, Date iSecond) {
        if (iFirst == null) return iSecond;
        if (iSecond == null) return iFirst;
        return iSecond.after(iFirst) ? iSecond : iFirst;
    }
}
