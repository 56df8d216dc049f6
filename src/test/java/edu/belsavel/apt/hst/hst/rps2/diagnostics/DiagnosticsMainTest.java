/*
 * Runs the VisitDiagnostics and ProposalDiagnostics main methods with no arguments and compares
 * what they print with fixed text. output redirects System.out to a buffer around each run and
 * turns platform line separators into "\n", so the text blocks match on any system.
 */
package edu.belsavel.apt.hst.hst.rps2.diagnostics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class DiagnosticsMainTest {

    /**
     * Like Runnable, but its run may throw any Throwable, which main methods can declare.
     */
    private interface Main {
        void run() throws Throwable;
    }

    /**
     * System.out is restored in finally even if main throws, so later tests print normally.
     */
    private static String output(Main iMain) throws Throwable {
        ByteArrayOutputStream lOut = new ByteArrayOutputStream();
        PrintStream lOld = System.out;
        // Auto-flush makes every println land in the buffer before it is read.
        System.setOut(new PrintStream(lOut, true));
        try {
            iMain.run();
        } finally {
            System.setOut(lOld);
        }
        return lOut.toString().replace(System.lineSeparator(), "\n");
    }

    /**
     * The expected .cv-diag print shows forms without parentheses or quotes, each keyword on its
     * own tab-indented line: the stamp, a W visit diagnostic, an E exposure diagnostic, then the
     * end form.
     */
    @Test
    void visitDiagnosticsMainPrintsTestCvDiag() throws Throwable {
        assertEquals("""
            RPS-Stamp
            \t :proposal 12345
            \t :absolute-time 3975000000
            \t :sub-system CASM
            \t :version 1.0
            \t :file-name 12345-01.cv-diag
            rps-diagnostic
            \t :severity W
            \t :object visit
            \t :type schedulability
            \t :text Visit 01 can be scheduled on only 4 days.
            \t :explanation The guide star and orient constraints leave few days on which the visit fits.
            \t :visit 01
            rps-diagnostic
            \t :severity E
            \t :object exposure
            \t :type schedulability
            \t :text Exposure 2 does not fit in the orbit.
            \t :explanation The exposure is longer than the visibility left after the acquisition.
            \t :visit 01
            \t :exposure 2
            End-RPS-File
            \t :checksum 0
            """, output(() -> VisitDiagnostics.main(new String[0])));
    }

    @Test
    void proposalDiagnosticsMainPrintsTestCpDiag() throws Throwable {
        assertEquals("""
            RPS-Stamp
            \t :proposal 12345
            \t :absolute-time 3975000000
            \t :sub-system CASM
            \t :version 1.0
            \t :file-name 12345.cp-diag
            rps-diagnostic
            \t :severity I
            \t :object proposal
            \t :type schedulability
            \t :text All visits of proposal 12345 were processed.
            \t :explanation Each visit has its own schedulability diagnostics.
            rps-diagnostic
            \t :severity W
            \t :object target
            \t :type schedulability
            \t :text Target 3 is near the Sun for part of the cycle.
            \t :explanation Visits of this target cannot be scheduled while it is inside the Sun exclusion zone.
            \t :target 3
            End-RPS-File
            \t :checksum 0
            """, output(() -> ProposalDiagnostics.main(new String[0])));
    }
}
