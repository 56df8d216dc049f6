package edu.belsavel.apt.utilities;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Set of AngleRanges in which a newly added range is merged with the contained ranges it overlaps.
 */
public class AngleRangeSet {

  private Set<AngleRange> fAngleRanges = new HashSet<AngleRange>();
  
  /**
   * Adds a range. If it overlaps any contained range, the two are replaced by the span of both ranges.
   */
  public void add(AngleRange iRange) {
    // Overlap is tested against iRange as it grows, so one added range can absorb several existing
    // ones; non-overlapping ranges are carried over unchanged.
    Set<AngleRange> lAngleRanges = new HashSet<AngleRange>();
    for (AngleRange range : fAngleRanges) {
      if (iRange.overlaps(range)) {
        iRange = iRange.span(range);
      } else {
        lAngleRanges.add(range);
      }
    }
    
    lAngleRanges.add(iRange);
    
    // Ideally, we'd check to make sure that no pairs overlapped.
    fAngleRanges = lAngleRanges;
  }

  /**
   * add replaces the set object, so a view returned earlier keeps showing the ranges as they were
   * then.
   */
  public Set<AngleRange> getAngleRanges() {
    return Collections.unmodifiableSet(fAngleRanges);
  }

}
