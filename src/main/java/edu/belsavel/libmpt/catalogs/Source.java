/*
 * Holds one immutable catalog source: its id, name, weight, sky position and wavelength ranges.
 * Identity is defined by id and name, so sources can be kept in sets and found again by id.
 */
package edu.belsavel.libmpt.catalogs;

import edu.belsavel.util.coords.Coords;

import java.util.List;
import java.util.Objects;

/**
 * One catalog source. Two sources are equal when id and name are.
 */
public class Source {

  private final int fId;
  private final String fName;
  private final long fWeight;
  private final Coords fPosition;
  private final List<MsaWavelengthPoint> fWavelengths;

  public Source(int iId, String iName, long iWeight, Coords iPosition, List<MsaWavelengthPoint> iWavelengths) {
    fId = iId;
    fName = iName;
    fWeight = iWeight;
    fPosition = iPosition;
    // List.copyOf takes a snapshot, so later changes to the caller's list don't show here and the
    // returned list can't be modified; a null element makes it throw.
    fWavelengths = List.copyOf(iWavelengths);
  }

  public int getId() {
    return fId;
  }

  public String getName() {
    return fName;
  }

  public long getWeight() {
    return fWeight;
  }

  public Coords position() {
    return fPosition;
  }

  public MsaCoords getCoords() {
    return MsaCoords.of(fPosition);
  }

  public List<MsaWavelengthPoint> getWavelengthStartPoints() {
    return fWavelengths;
  }

  /**
   * Start of the range named by its start column; 0 (blank) when the source has no such range.
   */
  public Double getWavelengthRangeStart(String iRange) {
    // Range names match ignoring case and the first match wins, so looking up "STARTWAVE1" finds a
    // range named "startwave1".
    return fWavelengths.stream().filter(w -> w.getRange().equalsIgnoreCase(iRange)).map(MsaWavelengthPoint::getStart).findFirst().orElse(0.0);
  }

  public Double getWavelengthRangeEnd(String iRange) {
    return fWavelengths.stream().filter(w -> w.getRange().equalsIgnoreCase(iRange)).map(MsaWavelengthPoint::getEnd).findFirst().orElse(0.0);
  }

  @Override
  public boolean equals(Object iOther) {
    return iOther instanceof Source s && s.fId == fId && Objects.equals(s.fName, fName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(fId, fName);
  }

  @Override
  public String toString() {
    return fName;
  }
}
