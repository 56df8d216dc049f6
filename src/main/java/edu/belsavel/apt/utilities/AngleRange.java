package edu.belsavel.apt.utilities;

import com.google.common.base.Preconditions;

import edu.belsavel.util.angle.Angle;

import java.util.Comparator;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * AngleRange specifies an inclusive pair of Angles. In particular, <ul>
 * <li>ranges can cross zero (e.g. [xxx # xxx] where # = {0, 360, -360}), so that min can be numerically greater than max, and
 * <li>min and max are preserved exactly as they were passed in the constructor, but normalized values for min and max in the range [0, 360) are stored
 * for comparisons -- all comparisons between instances of Angle are based on normalized values.
 */
public class AngleRange {

  private final Angle fMin;

  private final Angle fMax;

  private final Angle fMinNorm;

  private final Angle fMaxNorm;

  private final boolean fRangeCrossesZero; // computed when fMinNorm and fMaxNorm are initialized (i.e. immutable)

  /**
   * Given an angle, pin the angle to the range [0,360) (i.e. endpoint exclusive).
   */
  private static Angle normalizeMod360(Angle iAng) {
    // A result equal to 360 is mapped to zero so that 0 and 360 compare as the same angle.
    Angle lNormNN = iAng.normalizedNonnegative();
    return (lNormNN.equals(Angle.degrees(360.))) ? Angle.ZERO : lNormNN;
  }

  public AngleRange(Angle iMin, Angle iMax) {
    fMin = Objects.requireNonNull(iMin);
    fMinNorm = normalizeMod360(iMin);

    fMax = Objects.requireNonNull(iMax);
    fMaxNorm = normalizeMod360(iMax);

    // Decided on normalized ends: (350, 10) crosses since 10 < 350, and so does (-10, 10), which
    // normalizes to (350, 10). Equal normalized ends never cross, so (0, 360) is the single angle
    // zero.
    fRangeCrossesZero = fMaxNorm.isLessThan(fMinNorm);
  }

  public AngleRange(double iMinDegrees, double iMaxDegrees) {
    this(Angle.degrees(iMinDegrees), Angle.degrees(iMaxDegrees));
  }

  public AngleRange(Angle iSingleAngle) {
    this(iSingleAngle, iSingleAngle);
  }

  public AngleRange(double iSingleAngleDegrees) {
    this(Angle.degrees(iSingleAngleDegrees));
  }

  /** Convenience factory method that is less verbose */
  public static AngleRange of(double iMin, double iMax) {
    return new AngleRange(iMin, iMax);
  }

  /** Convenience factory method that is less verbose */
  public static AngleRange of(double iSingleAngle) {
    return new AngleRange(iSingleAngle);
  }

  /** Convenience factory method that is less verbose */
  public static AngleRange of(Angle iMin, Angle iMax) {
    return new AngleRange(iMin, iMax);
  }

  /** Convenience factory method that is less verbose */
  public static AngleRange of(Angle iSingleAngle) {
    return new AngleRange(iSingleAngle);
  }

  public Angle getMin() {
    return fMin;
  }

  public Angle getNormalizedMin() {
    return fMinNorm;
  }

  public Angle getMax() {
    return fMax;
  }

  public Angle getNormalizedMax() {
    return fMaxNorm;
  }

  public boolean crossesZero() {
    return fRangeCrossesZero;
  }

  /**
   * Example: (350, 10) gives 10 + 360 - 350 = 20 degrees. The result is always below 360.
   */
  public Angle getAngularRange() {
    if (crossesZero()) {
      return fMaxNorm.plus(Angle.degrees(360.)).minus(fMinNorm);
    } else {
      return fMaxNorm.minus(fMinNorm);
    }
  }

  /**
   * @see #expandBy(edu.belsavel.util.angle.Angle)
   */
  public AngleRange expandBy(double iSpreadDegrees) {
    return expandBy(Angle.degrees(iSpreadDegrees));
  }

  /**
   * Create a new AngleRange whose min is this range's min decreased by iSpread and whose max is this range's max increased by iSpread; this instance is not
   * modified.
   * 
   * @throws IllegalArgumentException if iSpread is less than zero ({@link Angle#ZERO})
   */
  public AngleRange expandBy(Angle iSpread) {
    // Negative spreads are rejected. The raw ends are expanded and then renormalized, so (0, 180)
    // expanded by 90 becomes (-90, 270), whose normalized ends are both 270.
    Preconditions.checkArgument(iSpread.isGreaterThanOrEqual(Angle.ZERO));
    return new AngleRange(fMin.minus(iSpread), fMax.plus(iSpread));
  }

  /** @see #offsetBy(edu.belsavel.util.angle.Angle) */
  public AngleRange offsetBy(double iOffsetDegrees) {
    return offsetBy(Angle.degrees(iOffsetDegrees));
  }

  /** Create a new AngleRange by adding an offset to the min and max of this instance; this instance is not modified. */
  public AngleRange offsetBy(Angle iOffset) {
    return new AngleRange(fMin.plus(iOffset), fMax.plus(iOffset));
  }

  public AngleRange inverse() {
    // Swapping the ends gives the complementary arc with both endpoints shared: (10, 20) becomes
    // (20, 10), covering 20 through 360 to 10.
    return AngleRange.of(getMax(), getMin());
  }

  /**
   * Returns an AngleRange that spans the input range and the receiver range. If the input range is null or contained in the receiver, then the
   * result is the receiver.
   */
  public AngleRange span(AngleRange iOtherRange) {
    // Containment is checked first, then overlap extends whichever side is open. Disjoint ranges
    // take the shorter of the two joining arcs: (10, 20) and (30, 40) give (10, 40), width 30,
    // rather than (30, 20), width 350.
    if (iOtherRange != null && !contains(iOtherRange)) {
      if (iOtherRange.contains(this)) {
        return iOtherRange;
      } else if (overlaps(iOtherRange)) {
        if (contains(iOtherRange.getMin())) {
          return AngleRange.of(getMin(), iOtherRange.getMax());
        } else {
          // When the ranges overlap, neither contains the other, and this range lacks the other's
          // min, only the other's max can lie inside this range.
          assert contains(iOtherRange.getMax());
          return AngleRange.of(iOtherRange.getMin(), getMax());
        }
      } else {
        return Stream.of(AngleRange.of(getMin(), iOtherRange.getMax()), AngleRange.of(iOtherRange.getMin(), getMax()))
                .min(Comparator.comparing(AngleRange::getAngularRange)).get();
      }
    }
    return this;
  }

  /** Test whether a double is contained in this instance's inclusive range; delegates to {@link #contains(edu.belsavel.util.angle.Angle)} */
  public boolean contains(double iAngleToTestDegrees) {
    return contains(Angle.degrees(iAngleToTestDegrees));
  }

  /**
   * Test whether an Angle is contained in this instance's inclusive range. Note that iToTest is normalized for comparison.
   */
  public boolean contains(Angle iToTest) {
    Angle lTestNorm = normalizeMod360(iToTest);

    if (crossesZero()) {
      // A zero-crossing range holds angles on either side of zero; both ends are inclusive.
      return fMinNorm.isLessThanOrEqual(lTestNorm) || lTestNorm.isLessThanOrEqual(fMaxNorm);
    } else {
      return fMinNorm.isLessThanOrEqual(lTestNorm) && lTestNorm.isLessThanOrEqual(fMaxNorm);
    }
  }

  /**
   * Tests if an AngleRange is contained in this instance. If the parameter crosses zero and this instance does not, the parameter is not in this range.
   * Otherwise, it is a test of whether or not the parameter range's min and max are both in this instance, with the min reached first going from this
   * instance's min.
   */
  public boolean contains(AngleRange iRangeToTest) {
    // Without this check a wrapping range could pass on its endpoints alone: (20, 10) has both
    // ends inside (10, 20) yet covers the rest of the circle.
    if (!crossesZero() && iRangeToTest.crossesZero()) {
      return false;
    } else {
      Angle lToMin = normalizeMod360(iRangeToTest.getMin().minus(fMinNorm));
      Angle lToMax = normalizeMod360(iRangeToTest.getMax().minus(fMinNorm));
      return contains(iRangeToTest.getMin()) && contains(iRangeToTest.getMax()) && lToMin.isLessThanOrEqual(lToMax);
    }
  }

  public boolean overlaps(AngleRange iRangeToTest) {
    // Checking endpoints in both directions also catches one range lying wholly inside the other.
    return contains(iRangeToTest.getMin()) || contains(iRangeToTest.getMax()) || iRangeToTest.contains(getMin()) || iRangeToTest.contains(getMax());
  }

  @Override
  public boolean equals(Object iOther) {
    if (this == iOther)
      return true;
    if (iOther == null || getClass() != iOther.getClass())
      return false;

    AngleRange lOtherSE = (AngleRange) iOther;

    // Only normalized ends take part, so (-10, 10) equals (350, 370), while toString still shows
    // the raw values.
    return fMinNorm.equals(lOtherSE.fMinNorm) && fMaxNorm.equals(lOtherSE.fMaxNorm);
  }

  @Override
  public int hashCode() {
    return Objects.hash(fMinNorm, fMaxNorm);
  }

  @Override
  public String toString() {
    return String.format("AngleRange[%s, %s]", fMin, fMax);
  }
}
