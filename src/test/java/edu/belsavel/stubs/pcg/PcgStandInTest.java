package edu.belsavel.stubs.pcg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;
import org.junit.jupiter.api.Test;

/**
 * The stand-in's Sun, on which all its windows rest: at the 2026 equinox and solstice, and its
 * distance from a target at the ecliptic pole (always 90 degrees).
 */
class PcgStandInTest {

    @Test
    void sunPositionAtEquinoxAndSolstice() {
        double[] lEquinox = PcgStandIn.sun(Instant.parse("2026-03-20T14:46:00Z").toEpochMilli());
        assertEquals(0, Math.min(lEquinox[0], 360 - lEquinox[0]), 0.05);
        assertEquals(0, lEquinox[1], 0.05);
        double[] lSolstice = PcgStandIn.sun(Instant.parse("2026-06-21T08:24:00Z").toEpochMilli());
        assertEquals(90, lSolstice[0], 0.05);
        assertEquals(23.44, lSolstice[1], 0.01);
        assertEquals(90, PcgStandIn.separation(new double[] {270, 66.561}, lSolstice), 0.01);
    }
}
