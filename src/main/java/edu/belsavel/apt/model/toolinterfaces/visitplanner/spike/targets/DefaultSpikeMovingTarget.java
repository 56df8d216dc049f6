package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets;

import java.io.File;

/**
 * Default implementation of a moving target.
 * 
 *
 */
public class DefaultSpikeMovingTarget extends DefaultSpikeScienceTarget implements SpikeMovingTarget {

  /**
   * Property names for the three level strings, one per level.
   */
  private String fLevel1PropertyName = null;
  private String fLevel2PropertyName = null;
  private String fLevel3PropertyName = null;

  /**
   * Create a new moving target instance.<p>
   *
   * @param iId a target ID, not null and not zero-length
   * @param iNumber a target number, greater than zero
   * @param iLevel1 a non-null level #1 string
   * @param iLevel2 a non-null level #2 string
   * @param iLevel3 a non-null level #3 string
   * @param iIdPropertyName the name to be used with the identifier to identify a property
   * @param iNumberPropertyName the name to be used with the number to identify a property
   * @param iLevel1PropertyName the name to be used with the 1st level moving target identifier to identify a property
   * @param iLevel2PropertyName the name to be used with the 2nd level moving target identifier to identify a property
   * @param iLevel3PropertyName the name to be used with the 3rd level moving target identifier to identify a property
   * @throws IllegalArgumentException if the supplied id or number is invalid (see the contractual description in the parameter
   * list for details).  A null level causes a NullPointerException.
   */
  public DefaultSpikeMovingTarget(final String iId, final int iNumber, final String iLevel1, final String iLevel2, final String iLevel3,
          final String iIdPropertyName, final String iNumberPropertyName, final String iLevel1PropertyName, final String iLevel2PropertyName,
          final String iLevel3PropertyName) throws IllegalArgumentException {

    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    super(iId, iNumber, iIdPropertyName, iNumberPropertyName);

    // All three names are set before any setter runs, since each setter stores its value under its
    // own name field.
    fLevel1PropertyName = iLevel1PropertyName;
    fLevel2PropertyName = iLevel2PropertyName;
    fLevel3PropertyName = iLevel3PropertyName;

    // Levels are checked one at a time. A null level stops construction with NullPointerException
    // after any earlier levels have already been stored.
    setSpikeLevel1(iLevel1);
    setSpikeLevel2(iLevel2);
    setSpikeLevel3(iLevel3);

  }

  /**
   * This check is shared by all three levels. Only null is rejected, so empty strings are valid
   * levels.
   */
  private static void checkLevel(final String iLevel) throws NullPointerException {

    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    if (iLevel == null) {
      throw new NullPointerException();
    }

  }

  /**
   * @see #setSpikeLevel1(String)
   */
  @Override
  public final String getSpikeLevel1() {
    // The cast expects the String that setSpikeLevel1 stored under this name.
    return (String)getProperty(getSpikeLevel1PropertyName());
  }

  /**
   * @see #getSpikeLevel1()
   */
  @Override
  public final String getSpikeLevel1PropertyName() {
    return fLevel1PropertyName;
  }

  /**
   * @see #setSpikeLevel2(String)
   */
  @Override
  public final String getSpikeLevel2() {
    return (String)getProperty(getSpikeLevel2PropertyName());
  }

  /**
   * @see #getSpikeLevel2()
   */
  @Override
  public final String getSpikeLevel2PropertyName() {
    return fLevel2PropertyName;
  }

  /**
   * @see #setSpikeLevel3(String)
   */
  @Override
  public final String getSpikeLevel3() {
    return (String)getProperty(getSpikeLevel3PropertyName());
  }

  /**
   * @see #getSpikeLevel3()
   */
  @Override
  public final String getSpikeLevel3PropertyName() {
    return fLevel3PropertyName;
  }

  /**
   * @see #getSpikeLevel1()
   */
  public final void setSpikeLevel1(final String iNewLevel1) {

    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    checkLevel(iNewLevel1);
    setProperty(getSpikeLevel1PropertyName(), iNewLevel1);

  }

  /**
   * @see #getSpikeLevel2()
   */
  public final void setSpikeLevel2(final String iNewLevel2) {

    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    checkLevel(iNewLevel2);
    setProperty(getSpikeLevel2PropertyName(), iNewLevel2);

  }

  /**
   * @see #getSpikeLevel3()
   */
  public final void setSpikeLevel3(final String iNewLevel3) {

    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    checkLevel(iNewLevel3);
    setProperty(getSpikeLevel3PropertyName(), iNewLevel3);

  }

  /**
   * Both the work place and the proposal ID arguments are ignored here.
   */
  @Override
  public void writeMossFiles(File iWorkPlace, String iPropID) {
    // Moving targets write no MOSS files.
  }

}
