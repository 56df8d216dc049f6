/*
 * Tests the DiagnosticManager helpers against a small Diagnosable that keeps its diagnostics in a
 * DiagnosableMapSupport. The first test adds two Propagator constraints. One adds or removes a
 * keyed diagnostic from the value of a CosiBoolean; the other records whether any ERROR diagnostic
 * remains. Flipping the boolean is expected to rerun both. The second test checks that clearing a
 * tracking source takes back its own diagnostic and leaves one from a source without tracking.
 */
package edu.belsavel.utilities.diagnostics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.CoSI.Constraint;
import edu.belsavel.CoSI.CosiBoolean;
import edu.belsavel.CoSI.Propagator;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DiagnosticManagerTest {

    /**
     * Each Diagnosable method either forwards to the map support or calls DiagnosticManager's
     * static helpers with this target, and shouldDisplay accepts every diagnostic, so the
     * assertions exercise those helpers directly.
     */
    static class Target implements Diagnosable {
        final DiagnosableMapSupport fMap = new DiagnosableMapSupport("test target");

        public Diagnostic addDiagnostic(Object iKey, Diagnostic iDiagnostic) {
            return fMap.addDiagnostic(iKey, iDiagnostic);
        }

        public void removeDiagnostic(Object iKey) {
            fMap.removeDiagnostic(iKey);
        }

        public Object getDiagnosticKey(Diagnostic iDiagnostic) {
            return fMap.getKey(iDiagnostic);
        }

        public List<Diagnostic> getDiagnostics() {
            return fMap.getDiagnostics();
        }

        public boolean shouldDisplay(Diagnostic iDiagnostic) {
            return true;
        }

        public Severity getMaximumDiagnosticSeverity() {
            return DiagnosticManager.getMaximumDiagnosticSeverity(this);
        }

        public boolean hasErrors() {
            return DiagnosticManager.hasErrors(this);
        }

        public void diagnosticChange(Diagnostic iOldDiag, Diagnostic iNewDiag) {
        }

        public String getNameForDiagnostic() {
            return "target";
        }
    }

    @Test
    void ensureDiagnosticFollowsItsConditionAndReadersOfTheDiagnosticsRerun() {
        Target lTarget = new Target();
        CosiBoolean lBad = new CosiBoolean(false);
        List<Boolean> lReady = new ArrayList<>();
        Propagator.addConstraint(new Constraint(lTarget, "check") {
            @Override
            public void run() {
                // The last argument says whether the diagnostic under "key" should exist, so the
                // same call adds it when lBad is true and removes it when false; lBad is read
                // inside run(), and each set() below is expected to rerun this constraint.
                DiagnosticManager.ensureDiagnostic(lTarget, "key", "Checker", Severity.ERROR, "Bad", "It is bad.", lBad.get());
            }
        });
        Propagator.addConstraint(new Constraint(lTarget, "ready") {
            @Override
            public void run() {
                // Records true while no ERROR diagnostic is present; this constraint reads the
                // target's diagnostics, so it is expected to run again whenever the first
                // constraint changes them.
                lReady.add(DiagnosticViews.toCollectionRetainingSeverities(lTarget.getDiagnostics(), Severity.ERROR).isEmpty());
            }
        });
        assertTrue(lTarget.getDiagnostics().isEmpty());

        lBad.set(true);
        assertEquals(1, lTarget.getDiagnostics().size());
        Diagnostic lDiagnostic = lTarget.getDiagnostics().get(0);
        assertEquals("Bad", lDiagnostic.getText());
        assertEquals("Checker", lDiagnostic.getSource().getDiagnosticSourceName());
        assertSame(Severity.ERROR, lTarget.getMaximumDiagnosticSeverity());
        assertTrue(lTarget.hasErrors());

        lBad.set(false);
        assertTrue(lTarget.getDiagnostics().isEmpty());
        assertSame(Severity.NONE, lTarget.getMaximumDiagnosticSeverity());
        // Three entries: true when the constraint is first added and the list is empty, false
        // after lBad becomes true and the error appears, and true again once it is removed.
        assertEquals(List.of(true, false, true), lReady);
    }

    @Test
    void trackingSourceTakesBackOnlyItsOwnDiagnostics() {
        Target lTarget = new Target();
        DiagnosticSourceImpl lSource = new DiagnosticSourceImpl("Orbit Planner");
        // "mine" is put straight into the target with lSource as its source, while "other" goes
        // through the manager with a source that does not track what it adds.
        lTarget.addDiagnostic("mine", new Diagnostic(lSource, lTarget, Diagnostic.WARNING, "w", "e"));
        DiagnosticManager.addDiagnostic(lTarget, "other", new DiagnosticSource.DiagnosticSourceWithoutTracking("Other"),
                Severity.INFORMATION, "i", "e");
        // Clearing lSource removes "mine" and keeps "other", and with just an INFORMATION
        // diagnostic left the target reports no errors.
        lSource.clearAllDiagnostics();
        assertEquals(1, lTarget.getDiagnostics().size());
        assertEquals("other", lTarget.getDiagnosticKey(lTarget.getDiagnostics().get(0)));
        assertFalse(lTarget.hasErrors());
    }
}
