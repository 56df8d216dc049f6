/*
 * Redirects System.out around VisibilityTables.main and compares everything it prints with a fixed
 * transcript of table lookups and of the percentages it rejects.
 */
package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class VisibilityTablesTest {

    /** Declinations snap down to a table row (|-100| to 90, 42 to 40); 65 % is in no table. */
    @Test
    void mainLooksUpTheBundledTables() throws Exception {
        ByteArrayOutputStream lOut = new ByteArrayOutputStream();
        PrintStream lOld = System.out;
        // Autoflush is on so each println reaches the buffer before the buffer is read below.
        System.setOut(new PrintStream(lOut, true));
        try {
            VisibilityTables.main(new String[0]);
        } finally {
            // Restored in finally so an exception from main cannot leave System.out captured for
            // other tests.
            System.setOut(lOld);
        }
        // The text block ends its lines in \n, so the platform separator is replaced before
        // comparing. Lines must match in order, including each "Caught bad" line that main prints
        // in place of a number when a percentage is rejected.
        assertEquals("""
            2680
            3600
            2960
            3320
            3680
            3120
            Caught bad 0 default visibility percentage value.
            Caught bad 65 default visibility percentage value.
            2280
            3200
            2560
            2920
            3280
            2720
            3320
            Caught bad 65 LOW_SKY visibility percentage value.
            3104
            2184
            2824
            2464
            2104
            2664
            2064
            Caught bad 65 default gap percentage value.
            3504
            2584
            3224
            2864
            2504
            3064
            2464
            Caught bad 65 low sky gap percentage value.
            """, lOut.toString().replace(System.lineSeparator(), "\n"));
    }
}
