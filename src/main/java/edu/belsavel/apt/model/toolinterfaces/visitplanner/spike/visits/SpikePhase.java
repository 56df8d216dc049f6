package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits;

import java.util.Date;

/**
 * A container for time related information for a visit with some degree of time constraint.
 * 
 *
 */
public class SpikePhase {

  /**
   * Each default is overwritten by the constructor before validation.
   */
  private double fPeriodSeconds = -1.0;
  /**
   * Phases are fractions of the period. With a period of 3600 seconds, a phase of 0.25 lies 900
   * seconds after each phase zero.
   */
  private double fPhaseEnd = -1.0;
  private double fPhaseStart = -1.0;
  private int fUncertaintySeconds = -1;

  /**
   * Phase zero is kept as milliseconds, so later changes to the caller's Date do not reach this
   * instance.
   */
  private long fZeroPhaseDateMilliseconds = -1;

  /**
   * Create a new phase instance (container) for a time constraint.<p>
   * 
   * @param iPeriodSeconds a period, in seconds (> (0.0))
   * @param iPhaseStart a starting phase (normalized to the period) (between 0 and 1 (including (0.0) and (1.0)))
   * @param iPhaseEnd an ending phase (normalized to the period) (between 0 and 1 (including (0.0) and (1.0)))
   * @param iUncertaintySeconds an uncertainty (in seconds)   (>= 0.0)
   * @param iZeroPhaseDate a date-time of a defined phase zero  (!= null)
   * @throws IllegalArgumentException if the supplied  values are invalid.
   */
  public SpikePhase(final double iPeriodSeconds, final double iPhaseStart, final double iPhaseEnd, final int iUncertaintySeconds,
          final Date iZeroPhaseDate) throws IllegalArgumentException {

    /*
     * Contractual obligations of underlying call handled by enclosing method.
     */

    fPeriodSeconds = iPeriodSeconds;
    fPhaseEnd = iPhaseEnd;
    fPhaseStart = iPhaseStart;
    fUncertaintySeconds = iUncertaintySeconds;

    /*
     * Validate the supplied values.
     */

    if (iZeroPhaseDate == null) {
      // The null check comes before getTime, so a null date is reported as
      // IllegalArgumentException.
      throw new IllegalArgumentException("Zero phase date cannot be null");
    } else {
      fZeroPhaseDateMilliseconds = iZeroPhaseDate.getTime();
    }

    // Phase start and end must lie in [0, 1] with both bounds included, and start is not required
    // to precede end. The period must be strictly positive, while the uncertainty may be zero.
    if ((fPeriodSeconds <= 0.0) || (fPhaseEnd < 0.0) || (fPhaseEnd > 1.0) || (fPhaseStart < 0.0) || (fPhaseStart > 1.0) || (fUncertaintySeconds < 0)) {
      throw new IllegalArgumentException("Period must be positive; phase start and end must be in the range (0, 1); "
              + "uncertainty must be equal to or greater than zero.");
    }

  }

  /**
   * The period (in seconds)  (constructor parameter)<p>
   * 
   * @return a period
   */
  public final double getPeriodSeconds() {
    return this.fPeriodSeconds;
  }

  /**
   * The ending phase (normalized to the period) (constructor parameter).<p>
   * 
   * @return an ending phase, normalized to the period
   */
  public final double getPhaseEnd() {
    return this.fPhaseEnd;
  }

  /**
   * The starting phase (normalized to the period)  (constructor parameter).<p>
   * 
   * @return a starting phase, normalized to the period
   */
  public final double getPhaseStart() {
    return this.fPhaseStart;
  }

  /**
   * The uncertainty (in seconds)  (constructor parameter).<p>
   * 
   * @return an uncertainty
   */
  public final int getUncertaintySeconds() {
    return this.fUncertaintySeconds;
  }

  /**
   * The date-time of a defined phase zero point (constructor parameter).<p>
   * 
   * @return a phase zero point date-time
   */
  public final Date getZeroPhaseDate() {
    // A fresh Date is returned on each call, so callers cannot alter the stored value.
    return new Date(fZeroPhaseDateMilliseconds);
  }

}
