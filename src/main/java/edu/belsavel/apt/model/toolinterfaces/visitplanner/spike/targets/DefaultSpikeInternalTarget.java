package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets;

/**
 * Default implementation of an internal target.
 * 
 *
 */
public class DefaultSpikeInternalTarget extends DefaultSpikeTarget implements SpikeInternalTarget {

  /**
   * Create a new internal target instance.<p>
   * 
   * @param iId a target identifier
   * @param iIdPropertyName the name to be used with the identifier to identify a property
   * @throws IllegalArgumentException if the supplied arguments are invalid (see the contractual description in the parameter list for
   * details).
   */
  public DefaultSpikeInternalTarget(final String iId, final String iIdPropertyName) throws IllegalArgumentException {

    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    super(iId, iIdPropertyName);

  }

}
