/*
 * Holds the grating/filter list, the contamination flag and the multiplexing limit, all fixed at
 * construction. The search engine reads the gratings to make one exposure per grating and reads
 * the limit when it decides whether two slitlets conflict.
 */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.jwst.prd.GratingFilter;

import java.util.List;

/**
 * The grating/filters to plan for, whether spectra may overlap, and the multiplexing limit.
 */
public class GratingSpecification {

  private final boolean fAllowContamination;
  private final List<GratingFilter> fGratings;
  /**
   * Null means no limit, so two slitlets whose rows overlap conflict at any column distance.
   */
  private final Integer fMultiplexLimit;

  public GratingSpecification(boolean iAllowContamination, List<GratingFilter> iGratings, Integer iMultiplexLimit) {
    fAllowContamination = iAllowContamination;
    // List.copyOf stores an unmodifiable copy, so later changes to the caller's list do not reach
    // it; it throws on a null list or a null element.
    fGratings = List.copyOf(iGratings);
    fMultiplexLimit = iMultiplexLimit;
  }

  public boolean getAllowContamination() {
    return fAllowContamination;
  }

  public List<GratingFilter> getGratings() {
    return fGratings;
  }

  public Integer getMultiplexLimit() {
    return fMultiplexLimit;
  }
}
