/*
 * Keeps the search options as nullable boxed values, so an unset option can be told apart from
 * false or zero. The engine treats weights as on unless the flag is explicitly false. It treats
 * stuck-open ignoring, multi-source shutters and Monte-Carlo as off unless the flag is explicitly
 * true, and it reads the shuffle count only when Monte-Carlo is on, raising it to at least one.
 */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.jwst.prd.msa.MsaShutterOffsetMap;

/**
 * Search options: weights, Monte-Carlo shuffles, spectral overlap, number of configurations and
 * what shutters may be used.
 */
public class SearchParametersSpecification {

  private final Boolean fUseWeights;
  private final Boolean fEnableMonteCarlo;
  private final Integer fMonteCarloShuffles;
  /**
   * Null lets the overlap map's own threshold apply.
   */
  private final Double fSpectralOverlapThreshold;
  /**
   * The offsets that pass the threshold become the packed conflict keys the engine checks between
   * open slitlets. Null leaves only the row-overlap check.
   */
  private final MsaShutterOffsetMap fSpectralOverlapShutterOffsetMap;
  /**
   * In grid search it is divided by the number of dither points, with integer division, to get the
   * number of target sets; null allows up to one target set per primary.
   */
  private final Integer fNumberOfConfigurations;
  private final Boolean fIgnoreStuckOpen;
  private final Boolean fAllowMultiSourceShutters;

  public SearchParametersSpecification(Boolean iUseWeights, Boolean iEnableMonteCarlo, Integer iMonteCarloShuffles,
      Double iSpectralOverlapThreshold, MsaShutterOffsetMap iSpectralOverlapShutterOffsetMap, Integer iNumberOfConfigurations,
      Boolean iIgnoreStuckOpen, Boolean iAllowMultiSourceShutters) {
    fUseWeights = iUseWeights;
    fEnableMonteCarlo = iEnableMonteCarlo;
    fMonteCarloShuffles = iMonteCarloShuffles;
    fSpectralOverlapThreshold = iSpectralOverlapThreshold;
    fSpectralOverlapShutterOffsetMap = iSpectralOverlapShutterOffsetMap;
    fNumberOfConfigurations = iNumberOfConfigurations;
    fIgnoreStuckOpen = iIgnoreStuckOpen;
    fAllowMultiSourceShutters = iAllowMultiSourceShutters;
  }

  public Boolean getUseWeights() {
    return fUseWeights;
  }

  public Boolean getEnableMonteCarlo() {
    return fEnableMonteCarlo;
  }

  public Integer getMonteCarloShuffles() {
    return fMonteCarloShuffles;
  }

  public Double getSpectralOverlapThreshold() {
    return fSpectralOverlapThreshold;
  }

  public MsaShutterOffsetMap getSpectralOverlapShutterOffsetMap() {
    return fSpectralOverlapShutterOffsetMap;
  }

  public Integer getNumberOfConfigurations() {
    return fNumberOfConfigurations;
  }

  public Boolean getIgnoreStuckOpen() {
    return fIgnoreStuckOpen;
  }

  public Boolean getAllowMultiSourceShutters() {
    return fAllowMultiSourceShutters;
  }
}
