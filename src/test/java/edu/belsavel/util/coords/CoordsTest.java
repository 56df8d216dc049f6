/*
 * Checks how Coords parses and formats sexagesimal right ascension and declination, and its
 * spherical geometry. Parsing takes colon or space separators and keeps the minus sign when the
 * degrees are zero. It rejects 61 minutes and a missing declination. Formatting carries rounding
 * into higher fields and wraps 24h to 0h. The second test checks distanceTo, angleTo and add
 * against one another, including across RA 0, and that the bearing from a point to itself is null.
 */
package edu.belsavel.util.coords;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import edu.belsavel.util.angle.Angle;
import org.junit.jupiter.api.Test;

class CoordsTest {

    @Test
    void sexagesimalParseAndFormatKeepTheSignOfSmallNegativeDeclinations() {
        Coords lCoords = Coords.valueOf("12:30:00 -00:30:00");
        // 12h30m is 12.5 hours, times 15 degrees an hour, giving 187.5 degrees.
        assertEquals(187.5, lCoords.ra().inDegrees(), 1e-12);
        assertEquals(-0.5, lCoords.dec().inDegrees(), 1e-12);
        assertEquals("12:30:00.000 -00:30:00.00", lCoords.toString());
        assertEquals(lCoords.toString(), Coords.valueOf(lCoords.toString()).toString());

        assertEquals(-0.5, Coords.valueOf("12 30 00 -00 30 00").dec().inDegrees(), 1e-12);
        // -36 arcseconds prints as "-00 00 36.0": the sign survives though degrees and minutes are
        // zero.
        assertEquals("-00 00 36.0", Coords.decToString(Coords.SPACE_SEPARATOR_STYLE, Angle.arcsecs(-36)).substring(0, 11));
        // Rounding carries into minutes and hours, and 24h wraps to 0h.
        assertEquals("00:00:00.000", Coords.raToString(Coords.COLON_SEPARATOR_STYLE, Angle.degrees(359.9999999)));
        assertEquals("+01:00:00.00", new Coords(Angle.ZERO, Angle.degrees(59.99999 / 60)).decToString());
        // -0.0001 arcseconds rounds to zero at three decimals and prints with a plus sign.
        assertEquals("+00:00:00.000", new Coords(Angle.ZERO, Angle.arcsecs(-0.0001)).decToString(3));

        assertThrows(IllegalArgumentException.class, () -> Coords.valueOf("12:61:00 +10:00:00"));
        assertThrows(IllegalArgumentException.class, () -> Coords.valueOf("12:30:00"));
    }

    @Test
    void distanceBearingAndAddAgreeOnTheSphere() {
        Coords lOrigin = new Coords(Angle.degrees(10), Angle.degrees(60));
        Coords lNorth = new Coords(Angle.degrees(10), Angle.degrees(61));
        Coords lEast = new Coords(Angle.degrees(12), Angle.degrees(60));

        assertEquals(1.0, lOrigin.distanceTo(lNorth).inDegrees(), 1e-9);
        assertEquals(0.0, lOrigin.angleTo(lNorth).inDegrees(), 1e-9);
        // At Dec 60 two degrees of RA span about one degree of sky; the bearing is east (~90).
        assertEquals(0.99996, lOrigin.distanceTo(lEast).inDegrees(), 1e-5);
        assertEquals(90.0, lOrigin.angleTo(lEast).inDegrees(), 1.0);
        // A point copied from the origin has no defined bearing from it, so angleTo gives null.
        assertNull(lOrigin.angleTo(new Coords(lOrigin)));

        // Going back along the computed distance and bearing lands on the target, also across RA 0.
        Coords lAcrossZero = new Coords(Angle.degrees(359.5), Angle.degrees(-20));
        Coords lFrom = new Coords(Angle.degrees(0.3), Angle.degrees(-19.6));
        Coords lBack = lFrom.add(lFrom.distanceTo(lAcrossZero), lFrom.angleTo(lAcrossZero));
        assertEquals(359.5, lBack.ra().inDegrees(), 1e-9);
        assertEquals(-20.0, lBack.dec().inDegrees(), 1e-9);

        // 3600 arcseconds is one degree, and a bearing of 180 is due south: Dec 60 drops to 59 and
        // RA stays at 10.
        Coords lSouth = lOrigin.add(Angle.arcsecs(3600), Angle.degrees(180));
        assertEquals(59.0, lSouth.dec().inDegrees(), 1e-9);
        assertEquals(10.0, lSouth.ra().inDegrees(), 1e-9);
    }
}
