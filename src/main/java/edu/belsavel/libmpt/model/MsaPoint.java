package edu.belsavel.libmpt.model;

/**
 * A position in the MSA plane in arcseconds from the MSA centre: dispersion along x, spatial
 * (cross-dispersion) along y.
 */
public final class MsaPoint {

  private final double fDispersion;
  private final double fSpatial;

  public MsaPoint(double iDispersion, double iSpatial) {
    fDispersion = iDispersion;
    fSpatial = iSpatial;
  }

  public double getDispersion() {
    return fDispersion;
  }

  public double getSpatial() {
    return fSpatial;
  }

  @Override
  public String toString() {
    return "(" + fDispersion + ", " + fSpatial + ")";
  }
}
