package edu.belsavel.libmpt.catalogs;

import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.awt.geom.Point2D;
import java.util.Objects;

/**
 * A sky position held as RA and Dec in arcseconds.
 */
public final class MsaCoords {

  private final double fRa;
  private final double fDec;

  public MsaCoords(double iRaArcsecs, double iDecArcsecs) {
    fRa = iRaArcsecs;
    fDec = iDecArcsecs;
  }

  /** x is RA, y is Dec, both in arcseconds. */
  public static MsaCoords arcsecs(Point2D.Double iPoint) {
    return new MsaCoords(iPoint.x, iPoint.y);
  }

  public static MsaCoords of(Coords iCoords) {
    return new MsaCoords(iCoords.ra().inArcsecs(), iCoords.dec().inArcsecs());
  }

  /** RA in arcseconds. */
  public double ra() {
    return fRa;
  }

  /** Dec in arcseconds. */
  public double dec() {
    return fDec;
  }

  public Coords getCoords() {
    return new Coords(Angle.arcsecs(fRa), Angle.arcsecs(fDec));
  }

  @Override
  public boolean equals(Object iOther) {
    return iOther instanceof MsaCoords c && c.fRa == fRa && c.fDec == fDec;
  }

  @Override
  public int hashCode() {
    return Objects.hash(fRa, fDec);
  }

  @Override
  public String toString() {
    return getCoords().toString();
  }
}
