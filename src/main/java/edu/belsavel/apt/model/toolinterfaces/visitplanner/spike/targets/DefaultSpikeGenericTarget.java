package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets;

/**
 * Default implementation of a generic target.
 * 
 *
 */
public class DefaultSpikeGenericTarget extends DefaultSpikeScienceTarget implements SpikeGenericTarget {

  /**
   * Property name under which the description is stored.
   */
  private String fDescriptionPropertyName = null;

  /**
   * Create a new generic target instance.<p>
   * 
   * @param iId a target ID, not null and not zero-length.
   * @param iNumber a target number, greater than zero
   * @param iDescription a target description, not null
   * @param iIdPropertyName the name to be used with the identifier to identify a property
   * @param iNumberPropertyName the name to be used with the number to identify a property
   * @param iDescriptionPropertyName the name to be used with the description to identify a property
   * @throws IllegalArgumentException if the supplied id or number is invalid (see the contractual descriptions in the parameter
   * list for details).  A null description causes a NullPointerException.
   */
  public DefaultSpikeGenericTarget(final String iId, final int iNumber, final String iDescription, final String iIdPropertyName,
          final String iNumberPropertyName, final String iDescriptionPropertyName) throws IllegalArgumentException {

    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    super(iId, iNumber, iIdPropertyName, iNumberPropertyName);

    // The name is assigned before setSpikeDescription, which stores the value under this name.
    fDescriptionPropertyName = iDescriptionPropertyName;
    setSpikeDescription(iDescription);

  }

  /**
   * Only null is rejected, and it raises NullPointerException rather than
   * IllegalArgumentException. An empty description is accepted.
   */
  private static void checkDescription(String iDescription) {

    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    if (iDescription == null) {
      throw new NullPointerException();
    }

  }

  /**
   * @see #setSpikeDescription(String)
   */
  @Override
  public final String getSpikeDescription() {
    // The cast expects the String that setSpikeDescription stored under this name.
    return (String)getProperty(getSpikeDescriptionPropertyName());
  }

  /**
   * @see #getSpikeDescription()
   */
  @Override
  public final String getSpikeDescriptionPropertyName() {
    return fDescriptionPropertyName;
  }

  /**
   * @see #getSpikeDescription()
   */
  public final void setSpikeDescription(String iNewDescription) {

    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    checkDescription(iNewDescription);
    setProperty(getSpikeDescriptionPropertyName(), iNewDescription);

  }

}
