/*
 * Runs the MULTIACCUM lookup program with no arguments and checks what it prints: nothing on
 * standard error, two time lines at the start of standard output, and a WFC3/IR section with the
 * RAPID:1024 entry.
 */
package edu.belsavel.hst.apt.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class MultiAccumLookupTest {

    @Test
    void mainLooksUpBothLookupFiles() {
        // Both streams are captured so the test can also require that nothing is printed to
        // standard error.
        ByteArrayOutputStream lOut = new ByteArrayOutputStream();
        ByteArrayOutputStream lErr = new ByteArrayOutputStream();
        PrintStream lOldOut = System.out;
        PrintStream lOldErr = System.err;
        System.setOut(new PrintStream(lOut, true));
        System.setErr(new PrintStream(lErr, true));
        try {
            MultiAccumLookup.main(new String[0]);
        } finally {
            System.setOut(lOldOut);
            System.setErr(lOldErr);
        }
        String lText = lOut.toString().replace(System.lineSeparator(), "\n");
        assertEquals("", lErr.toString());
        // The two times are checked as exact text, including the three decimal places printed.
        assertTrue(lText.startsWith("time = 6144.203 Secs\ntime = 12.795 Secs\n"), lText);
        assertTrue(lText.contains("### Config = WFC3/IR ###\n\n\nsKey = RAPID:1024\n     2.932\n"), lText);
    }
}
