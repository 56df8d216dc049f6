package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.util.coords.Coords;

import java.util.List;

/**
 * MOS + fixed slit: the sources to put into named fixed slits.
 */
public class SlitSearchSpecification {

  /** A source (by id, with its position) and the fixed slit aperture it goes into. */
  public static class SlitSourcePair {
    private final int fSourceId;
    private final Coords fCoords;
    private final String fSlit;

    public SlitSourcePair(int iSourceId, Coords iCoords, String iSlit) {
      fSourceId = iSourceId;
      fCoords = iCoords;
      fSlit = iSlit;
    }

    public int getSourceId() {
      return fSourceId;
    }

    public Coords getCoords() {
      return fCoords;
    }

    public String getSlit() {
      return fSlit;
    }
  }

  private final List<SlitSourcePair> fSlitSourcePairs;

  public SlitSearchSpecification(List<SlitSourcePair> iSlitSourcePairs) {
    fSlitSourcePairs = List.copyOf(iSlitSourcePairs);
  }

  public List<SlitSourcePair> getSlitSourcePairs() {
    return fSlitSourcePairs;
  }
}
