package edu.belsavel.visitplanner.engine;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpVisit;
import edu.belsavel.schedulability.model.StVisit;
import edu.belsavel.utilities.diagnostics.DiagnosableMapSupport;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticConstraintTextSource;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.Severity;
import edu.belsavel.utilities.propertyregistration.RegisteredPropertyListener;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Vector;

/**
 * This class is an adapter for the VpEngine interface. It provides implementation for
 * many of the method for the VpEngine.
 * 
 * @see VpEngine
 */
public abstract class VpEngineAdapter<T> implements VpEngine<T> {

    /**
     * The collection of diagnostics for the engine.
     */
    private final DiagnosableMapSupport fDiagnosticMap = new DiagnosableMapSupport("VP Engine Adapter");

    /*
     * (non-Javadoc)
     * 
     * @see edu.belsavel.utilities.diagnostics.Diagnosable#addDiagnostic(java.lang.Object,
     * edu.belsavel.utilities.diagnostics.Diagnostic)
     */
    public Diagnostic addDiagnostic(Object iKey, Diagnostic iDiagnostic) {
        // These diagnostics belong to the engine itself. Visit validation below returns its
        // problems and never stores them here.
        return fDiagnosticMap.addDiagnostic(iKey, iDiagnostic);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * edu.belsavel.utilities.diagnostics.Diagnosable#removeDiagnostic(java.lang
     * .Object)
     */
    public void removeDiagnostic(Object iKey) {
        fDiagnosticMap.removeDiagnostic(iKey);
    }

