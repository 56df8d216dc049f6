/*
 * Describes how pointings are chosen, as values fixed at construction: a pointing mode, nod
 * settings, a dither type with its shutter offsets, fixed sky pointings, and whether sources seen
 * at only some dither points still count, with a minimum count for primaries and another for
 * fillers. The two lists are copied and are never null, so readers can iterate them without
 * checking.
 */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterOffset;
import edu.belsavel.util.coords.Coords;

import java.util.List;

/**
 * How the planner chooses pointings: the mode, nodding, fixed dithers and fixed pointings.
 */
public class PointingSpecification {

  /**
   * toString returns the display label, so a constant reads as "Grid Search" and not as
   * GRID_SEARCH wherever it is turned into text.
   */
  public enum PointingMode {
    GRID_SEARCH("Grid Search"),
    FIXED_POINTING("Fixed Pointings"),
    MOS_FS("MOS + Fixed Slit");

    private final String fName;

    private PointingMode(String iName) {
      fName = iName;
    }

    @Override
    public String toString() {
      return fName;
    }
  }

  /**
   * The engine reads the fixed dither offsets only for FIXED; with NONE it plans the single zero
   * offset.
   */
  public enum DitherType {
    FIXED, NONE
  }

  private final PointingMode fPointingMode;
  /**
   * Used only when nodding is on; it must equal one of the slitlet's nod counts, otherwise the
   * engine plans no nods.
   */
  private final int fNumberOfNods;
  private final boolean fShouldNod;
  private final DitherType fDitherType;
  private final List<ShutterOffset> fFixedDitherOffsets;
  private final List<Coords> fFixedPointings;
  private final boolean fPartiallyCompletedPrimaries;
  /**
   * Only read when partial completion of primaries is on; the engine clamps it into 1..number of
   * dither points, so 0 acts as 1.
   */
  private final Integer fMinPrimaryDitherPoints;
  private final boolean fPartiallyCompletedFillers;
  private final Integer fMinFillerDitherPoints;

  /**
   * Accepts a list of any ShutterOffset subtype; the copy widens it to List<ShutterOffset>.
   */
  public PointingSpecification(PointingMode iPointingMode, int iNumberOfNods, boolean iShouldNod, DitherType iDitherType,
      List<? extends ShutterOffset> iFixedDitherOffsets, List<Coords> iFixedPointings, boolean iPartiallyCompletedPrimaries,
      Integer iMinPrimaryDitherPoints, boolean iPartiallyCompletedFillers, Integer iMinFillerDitherPoints) {
    fPointingMode = iPointingMode;
    fNumberOfNods = iNumberOfNods;
    fShouldNod = iShouldNod;
    fDitherType = iDitherType;
    // A null list becomes empty. List.copyOf rejects null elements and stores an unmodifiable
    // copy.
    fFixedDitherOffsets = iFixedDitherOffsets == null ? List.of() : List.copyOf(iFixedDitherOffsets);
    fFixedPointings = iFixedPointings == null ? List.of() : List.copyOf(iFixedPointings);
    fPartiallyCompletedPrimaries = iPartiallyCompletedPrimaries;
    fMinPrimaryDitherPoints = iMinPrimaryDitherPoints;
    fPartiallyCompletedFillers = iPartiallyCompletedFillers;
    fMinFillerDitherPoints = iMinFillerDitherPoints;
  }

  public PointingMode getPointingMode() {
    return fPointingMode;
  }

  public int getNumberOfNods() {
    return fNumberOfNods;
  }

  public boolean getShouldNod() {
    return fShouldNod;
  }

  public DitherType getDitherType() {
    return fDitherType;
  }

  public List<ShutterOffset> getFixedDitherOffsets() {
    return fFixedDitherOffsets;
  }

  public List<Coords> getFixedPointings() {
    return fFixedPointings;
  }

  public boolean isPartiallyCompletedPrimaries() {
    return fPartiallyCompletedPrimaries;
  }

  public Integer getMinPrimaryDitherPoints() {
    return fMinPrimaryDitherPoints;
  }

  public boolean isPartiallyCompletedFillers() {
    return fPartiallyCompletedFillers;
  }

  public Integer getMinFillerDitherPoints() {
    return fMinFillerDitherPoints;
  }
}
