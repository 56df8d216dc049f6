/*
 * Carries the two base shutter masks and six detector-coverage flags, three for primaries and
 * three for fillers. The flags are final and set by the constructor, but the masks have setters
 * and stay null until they are called, so readers must allow for a null mask.
 */
package edu.belsavel.libmpt.planner.specification;

/**
 * The base masks for primaries and fillers and the detector-coverage rules applied on top.
 */
public class MaskingSpecification {

  private MaskSpecification fPrimaryMask;
  private MaskSpecification fFillerMask;
  private final boolean fNoGapPrimary;
  private final boolean fNoRedCutoffPrimary;
  private final boolean fNoBlueCutoffPrimary;
  private final boolean fNoGapFiller;
  private final boolean fNoRedCutoffFiller;
  private final boolean fNoBlueCutoffFiller;

  /**
   * The booleans come in primary order (gap, red cutoff, blue cutoff) and then filler order; two
   * swapped arguments still compile, so keep callers in this order.
   */
  public MaskingSpecification(boolean iNoGapPrimary, boolean iNoRedCutoffPrimary, boolean iNoBlueCutoffPrimary,
      boolean iNoGapFiller, boolean iNoRedCutoffFiller, boolean iNoBlueCutoffFiller) {
    fNoGapPrimary = iNoGapPrimary;
    fNoRedCutoffPrimary = iNoRedCutoffPrimary;
    fNoBlueCutoffPrimary = iNoBlueCutoffPrimary;
    fNoGapFiller = iNoGapFiller;
    fNoRedCutoffFiller = iNoRedCutoffFiller;
    fNoBlueCutoffFiller = iNoBlueCutoffFiller;
  }

  /**
   * Null until setPrimaryMask has been called.
   */
  public MaskSpecification getPrimaryMask() {
    return fPrimaryMask;
  }

  public void setPrimaryMask(MaskSpecification iPrimaryMask) {
    fPrimaryMask = iPrimaryMask;
  }

  /**
   * Null until setFillerMask has been called.
   */
  public MaskSpecification getFillerMask() {
    return fFillerMask;
  }

  public void setFillerMask(MaskSpecification iFillerMask) {
    fFillerMask = iFillerMask;
  }

  public boolean getNoGapPrimary() {
    return fNoGapPrimary;
  }

  public boolean getNoRedCutoffPrimary() {
    return fNoRedCutoffPrimary;
  }

  public boolean getNoBlueCutoffPrimary() {
    return fNoBlueCutoffPrimary;
  }

  public boolean getNoGapFiller() {
    return fNoGapFiller;
  }

  public boolean getNoRedCutoffFiller() {
    return fNoRedCutoffFiller;
  }

  public boolean getNoBlueCutoffFiller() {
    return fNoBlueCutoffFiller;
  }
}