    /*
     * (non-Javadoc)
     * 
     * @see edu.belsavel.utilities.diagnostics.Diagnosable#getDiagnosticKey(edu.belsavel.utilities.diagnostics.Diagnostic)
     */
    public Object getDiagnosticKey(Diagnostic iFindMyKey) {
        return fDiagnosticMap.getKey(iFindMyKey);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * edu.belsavel.utilities.diagnostics.DiagnosticListener#diagnosticAdded(java
     * .lang.Object, edu.belsavel.utilities.diagnostics.Diagnostic)
     */
    public void diagnosticAdded(Object key, Diagnostic diag) {
        // Pass
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * edu.belsavel.utilities.diagnostics.DiagnosticListener#diagnosticRemoved
     * (java.lang.Object, edu.belsavel.utilities.diagnostics.Diagnostic)
     */
    public void diagnosticRemoved(Object key, Diagnostic diag) {
        // Pass
    }

    /*
     * (non-Javadoc)
     * 
     * @see edu.belsavel.utilities.diagnostics.DiagnosticListener#getDiagnosticSourceName()
     */
    public String getDiagnosticSourceName() {
        // Every subclass reports this same name unless it overrides it.
        return "VpEngineAdapter";
    }

    /*
     * (non-Javadoc)
     * 
     * @see edu.belsavel.utilities.diagnostics.DiagnosticListener#getIdentifier()
     */
    public DiagnosticConstraintTextSource getIdentifier() {
        // No identifier text source is supplied.
        return null;
    }

    /**
     * Add a visit listener
     * 
     * @param iListener Listener to add
     * @param iVisit    For this visit
     */
    public void addVisitListener(RegisteredPropertyListener iListener, StVisit iVisit) throws VpEngineException {
        // Pass
    }

    /**
     * Remove a visit listener
     * 
     * @param iListener Listener to remove
     * @param iVisit    for this visit
     */
    public void removeVisitListener(RegisteredPropertyListener iListener, StVisit iVisit) throws VpEngineException {
        // Pass
    }

    /**
     * Validate a visit.
     * 
     * @see edu.belsavel.visitplanner.engine.VpEngine#validate(edu.belsavel.schedulability.model.StVisit)
     */
    public Diagnostic[] validate(StVisit iVisit) throws VpEngineException {
        return internalValidate(iVisit);
    }

    /**
     * Do the validation for a visit.
     */
    private final Diagnostic[] internalValidate(StVisit iVisit) {
        // Always returns an array, empty when the visit passes every check.
        List<Diagnostic> lProblems = new Vector<Diagnostic>();
        // A null visit yields exactly one error and skips the other checks.
        if (iVisit != null) {
            //
            // Check the name
            //
            if (iVisit.getStName() == null || iVisit.getStName().length() == 0) {
                // The name check and the interface check are independent, so one visit can report
                // two errors.
                lProblems.add(new Diagnostic(this, iVisit, Diagnostic.ERROR, "Visit name is invalid.", "Visit name cannot be null or zero-length."));
            }
    
            //
            // Check the preferred interface
            //
            if (iVisit.getStPreferredVisitInterface() != null) {
                Class lPreferredInterface = iVisit.getStPreferredVisitInterface();
                // The preferred interface must be VpVisit itself or a subtype of it. Any other
                // class is an error.
                if (!VpVisit.class.isAssignableFrom(lPreferredInterface)) {
                    lProblems.add(new Diagnostic(this, iVisit, Diagnostic.ERROR, "Visit preferred interface, " +
                                                 lPreferredInterface.getName() + ", is invalid.",
                                                 "Visit preferred interface must be " + VpVisit.class.getName() +
                                                 " or a  subclass of " + VpVisit.class.getName() + "."));
                }
            } else {
                // The factory chooses an engine from this interface, so a null one is reported
                // here.
                lProblems.add(new Diagnostic(this, iVisit, Diagnostic.ERROR, "Visit preferred interface is invalid.",
                                             "Visit preferred interface cannot be null."));
            }
        } else {
            // The null visit is passed as the diagnostic's target.
            lProblems.add(new Diagnostic(this, iVisit, Diagnostic.ERROR, "Visit is invalid.", "Visits cannot be null"));
        }
        return lProblems.toArray(new Diagnostic[0]);
    }

    /**
     * Validator for list of diagnostics.
     * 
     * @see edu.belsavel.visitplanner.engine.VpEngine#validate(java.util.List)
     * @see VpEngine.validate(List iVisits)
     */
    public Diagnostic[][] validate(List<VpVisit> iVisits) throws VpEngineException {
        // There is one row per input visit, in input order, and no row is ever null. The manager
        // depends on this alignment.
        Diagnostic[][] lDiagnostics = new Diagnostic[iVisits.size()][];
        for (int i = 0; i < iVisits.size(); i++) {
            lDiagnostics[i] = internalValidate(iVisits.get(i));
        }
        return lDiagnostics;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.utilities.diagnostics.Diagnosable#getNameForDiagnostic()
     */
    public String getNameForDiagnostic() {
        // No display name is supplied for diagnostics.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.utilities.diagnostics.Diagnosable#getDiagnostics()
     */
    public List<Diagnostic> getDiagnostics() {
        return fDiagnosticMap.getDiagnostics();
    }

    /* (non-Javadoc)
     * @see edu.belsavel.utilities.diagnostics.Diagnosable#shouldDisplay(edu.belsavel.utilities.diagnostics.Diagnostic)
     */
    public boolean shouldDisplay(Diagnostic iDiagnostic) {
        // Every diagnostic is shown and none is filtered out.
        return true;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.utilities.diagnostics.Diagnosable#getMaximumDiagnosticSeverity()
     */
    public Severity getMaximumDiagnosticSeverity() {
        // Computed from this engine's own stored diagnostics, not from validate() results.
        return DiagnosticManager.getMaximumDiagnosticSeverity(this);
    }

    /* (non-Javadoc)
     * @see edu.belsavel.utilities.diagnostics.Diagnosable#hasErrors()
     */
    public boolean hasErrors() {
        return DiagnosticManager.hasErrors(this);
    }

    /* (non-Javadoc)
     * @see edu.belsavel.utilities.diagnostics.DiagnosticListener#diagnosticChange(edu.belsavel.utilities.diagnostics.Diagnostic, edu.belsavel.utilities.diagnostics.Diagnostic)
     */
    public void diagnosticChange(Diagnostic iOldDiag, Diagnostic iNewDiag) {
        // Nothing to do
    }

    /* (non-Javadoc)
     * @see edu.belsavel.utilities.diagnostics.DiagnosticSource#addPropertyChangeListener(java.lang.String, java.beans.PropertyChangeListener)
     */
    public void addPropertyChangeListener(String iPropertyName, PropertyChangeListener iListener) {
        // Nothing to do
    }

    /* (non-Javadoc)
     * @see edu.belsavel.utilities.diagnostics.DiagnosticSource#removePropertyChangeListener(java.lang.String, java.beans.PropertyChangeListener)
     */
    public void removePropertyChangeListener(String iPropertyName, PropertyChangeListener iListener) {
        // Nothing to do
    }
}
