package edu.belsavel.apt.utilities;

import com.google.common.base.Preconditions;

import edu.belsavel.apt.utilities.offsets.Offset;

import java.awt.geom.Point2D;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * This utility class represents a rectangular extent with zero rotation and the lines X=Xmin, X=Xmax,
 * Y=Ymin, and Y=Ymax as the boundaries of the extent. Degenerate extents are permitted, i.e. the
 * width and/or height (and so the area) may be zero.
 */
public class Extent {

  private final double fXmin;

  private final double fYmin;

  private final double fXmax;

  private final double fYmax;

  public Extent(double iXmin, double iYmin, double iXmax, double iYmax) {
    // Min must not exceed max; NaN fails these comparisons, so NaN coordinates are rejected.
    Preconditions.checkArgument(iXmin <= iXmax);
    Preconditions.checkArgument(iYmin <= iYmax);

    fXmin = iXmin;
    fYmin = iYmin;

    fXmax = iXmax;
    fYmax = iYmax;
  }

  /**
   * Starts as a single-point extent, which span can then grow.
   */
  public Extent(Offset iStartWith) {
    this(iStartWith.getX(), iStartWith.getY());
  }

  public Extent(Point2D.Double iStartWith) {
    this(iStartWith.getX(), iStartWith.getY());
  }

  /** Degenerate extent consisting of a single point. */
  public Extent(double iX, double iY) {
    this(iX, iY, iX, iY);
  }

  /** Get the extent's corner locations (no guarantee on order). */
  public List<Point2D.Double> corners() {
    return List.of(
        new Point2D.Double(fXmin, fYmax),
        new Point2D.Double(fXmin, fYmin),
        new Point2D.Double(fXmax, fYmax),
        new Point2D.Double(fXmax, fYmin));
  }

  /** Width (X direction) of this instance. */
  public double width() {
    return fXmax - fXmin;
  }

  /** Height (Y direction) of this instance. */
  public double height() {
    return fYmax - fYmin;
  }

  /** Area of this instance. */
  public double area() {
    return width() * height();
  }

  /** Get this instance's center. */
  public Point2D.Double center() {
    return new Point2D.Double((fXmin+fXmax)/2., (fYmin+fYmax)/2.);
  }

  /** Get the length of this instance's diagonal -- i.e. the longest possible distance between a pair of points at or interior to this instance. */
  public double diagonalLength() {
    // Example: (0, 0) to (3, 4) gives 5.
    return new Point2D.Double(fXmin, fYmin).distance(new Point2D.Double(fXmax, fYmax));
  }

  /**
   * Get the corner of this instance that is furthest away from point 0 (Point2D.Double(0,0)).
   */
  public Point2D.Double furthestCornerFromZero() {
    // Example: Extent(-1, -1, 2, 3) gives (2, 3), at distance sqrt(13), about 3.61.
    return corners().stream().max(Comparator.comparing(point -> point.distance(PTD_ZERO))).orElseThrow();
  }

  /** Get the distance between Point2D.Double(0,0) and the furthest corner of this instance. */
  public double maxDistanceFromZero() {
    return corners().stream().mapToDouble(point -> point.distance(PTD_ZERO)).max().orElseThrow();
  }

  /**
   * Initialized when the class loads, before any instance method can use it.
   */
  private static final Point2D.Double PTD_ZERO = new Point2D.Double(0.0, 0.0);

  @Override
  public String toString() {
    return String.format("Extent[(%s,%s), (%s,%s)]", fXmin, fYmin, fXmax, fYmax);
  }

  /** Delegates to {@link #offsetBy(double, double)}. */
  public Extent offsetBy(Point2D.Double iDeltaOffset) {
    return offsetBy(iDeltaOffset.x, iDeltaOffset.y);
  }

  /**
   * Return an extent offset by the parameters.
   */
  public Extent offsetBy(double iDeltaX, double iDeltaY) {
    // Width and height are kept, apart from floating-point rounding.
    return new Extent(fXmin + iDeltaX, fYmin + iDeltaY, fXmax + iDeltaX, fYmax + iDeltaY);
  }

  /**
   * Return the extent that is the span of this and the parameter extent. If the parameter is null the return is this extent.
   */
  public Extent span(Extent iOther) {
    if (iOther == null)
      return this;
    // Smallest extent covering both: (0, 0, 1, 1) with (2, -1, 3, 0) gives (0, -1, 3, 1).
    return new Extent(
        Double.min(fXmin, iOther.fXmin),
        Double.min(fYmin, iOther.fYmin),
        Double.max(fXmax, iOther.fXmax),
        Double.max(fYmax, iOther.fYmax));
  }

  @Override
  public boolean equals(Object iOther) {
    if (this == iOther)
      return true;
    if (iOther == null || getClass() != iOther.getClass())
      return false;

    Extent iOtherExtent = (Extent) iOther;

    // Double.compare treats 0.0 and -0.0 as different, so Extent(0, 0) and Extent(-0.0, 0) are
    // unequal; hashCode draws the same distinction.
    return Double.compare(iOtherExtent.fXmin, fXmin) == 0
        && Double.compare(iOtherExtent.fYmin, fYmin) == 0
        && Double.compare(iOtherExtent.fXmax, fXmax) == 0
        && Double.compare(iOtherExtent.fYmax, fYmax) == 0;
  }

  @Override
  public int hashCode() {
    return Objects.hash(fXmin, fYmin, fXmax, fYmax);
  }

}
