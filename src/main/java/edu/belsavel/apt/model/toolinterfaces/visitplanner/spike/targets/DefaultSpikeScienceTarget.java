package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets;

/**
 * Default implementation of a science target (a target with a science number).
 * 
 *
 */
public class DefaultSpikeScienceTarget extends DefaultSpikeTarget implements SpikeScienceTarget {

  /**
   * Property name under which the target number is stored.
   */
  private String fNumberPropertyName = null;

  /**
   * Create a new science target instance.<p>
   * 
   * @param iId a target ID, not null and not zero-length.
   * @param iNumber a target number, greater than zero
   * @param iIdPropertyName the name to be used with the identifier to identify a property
   * @param iNumberPropertyName the name to be used with the number to identify a property
   * @throws IllegalArgumentException if the supplied id or number is invalid (see the contractual descriptions in the parameter
   * list for details).  Base class may also throw
   */
  public DefaultSpikeScienceTarget(final String iId, final int iNumber, final String iIdPropertyName, final String iNumberPropertyName)
          throws IllegalArgumentException {

    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    super(iId, iIdPropertyName);

    // The base constructor has already stored the ID. This name must be set before setSpikeNumber,
    // which stores the number under it.
    fNumberPropertyName = iNumberPropertyName;

    setSpikeNumber(iNumber);

  }

  /**
   * Zero and negative numbers are rejected, so the smallest valid number is 1.
   */
  private static void checkNumber(int iNumber) throws IllegalArgumentException {

    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    if (iNumber <= 0) {
      throw new IllegalArgumentException();
    }

  }

  /**
   * @see #setSpikeNumber(int)
   */
  @Override
  public final int getSpikeNumber() {
    // The cast expects the Integer that setSpikeNumber stored under this name.
    return (Integer)getProperty(getSpikeNumberPropertyName());
  }

  /**
   * @see #getSpikeNumber()
   */
  @Override
  public final String getSpikeNumberPropertyName() {
    return fNumberPropertyName;
  }

  /**
   * @see #getSpikeNumber()
   */
  public final void setSpikeNumber(int iNewNumber) throws IllegalArgumentException {

    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    checkNumber(iNewNumber);
    setProperty(getSpikeNumberPropertyName(), iNewNumber);

  }

}
