package edu.belsavel.roman.apt.model;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpSchedulableWindow;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.Severity;

import java.util.List;
import java.util.Optional;

/**
 * What the visit planner schedules through its Roman adapters (a pass plan or a survey step): it
 * belongs to an execution plan and takes the planner's diagnostics, schedulability and windows.
 */
public abstract class RomanSchedulableElement extends AbstractTinaDocumentElement {

    /** Temporary tool data key under which the visit planner's schedulable windows are kept. */
    public static final String SCHEDULABLE_WINDOWS = "Schedulable Windows";

    /** The plan the element is part of, if it is in one. */
    public abstract Optional<RomanPlanProvider> getPlanProvider();

    public int getExecutionPlanNumber() {
        return getPlanProvider().map(RomanPlanProvider::getNumber).orElse(0);
    }

    // Visit planner

    public void diagnosticAdded(Object iKey, Diagnostic iDiagnostic) {
        addDiagnostic(iKey, iDiagnostic);
    }

    public void diagnosticRemoved(Object iKey, Diagnostic iDiagnostic) {
        removeDiagnostic(iKey, iDiagnostic);
    }

    /** An unschedulable element carries a warning until the visit planner finds it schedulable. */
    public void setSchedulable(boolean iSchedulable) {
        DiagnosticManager.ensureDiagnostic(this, "Schedulable", "Visit Planner", Severity.WARNING,
                toString() + " is not schedulable.", null, !iSchedulable);
    }

    public void setSchedulableWindows(List<VpSchedulableWindow> iWindows) {
        putTemporaryToolData(SCHEDULABLE_WINDOWS, iWindows);
    }
}
