/*
 * Immutable pair of a pointing and an aperture position angle. equals and hashCode both use the
 * two fields, with null-safe comparison, so equal pairs can serve as the same map key or set
 * element.
 */
package edu.belsavel.libmpt.plan;

import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.util.angle.Angle;

import java.util.Objects;

/**
 * Where the aperture points and at which aperture position angle.
 */
public final class PointingAndOrient {

  private final MsaCoords fPointing;
  private final Angle fApa;

  public PointingAndOrient(MsaCoords iPointing, Angle iApa) {
    fPointing = iPointing;
    fApa = iApa;
  }

  public MsaCoords getPointing() {
    return fPointing;
  }

  public Angle getApa() {
    return fApa;
  }

  @Override
  public boolean equals(Object iOther) {
    return iOther instanceof PointingAndOrient p && Objects.equals(p.fPointing, fPointing) && Objects.equals(p.fApa, fApa);
  }

  @Override
  public int hashCode() {
    return Objects.hash(fPointing, fApa);
  }

  @Override
  public String toString() {
    // A null pointing or APA prints as "null".
    return fPointing + " APA " + fApa;
  }
}
