/*
 * Publishes diagnostics held in visit data to the global DiagnosticManager under one "Visit
 * Planner" source, and removes them again by their text. Per-visit diagnostics are published
 * exactly as stored. Global diagnostics, which belong to the whole data set, are first copied once
 * per visit with that visit as the diagnosable. Each copy is added to the visit's input or output
 * list and then published. Unregistering rebuilds the same per-visit copies and removes each one
 * by text. All data is read fresh from the VpVisitsDataManager on every call.
 */
package edu.belsavel.visitplanner;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpVisit;
import edu.belsavel.schedulability.model.StData;
import edu.belsavel.schedulability.model.StVisit;
import edu.belsavel.schedulability.model.StVisitData;
import edu.belsavel.tina.adapter.TinaAdapter;
import edu.belsavel.utilities.diagnostics.Diagnosable;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.DiagnosticSource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VpDiagnosticsManager {

    private final VpVisitsDataManager fVisitsDataManager;
    
    /**
     * Every instance shares this one source, and every diagnostic this class registers is filed
     * under it.
     */
    private static final DiagnosticSource fVpDiagSource = new DiagnosticSource.DiagnosticSourceWithoutTracking("Visit Planner");



    public VpDiagnosticsManager(VpVisitsDataManager iVisitsDataManager) {
        this.fVisitsDataManager = iVisitsDataManager;
    }


    private static final void registerDiagnostics(Diagnostic[] iDiagnostics) {
        // When a diagnostic's diagnosable is a TinaAdapter whose delegate is itself Diagnosable,
        // the diagnostic is attached to the delegate. Otherwise the diagnosable is kept as it is.
        for (Diagnostic lDiag : iDiagnostics) {
            Diagnosable lDiagnosable = lDiag.getDiagnosable();
            if (lDiagnosable instanceof TinaAdapter) {
                Object lDelegate = ((TinaAdapter) lDiagnosable).getDelegate();
                if (lDelegate instanceof Diagnosable) {
                    lDiagnosable = (Diagnosable) lDelegate;
                }
            }
            // The text is passed twice, first in the slot after the diagnosable.
            // unregisterDiagnostics later removes by that same text, so the text is what links
            // adding and removing.
            DiagnosticManager.addDiagnostic(lDiagnosable, lDiag.getText(), fVpDiagSource, lDiag.getSeverity(), lDiag.getText(), lDiag.getExplanation());
        }
    }

    /**
     * For each visit, every global diagnostic is copied with the visit as its diagnosable. For
     * example, 2 global diagnostics and 3 visits produce 6 copies, 2 attached to each visit. The
     * copies are stored in the visit's data before they are published.
     */
    private final void registerGlobalDiagnostics(Diagnostic[] iDiagnostics, List<? extends StVisit> iVisits, DIAG_IN_OUT iInput) {
        for (Object lVisitObj : iVisits) {
            StVisit lCurrentVisit = (StVisit) lVisitObj;

            // Create a copy of each diagnostic assigned to this visit...
            //
            Set<Diagnostic> lVisitsNewDiagnostics = new HashSet<Diagnostic>();
            for (Diagnostic lDiag : iDiagnostics) {
                // The copy keeps the source, severity, text and explanation and changes only the
                // diagnosable to the current visit.
                Diagnostic lCopiedDiagnostic = new Diagnostic(lDiag.getSource(), lCurrentVisit, lDiag.getSeverity(),
                        lDiag.getText(), lDiag.getExplanation());
                lVisitsNewDiagnostics.add(lCopiedDiagnostic);
            }

            // Add diagnostics to the current visit...
            //
            StVisitData lVisitData = getVisitsData().getVisitData(lCurrentVisit);
            Diagnostic[] lVisitsNewDiagnosticsArray = lVisitsNewDiagnostics.toArray(new Diagnostic[] {});
            
            // A null iInput throws NullPointerException at this switch. The default branch guards
            // against any constant added later.
            switch (iInput) {
            case IN:
                lVisitData.addInputDiagnostics(lVisitsNewDiagnosticsArray);
                break;
            case OUT:
                lVisitData.addOutputDiagnostics(lVisitsNewDiagnosticsArray);
                break;
            default:
                throw new IllegalArgumentException("Can't use iInput = " + iInput);
            }

            // Register all the new diagnostics...
            //
            registerDiagnostics(lVisitsNewDiagnosticsArray);
        }
    }
    private enum DIAG_IN_OUT {
        IN, OUT;
    }

    /**
     * The diagnostics and the visit list are both read from the data manager at the moment of the
     * call.
     */
    public final void registerGlobalInputDiagnostics() {
        registerGlobalDiagnostics(getVisitsData().getInputDiagnostics(), getVisitsData().getVisits(), DIAG_IN_OUT.IN);
    }
    
    public final void registerGlobalOutputDiagnostics() {
        registerGlobalDiagnostics(getVisitsData().getOutputDiagnostics(), getVisitsData().getVisits(), DIAG_IN_OUT.OUT);
    }
    
    /**
     * Per-visit diagnostics already name their own diagnosable, so they are published without
     * copying.
     */
    public final void registerInputDiagnostics(StVisit iVisit) {
        registerDiagnostics(getDataForVisit(iVisit).getInputDiagnostics());
    }

    public final void registerOutputDiagnostics(StVisit iVisit) {
        registerDiagnostics(getDataForVisit(iVisit).getOutputDiagnostics());
    }

    /**
     * This applies the same TinaAdapter unwrapping as registerDiagnostics, so removal reaches the
     * same object the diagnostic was attached to.
     */
    private static final void unregisterDiagnostics(Diagnostic[] iDiagnostics) {
        for (Diagnostic lDiag : iDiagnostics) {
            Diagnosable lDiagnosable = lDiag.getDiagnosable();
            if (lDiagnosable instanceof TinaAdapter) {
                Object lDelegate = ((TinaAdapter) lDiagnosable).getDelegate();
                if (lDelegate instanceof Diagnosable) {
                    lDiagnosable = (Diagnosable) lDelegate;
                }
            }
            lDiagnosable.removeDiagnostic(lDiag.getText());
        }
    }

    /**
     * Removes the per-visit copies of the diagnostics held in the global visits data, matched by their text.
     */
    private final void unregisterGlobalDiagnostics(Diagnostic[] iDiagnostics, List<? extends StVisit> iVisits) {
        // Copies are rebuilt with the current visit as the diagnosable, matching what
        // registerGlobalDiagnostics published. Each copy is wrapped in a one-element array so the
        // static helper can be reused.
        for (StVisit lCurrentVisit : iVisits) {
            for (Diagnostic lDiag : iDiagnostics) {
                unregisterDiagnostics(new Diagnostic[] { new Diagnostic(lDiag.getSource(), lCurrentVisit,
                        lDiag.getSeverity(), lDiag.getText(), lDiag.getExplanation()) });
            }
        }
    }

    public final void unregisterGlobalInputDiagnostics() {
        unregisterGlobalDiagnostics(getVisitsData().getInputDiagnostics(), getVisitsData().getVisits());
    }

    public final void unregisterGlobalOutputDiagnostics() {
        unregisterGlobalDiagnostics(getVisitsData().getOutputDiagnostics(), getVisitsData().getVisits());
    }

    /**
     * The VpVisit is passed where an StVisit is expected, so it must be an StVisit.
     */
    public final void unregisterInputDiagnostics(VpVisit iVisit) {
        unregisterDiagnostics(getDataForVisit(iVisit).getInputDiagnostics());
    }

    public final void unregisterOutputDiagnostics(StVisit iVisit) {
        unregisterDiagnostics(getDataForVisit(iVisit).getOutputDiagnostics());
    }


    /**
     * Looks up the per-visit data through the data manager given at construction.
     */
    private final StVisitData getDataForVisit(StVisit iVisit) {
        return this.fVisitsDataManager.getDataForVisit(iVisit);
    }
    
    private final StData getVisitsData() {
        return fVisitsDataManager.getVisitsData();
    }
}
