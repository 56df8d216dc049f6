/*
 * Exposes a diagnostic through OrbitPlannerDiagnostic by handing each setter and deleteThis to an
 * OrbitPlannerDiagnosticOperations delegate. There are no getters, so values only flow from the
 * caller to the delegate. This is the interface type that
 * OrbitPlannerVisit.makeOrbitPlannerDiagnostic returns.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.cobra.Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlannerDiagnostic;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlannerDiagnosticOperations;

/**
 * Tie class that forwards every call to its operations delegate.
 */
public class OrbitPlannerDiagnostic_Tie extends Tie<OrbitPlannerDiagnosticOperations> implements OrbitPlannerDiagnostic {

    public OrbitPlannerDiagnostic_Tie(OrbitPlannerDiagnosticOperations iDelegate) {
        super(iDelegate);
    }

    @Override
    public void setType(String iType) {
        getDelegate().setType(iType);
    }

    @Override
    public void setText(String iText) {
        getDelegate().setText(iText);
    }

    @Override
    public void setExplanation(String iExplanation) {
        getDelegate().setExplanation(iExplanation);
    }

    @Override
    public void setSeverity(int iSeverity) {
        // Severity is passed on as a plain int with no range check here, so any limits are up to
        // the delegate.
        getDelegate().setSeverity(iSeverity);
    }

    @Override
    public void deleteThis() {
        getDelegate().deleteThis();
    }
}
