package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.SpikeProposal;
import edu.belsavel.utilities.PropertyChangeDispatcherAdapter;
import edu.belsavel.utilities.diagnostics.DiagnosableMapSupport;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.Severity;

import java.util.List;

/**
 * Default implementation of a target.
 * 
 *
 */
public class DefaultSpikeTarget extends PropertyChangeDispatcherAdapter implements SpikeTarget {

  /**
   * No name is supplied for diagnostics, so callers receive null.
   */
  public String getNameForDiagnostic() {
    return null;
  }

  private String fIdPropertyName = null;
  /**
   * Diagnostics for this target are kept in this map, keyed by objects supplied by the caller.
   */
  private final DiagnosableMapSupport fDiagnosticMap = new DiagnosableMapSupport("Default Spike Target");

  public Diagnostic addDiagnostic(Object iKey, Diagnostic iDiagnostic) {
    return fDiagnosticMap.addDiagnostic(iKey, iDiagnostic);
  }

  public void removeDiagnostic(Object iKey) {
    fDiagnosticMap.removeDiagnostic(iKey);
  }

  public Object getDiagnosticKey(Diagnostic iFindMyKey) {
    return fDiagnosticMap.getKey(iFindMyKey);
  }

  /**
   * Create a new target instance.<p>
   * 
   * @param iId a target ID, not null and not zero-length.
   * @param iIdPropertyName the name to be used with the identifier to identify a property
   * @throws IllegalArgumentException if the supplied id is invalid (see the contractual descriptions in the parameter list for
   * details).
   */
  public DefaultSpikeTarget(final String iId, final String iIdPropertyName) throws IllegalArgumentException {

    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    fIdPropertyName = iIdPropertyName;

    // The property name is assigned first because setSpikeId stores under it. setSpikeId is final,
    // so calling it from the constructor cannot reach subclass code whose fields are not yet
    // assigned. Every subclass constructor follows the same pattern of setting names and then
    // calling final setters.
    setSpikeId(iId);

  }

  /**
   * An empty ID raises IllegalArgumentException. A null ID raises NullPointerException from the
   * length call.
   */
  private static void checkName(final String iName) throws IllegalArgumentException {

    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    if (iName.length() == 0) {
      throw new IllegalArgumentException();
    }

  }

  /**
   * @see #setSpikeId(String)
   */
  @Override
  public final String getSpikeId() {
    // The cast expects the String that setSpikeId stored under this name.
    return (String)getProperty(getSpikeIdPropertyName());
  }

  /**
   * @see #getSpikeId()
   */
  @Override
  public final String getSpikeIdPropertyName() {
    return fIdPropertyName;
  }

  /**
   * @return null; this target has no proposal
   */
  @Override
  public SpikeProposal getSpikeProposal() {
    return null;
  }

  /**
   * @see #getSpikeId()
   */
  public final void setSpikeId(final String iNewId) throws IllegalArgumentException {

    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    checkName(iNewId);
    setProperty(getSpikeIdPropertyName(), iNewId);

  }

  public List<Diagnostic> getDiagnostics() {
    return fDiagnosticMap.getDiagnostics();
  }

  /**
   * Every diagnostic is shown; none are filtered out.
   */
  public boolean shouldDisplay(Diagnostic iDiagnostic) {
    return true;
  }

  /**
   * Changes to diagnostics need no action from this target.
   */
  public void diagnosticChange(Diagnostic iOldDiag, Diagnostic iNewDiag) {}

  /**
   * Severity and error state are both computed by DiagnosticManager for this target.
   */
  public Severity getMaximumDiagnosticSeverity() {
    return DiagnosticManager.getMaximumDiagnosticSeverity(this);
  }

  public boolean hasErrors() {
    return DiagnosticManager.hasErrors(this);

  }

}
