package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets;

/**
 * Default implementation of a fixed target.
 * 
 *
 */
public class DefaultSpikeFixedTarget extends DefaultSpikeScienceTarget implements SpikeFixedTarget {

  /**
   * Property names under which the two coordinates are stored. They are set in the constructor
   * before any coordinate is written.
   */
  private String fJ2000DecDegreesPropertyName = null;
  private String fJ2000RaDegreesPropertyName = null;

  /**
   * Create a new fixed target instance.<p>
   * 
   * @param iId a target ID, not null and not zero-length.
   * @param iNumber a target number, greater than zero
   * @param iJ2000DecDegrees a J2000 declination, in degrees, in the range of [-90, +90]
   * @param iJ2000RaDegrees a J2000 right ascension, in degrees, in the range of [0, 360]
   * @param iIdPropertyName the name to be used with the identifier to identify a property
   * @param iNumberPropertyName the name to be used with the number to identify a property
   * @param iJ2000DecDegreesPropertyName the name to be used with the declination to identify a property
   * @param iJ2000RaDegreesPropertyName the name to be used with the Right Ascension to identify a property
   * @throws IllegalArgumentException if the supplied id, number, coordinates are invalid (see the contractual descriptions in the
   * parameter list for details).
   */
  public DefaultSpikeFixedTarget(final String iId, final int iNumber, final double iJ2000DecDegrees, final double iJ2000RaDegrees,
          final String iIdPropertyName, final String iNumberPropertyName, final String iJ2000DecDegreesPropertyName,
          final String iJ2000RaDegreesPropertyName) throws IllegalArgumentException {

    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    super(iId, iNumber, iIdPropertyName, iNumberPropertyName);

    // The names must be assigned before the setters below run, because each setter stores its
    // value under the name held in these fields.
    fJ2000DecDegreesPropertyName = iJ2000DecDegreesPropertyName;
    fJ2000RaDegreesPropertyName = iJ2000RaDegreesPropertyName;

    // The setters validate their input, so an out-of-range coordinate makes construction fail with
    // IllegalArgumentException.
    setSpikeJ2000DecDegrees(iJ2000DecDegrees);
    setSpikeJ2000RaDegrees(iJ2000RaDegrees);

  }

  /**
   * Declination is accepted in the closed range [-90, +90], so both poles are valid.
   */
  private static void checkJ2000DecDegrees(final double iJ2000DecDegrees) throws IllegalArgumentException {

    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    if ((iJ2000DecDegrees < -90.0) || (iJ2000DecDegrees > +90.0)) {
      throw new IllegalArgumentException();
    }

  }

  /**
   * Right ascension is accepted in the closed range [0, 360]. Both 0 and 360 pass, so the same
   * direction can be stored two ways.
   */
  private static void checkJ2000RaDegrees(final double iJ2000RaDegrees) throws IllegalArgumentException {

    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    if ((iJ2000RaDegrees < 0.0) || (iJ2000RaDegrees > +360.0)) {
      throw new IllegalArgumentException();
    }

  }

  /**
   * @see #setSpikeJ2000DecDegrees(double)
   */
  @Override
  public final double getSpikeJ2000DecDegrees() {
    // The cast expects the Double that setSpikeJ2000DecDegrees stored under this name.
    return (Double)getProperty(getSpikeJ2000DecDegreesPropertyName());
  }

  /**
   * @see #getSpikeJ2000DecDegrees()
   */
  @Override
  public final String getSpikeJ2000DecDegreesPropertyName() {
    return fJ2000DecDegreesPropertyName;
  }

  /**
   * @see #setSpikeJ2000RaDegrees(double)
   */
  @Override
  public final double getSpikeJ2000RaDegrees() {
    // The cast expects the Double that setSpikeJ2000RaDegrees stored under this name.
    return (Double)getProperty(getSpikeJ2000RaDegreesPropertyName());
  }

  /**
   * @see #getSpikeJ2000RaDegrees()
   */
  @Override
  public final String getSpikeJ2000RaDegreesPropertyName() {
    return fJ2000RaDegreesPropertyName;
  }

  /**
   * @see #getSpikeJ2000DecDegrees()
   */
  public final void setSpikeJ2000DecDegrees(final double iNewJ2000DecDegrees) throws IllegalArgumentException {

    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    checkJ2000DecDegrees(iNewJ2000DecDegrees);
    setProperty(getSpikeJ2000DecDegreesPropertyName(), iNewJ2000DecDegrees);

  }

  /**
   * @see #getSpikeJ2000RaDegrees()
   */
  public final void setSpikeJ2000RaDegrees(final double iNewJ2000RaDegrees) {

    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    checkJ2000RaDegrees(iNewJ2000RaDegrees);
    setProperty(getSpikeJ2000RaDegreesPropertyName(), iNewJ2000RaDegrees);

  }

}
