/*
 * Checks Angle normalisation into one turn, both to 0 up to 360 degrees and to a signed form. It
 * also checks the arcsecond conversion and how AngleRange wraps across zero. The last test checks
 * that an Angle's toString splits into a number and a unit name that parse back to an equal Angle.
 */
package edu.belsavel.util.angle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.apt.utilities.AngleRange;
import org.junit.jupiter.api.Test;

class AngleTest {

    @Test
    void normalisationWrapsIntoOneTurn() {
        assertEquals(Angle.degrees(350), Angle.degrees(-10).normalizedNonnegative());
        assertEquals(Angle.degrees(10), Angle.degrees(730).normalizedNonnegative());
        assertEquals(Angle.ZERO, Angle.degrees(-360).normalizedNonnegative());
        assertEquals(-10.0, Angle.degrees(350).normalizedAllowNegativeDegrees(), 1e-12);
        // -180 becomes +180, so the signed form runs above -180 up to 180 inclusive.
        assertEquals(180.0, Angle.degrees(-180).normalizedAllowNegativeDegrees(), 1e-12);
        assertEquals(Angle.degrees(1), Angle.arcsecs(3600));

        // The orient ranges rest on it: (350, 10) holds -5 and 365 but not 180.
        AngleRange lRange = AngleRange.of(-10, 10);
        assertTrue(lRange.crossesZero());
        assertTrue(lRange.contains(-5) && lRange.contains(365));
        assertFalse(lRange.contains(180));
        // -10 to 10 equals 350 to 370: ranges that differ by a whole turn compare equal.
        assertEquals(AngleRange.of(350, 370), lRange);
        assertEquals(20.0, lRange.getAngularRange().inDegrees(), 1e-12);
    }

    @Test
    void toStringIsReadBackWithItsUnits() {
        Angle lTheta = Angle.arcsecs(12.5);
        String[] lParts = lTheta.toString().split(" ");
        // The string must be a number, one space and a unit name, or the split and parse fail.
        assertEquals(lTheta, new Angle(Double.parseDouble(lParts[0]), AngleUnits.stringToValue(lParts[1])));
    }
}
