package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits;

/**
 * A simple implementation of the SpikeRollRange interface
 * 
 *
 */
public class RollRange implements SpikeRollRange {

  /**
   * -400 lies outside the accepted range. The constructor overwrites both fields before any read.
   */
  private double fEndDegrees = -400.0;
  private double fStartDegrees = -400.0;

  /**
   * Create a new roll range instance which record the supplied values.<p>
   * 
   * @param iStartDegrees a starting roll angle in degrees (in the range of [-360, +360])
   * @param iEndDegrees an ending roll in degrees (in the range of [-360, +360])
   * @throws IllegalArgumentException if the supplied roll angles are invalid.
   */
  public RollRange(final double iStartDegrees, final double iEndDegrees) throws IllegalArgumentException {

    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    fEndDegrees = iEndDegrees;
    fStartDegrees = iStartDegrees;

    // Both bounds are inclusive, so -360 and +360 are accepted. No order is enforced, so start may
    // exceed end.
    if ((fEndDegrees < -360.0) || (fEndDegrees > +360.0) || (fStartDegrees < -360.0) || (fStartDegrees > +360.0)) {
      throw new IllegalArgumentException("Start and end must be in range of (-360, +360).");
    }

  }

  @Override
  public double getEndDegrees() {
    return this.internalGetEndDegrees();
  }

  @Override
  public double getStartDegrees() {
    return this.internalGetStartDegrees();
  }

  private final double internalGetEndDegrees() {
    return fEndDegrees;
  }

  private final double internalGetStartDegrees() {
    return fStartDegrees;
  }

  /**
   * The sum is truncated toward zero before scaling, so equal ranges always hash alike while
   * different ranges can collide. For example, start 10.4 and end 20.3 sum to 30.7, which
   * truncates to 30 and gives 510. Swapping start and end gives the same hash.
   */
  @Override
  public int hashCode() {

    /*
     * Contractual obligations handled by enclosing interface.
     */

    return (17 * (int)(fEndDegrees + fStartDegrees));

  }

  @Override
  public boolean equals(final Object obj) {

    /*
     * Contractual obligations handled by enclosing interface.
     */

    /*
     * Two roll ranges are equal if their end and start degrees match; anything else falls back to the default comparison.
     */
    if (obj instanceof RollRange) {

      RollRange lThat = (RollRange)obj;

      // Doubles are compared exactly, so ranges that differ only by rounding are not equal.
      return ((lThat.fEndDegrees == this.fEndDegrees) && (this.fStartDegrees == lThat.fStartDegrees));

    } else {

      return super.equals(obj);

    }

  }

}
