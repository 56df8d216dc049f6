/*
 * A mutable holder for every part of a planning request: plan angle, candidate sets, masking,
 * wavelength ranges, slitlet, pointing, gratings, search grid, fixed-slit sources, search
 * parameters and plan name. It is built empty and filled through setters, so any part may be null
 * when it is read. The search engine throws when the candidate specification or the plan angle is
 * missing, and it falls back to defaults when the slitlet, pointing, grating or search-parameter
 * part is null.
 */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.util.angle.Angle;

/**
 * Everything the planner is asked for: the planner tab's state. S is the slitlet type, T the
 * sweet-spot (source centering) type.
 */
public class PlannerSpecification<S, T> {

  /**
   * The aperture position angle at which every pointing of the plan is projected; search() stops
   * with an IllegalStateException while it is null.
   */
  private Angle fPlanAngle;
  private CandidateSpecification fCandidates;
  private MaskingSpecification fMaskingSpecification;
  private WavelengthRangeSpecification fWavelengthRangeSpecification;
  /**
   * The search engine instantiates S and T as MSA_SLITLET and SWEETSPOT_THROUGHPUT; when this part
   * is null it uses a three-shutter slitlet.
   */
  private SlitletSpecification<S, T> fSlitSpecification;
  private PointingSpecification fPointingSpecification;
  private GratingSpecification fGratingSpecification;
  private SearchGridSpecification fSearchGridSpecification;
  /**
   * Read only in the MOS + Fixed Slit pointing mode, where each source-slit pair gets its own
   * field and target set.
   */
  private SlitSearchSpecification fSlitSearchSpecification;
  /**
   * May be null: the engine then uses weights, runs no Monte-Carlo, applies no spectral-overlap
   * check, honours stuck-open shutters and derives the number of target sets from the primaries.
   */
  private SearchParametersSpecification fSearchParameters;
  /**
   * Copied as the name of the plan that the search builds.
   */
  private String fPlanName;

  /**
   * Every part starts null until its setter is called.
   */
  public PlannerSpecification() {
  }

  public Angle getPlanAngle() {
    return fPlanAngle;
  }

  public void setPlanAngle(Angle iPlanAngle) {
    fPlanAngle = iPlanAngle;
  }

  public CandidateSpecification getCandidates() {
    return fCandidates;
  }

  public void setCandidates(CandidateSpecification iCandidates) {
    fCandidates = iCandidates;
  }

  public MaskingSpecification getMaskingSpecification() {
    return fMaskingSpecification;
  }

  public void setMaskingSpecification(MaskingSpecification iMaskingSpecification) {
    fMaskingSpecification = iMaskingSpecification;
  }

  public WavelengthRangeSpecification getWavelengthRangeSpecification() {
    return fWavelengthRangeSpecification;
  }

  public void setWavelengthRangeSpecification(WavelengthRangeSpecification iWavelengthRangeSpecification) {
    fWavelengthRangeSpecification = iWavelengthRangeSpecification;
  }

  public SlitletSpecification<S, T> getSlitSpecification() {
    return fSlitSpecification;
  }

  public void setSlitSpecification(SlitletSpecification<S, T> iSlitSpecification) {
    fSlitSpecification = iSlitSpecification;
  }

  public PointingSpecification getPointingSpecification() {
    return fPointingSpecification;
  }

  public void setPointingSpecification(PointingSpecification iPointingSpecification) {
    fPointingSpecification = iPointingSpecification;
  }

  public GratingSpecification getGratingSpecification() {
    return fGratingSpecification;
  }

  public void setGratingSpecification(GratingSpecification iGratingSpecification) {
    fGratingSpecification = iGratingSpecification;
  }

  public SearchGridSpecification getSearchGridSpecification() {
    return fSearchGridSpecification;
  }

  public void setSearchGridSpecification(SearchGridSpecification iSearchGridSpecification) {
    fSearchGridSpecification = iSearchGridSpecification;
  }

  public SlitSearchSpecification getSlitSearchSpecification() {
    return fSlitSearchSpecification;
  }

  public void setSlitSearchSpecification(SlitSearchSpecification iSlitSearchSpecification) {
    fSlitSearchSpecification = iSlitSearchSpecification;
  }

  public SearchParametersSpecification getSearchParameters() {
    return fSearchParameters;
  }

  public void setSearchParameters(SearchParametersSpecification iSearchParameters) {
    fSearchParameters = iSearchParameters;
  }

  public String getPlanName() {
    return fPlanName;
  }

  public void setPlanName(String iPlanName) {
    fPlanName = iPlanName;
  }
}
