package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets;

/**
 * Default implementation of an external target.
 * 
 *
 */
public class DefaultSpikeExternalTarget extends DefaultSpikeTarget implements SpikeExternalTarget {

  /**
   * Create a new external target instance.<p>
   * 
   * @param iId a target identifier
   * @param iIdPropertyName the name to be used with the identifier to identify a property
   * @throws IllegalArgumentException if the supplied arguments are invalid
   */
  public DefaultSpikeExternalTarget(final String iId, final String iIdPropertyName) throws IllegalArgumentException {
    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    super(iId, iIdPropertyName);
  }

}
