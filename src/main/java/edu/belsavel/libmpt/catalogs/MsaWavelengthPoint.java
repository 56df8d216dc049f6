package edu.belsavel.libmpt.catalogs;

/**
 * One wavelength range of a source (microns), named by the catalog column of its start
 * (e.g. "startwave1").
 */
public final class MsaWavelengthPoint {

  private final String fRange;
  private final double fStart;
  private final double fEnd;

  public MsaWavelengthPoint(String iRange, double iStart, double iEnd) {
    fRange = iRange;
    fStart = iStart;
    fEnd = iEnd;
  }

  public String getRange() {
    return fRange;
  }

  public double getStart() {
    return fStart;
  }

  public double getEnd() {
    return fEnd;
  }
}
