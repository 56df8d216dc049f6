package edu.belsavel.libmpt.planner.specification;

/**
 * Which of the five catalog wavelength ranges must be covered, for primaries (flags 0-4) and
 * fillers (flags 5-9).
 */
public class WavelengthRangeSpecification {

  private final boolean[] fRanges;

  public WavelengthRangeSpecification(boolean[] iRanges) {
    fRanges = iRanges.clone();
  }

  /** All ten flags, primaries first. */
  public boolean[] getRanges() {
    return fRanges.clone();
  }

  public boolean getPrimaryRange1() {
    return fRanges[0];
  }

  public boolean getPrimaryRange2() {
    return fRanges[1];
  }

  public boolean getPrimaryRange3() {
    return fRanges[2];
  }

  public boolean getPrimaryRange4() {
    return fRanges[3];
  }

  public boolean getPrimaryRange5() {
    return fRanges[4];
  }

  public boolean getFillerRange1() {
    return fRanges[5];
  }

  public boolean getFillerRange2() {
    return fRanges[6];
  }

  public boolean getFillerRange3() {
    return fRanges[7];
  }

  public boolean getFillerRange4() {
    return fRanges[8];
  }

  public boolean getFillerRange5() {
    return fRanges[9];
  }
}
