/*
 * Keeps ten checkboxes that choose which of five per-source wavelength ranges must be honored, one
 * set for primary sources and one for filler sources, and answers whether a shutter or the
 * selected grating/filter combinations can cover those ranges. The two constraint methods keep the
 * checkboxes in step with the range columns found in the first source of the primary candidate
 * set, and keep GFWAVES filled with the full span of each selected grating/filter. Both query
 * methods turn checked boxes into startwave column names through WAVE_COlUMN_MAP, then read each
 * source's start and end for those columns. isShutterAvailableForWavelengthRanges tests them
 * against one shutter's detector coverage, while areWavelengthsCompatibleWithGratingFilters tests
 * them against GFWAVES, so it reflects the selection seen by the last run of
 * updateGratingFilterWavelengths. The context methods load the checkboxes and lock or unlock the
 * model, and getSpecification exports them.
 */
package edu.belsavel.mptui.model;

import com.google.common.primitives.Booleans;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.apt.utilities.Range;
import edu.belsavel.apt.utilities.RangeSet;
import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.jwst.prd.JwstPrdManager;
import edu.belsavel.libmpt.catalogs.MsaWavelengthPoint;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.planner.Request;
import edu.belsavel.libmpt.planner.specification.WavelengthRangeSpecification;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.WavelengthRangeModelFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.TinaCosiField;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class WavelengthRangeModel extends MptUIModelImpl {

  /* Note: The primary and filler strings below are used as the field names
   of the wavelength range selectors.
  */
  public static final String WAVELENGTH_RANGE1 = "Wavelength Range 1";
  public static final String WAVELENGTH_RANGE2 = "Wavelength Range 2";
  public static final String WAVELENGTH_RANGE3 = "Wavelength Range 3";
  public static final String WAVELENGTH_RANGE4 = "Wavelength Range 4";
  public static final String WAVELENGTH_RANGE5 = "Wavelength Range 5";

  public static final String PRIMARY_RANGE1 = "Primary Wavelength Range 1";
  public static final String PRIMARY_RANGE2 = "Primary Wavelength Range 2";
  public static final String PRIMARY_RANGE3 = "Primary Wavelength Range 3";
  public static final String PRIMARY_RANGE4 = "Primary Wavelength Range 4";
  public static final String PRIMARY_RANGE5 = "Primary Wavelength Range 5";

  public static final String FILLER_RANGE1 = "Filler Wavelength Range 1";
  public static final String FILLER_RANGE2 = "Filler Wavelength Range 2";
  public static final String FILLER_RANGE3 = "Filler Wavelength Range 3";
  public static final String FILLER_RANGE4 = "Filler Wavelength Range 4";
  public static final String FILLER_RANGE5 = "Filler Wavelength Range 5";

  /**
   * A primary selector and the filler selector with the same number map to the same column, so
   * both ask about the same source range; only the ten selector names are keys.
   */
  private static final Map<String, String> WAVE_COlUMN_MAP = Map.of(
      PRIMARY_RANGE1, "startwave1", PRIMARY_RANGE2, "startwave2", PRIMARY_RANGE3, "startwave3", PRIMARY_RANGE4, "startwave4", PRIMARY_RANGE5, "startwave5",
      FILLER_RANGE1, "startwave1", FILLER_RANGE2, "startwave2", FILLER_RANGE3, "startwave3", FILLER_RANGE4, "startwave4", FILLER_RANGE5, "startwave5");

    /**
     * Shared lookup for the detector edge wavelengths of a shutter and the minimum and maximum
     * wavelength of each grating/filter.
     */
    private static final JwstPrdManager<Configuration> PRD = JwstPrdManager.getInstance();
    /**
     * Per instance. It holds whatever the most recent run of this model's
     * updateGratingFilterWavelengths put there.
     */
    private final RangeSet GFWAVES = new RangeSet();

    static {
        // Runs once when the class loads, so every form for this model is built by this builder.
        FormFactory.registerFormBuilder(WavelengthRangeModel.class, new WavelengthRangeModelFormBuilder());
    }

    private final CandidateSets fCandidateSetModel;
    private final GratingFilterModel fGratingFilterModel;

  private final CosiBooleanField fPrimaryRange1 = new CosiBooleanField(this, PRIMARY_RANGE1, false);
  private final CosiBooleanField fPrimaryRange2 = new CosiBooleanField(this, PRIMARY_RANGE2, false);
  private final CosiBooleanField fPrimaryRange3 = new CosiBooleanField(this, PRIMARY_RANGE3, false);
  private final CosiBooleanField fPrimaryRange4 = new CosiBooleanField(this, PRIMARY_RANGE4, false);
  private final CosiBooleanField fPrimaryRange5 = new CosiBooleanField(this, PRIMARY_RANGE5, false);
  private final CosiBooleanField fFillerRange1 = new CosiBooleanField(this, FILLER_RANGE1, false);
  private final CosiBooleanField fFillerRange2 = new CosiBooleanField(this, FILLER_RANGE2, false);
  private final CosiBooleanField fFillerRange3 = new CosiBooleanField(this, FILLER_RANGE3, false);
  private final CosiBooleanField fFillerRange4 = new CosiBooleanField(this, FILLER_RANGE4, false);
  private final CosiBooleanField fFillerRange5 = new CosiBooleanField(this, FILLER_RANGE5, false);

  /**
   * Position 0 to 4 stands for range 1 to 5; getSpecification and getSpecifiedRanges rely on this
   * order.
   */
  private final List<CosiBooleanField> fPrimaryRanges = List.of(fPrimaryRange1, fPrimaryRange2, fPrimaryRange3, fPrimaryRange4, fPrimaryRange5);
  private final List<CosiBooleanField> fFillerRanges = List.of(fFillerRange1, fFillerRange2, fFillerRange3, fFillerRange4, fFillerRange5);

  public WavelengthRangeModel(CandidateSets iCandidates, GratingFilterModel iGratingFilterModel ) {
    super();
    fCandidateSetModel = iCandidates;
      fGratingFilterModel = iGratingFilterModel;
      setProperties(new TinaField[] {
          fPrimaryRange1, fPrimaryRange2, fPrimaryRange3, fPrimaryRange4, fPrimaryRange5,
          fFillerRange1, fFillerRange2, fFillerRange3, fFillerRange4, fFillerRange5});
    // Kept as the final step so that both collaborator models and all ten properties are already
    // assigned when initialization completes.
    Cosi.completeInitialization(this, WavelengthRangeModel.class);
  }

  /**
   * Only the first source of the primary set is inspected, e.g. a result of ["startwave1",
   * "startwave3"]; with no primary set the list is empty, which leaves every selector locked.
   */
  public List<String> getWavelengthStartColumns() {
      if(fCandidateSetModel.getPrimaryCandidateSet() == null)   {
          return Collections.emptyList();
      }
      Source src = fCandidateSetModel.getPrimaryCandidateSet().getSources().get(0);
      return src.getWavelengthStartPoints().stream().map(MsaWavelengthPoint::getRange).toList();
  }

    /**
     * Pools the ranges reachable on this shutter for every selected grating/filter, and returns
     * false as soon as one of them has no wavelength data.
     */
    private boolean isAvailable(InstrumentModel.ShutterIndex iLoc, List<GratingFilter> iGratingFilters, Set<Range> iUserWavelengths) {

        // This collects the available wavelength ranges for a given MSA shutter (ShutterIndex)
        // for the combination of selected gratings and filters, and checks that they cover the user's ranges

        RangeSet lViableWavelengths = new RangeSet();

        for (GratingFilter lGf : iGratingFilters) {

            // Read as four edges: detector 1 left and right, then detector 2 left and right; a
            // negative edge is replaced by the grating/filter limit on that side.
            float[] wavelengths = PRD.getDetectorWavelengths(lGf.toString(), iLoc);
            double lGratingMinWave = PRD.getGratingFilterMinWavelengh(lGf.toString());
            double lGratingMaxWave = PRD.getGratingFilterMaxWavelengh(lGf.toString());

            // Rounding removes float widening noise before comparing: 1.2f becomes
            // 1.2000000476837158 as a double, and rounding to five places gives 1.2.
            double lD1Left = BigDecimal.valueOf(wavelengths[0]).setScale(5, RoundingMode.HALF_UP).doubleValue();
            double lD1Right = BigDecimal.valueOf(wavelengths[1]).setScale(5, RoundingMode.HALF_UP).doubleValue();
            double lD2Left = BigDecimal.valueOf(wavelengths[2]).setScale(5, RoundingMode.HALF_UP).doubleValue();
            double lD2Right = BigDecimal.valueOf(wavelengths[3]).setScale(5, RoundingMode.HALF_UP).doubleValue();


            // A first detector wavelength of -5 means there is no wavelength info, so we return false
            // WARNING: The code may well trip up when 0 is a valid wavelength
            // TODO Address half-pixels lost if shutter is on edge of SCA
            if (lD1Left == -5.0) {
                return false;
            }

            // All four edges negative means neither detector bounds the spectrum, so the whole
            // grating/filter span counts as viable.
            if (lD1Left < 0 && lD1Right < 0 && wavelengths[2] < 0 && lD2Right < 0) {
                lViableWavelengths.add(Range.of(lGratingMinWave, lGratingMaxWave));
                continue;
            }

            // With grating limits 1.0 to 3.0 and detector 1 edges (-1, 1.5), this adds 1.0 to 1.5.
            // An edge of exactly 0, or two negative edges on one detector when the other has a
            // positive edge, adds nothing.
            if (lD1Left < 0 && lD1Right > 0)
                lViableWavelengths.add(Range.of(lGratingMinWave, lD1Right));
            else if (lD1Left > 0 && lD1Right > 0)
                lViableWavelengths.add(Range.of(lD1Left, lD1Right));
            else if (lD1Left > 0 && lD1Right < 0)
                lViableWavelengths.add(Range.of(lD1Left, lGratingMaxWave));

            // With detector 2 edges (1.6, -1), this adds 1.6 to 3.0, so neither added range spans
            // the 1.5 to 1.6 gap between detectors.
            if (lD2Left < 0 && lD2Right > 0)
                lViableWavelengths.add(Range.of(lGratingMinWave, lD2Right));
            else if (lD2Left > 0 && lD2Right > 0)
                lViableWavelengths.add(Range.of(lD2Left, lD2Right));
            else if (lD2Left > 0 && lD2Right < 0)
                lViableWavelengths.add(Range.of(lD2Left, lGratingMaxWave));
        }

        // The ranges from all selected grating/filters are checked together in this single test,
        // not per grating/filter.
        return lViableWavelengths.containsAll(iUserWavelengths);
    }

    /**
     * Gives the column names of the checked selectors in range order; with nothing checked the
     * list is empty.
     */
    private List<String> getSpecifiedRanges(List<CosiBooleanField> iRanges) {
        return iRanges.stream().filter(TinaCosiField::get).map(r-> WAVE_COlUMN_MAP.get(r.getName())).toList();
    }

    /**
     * With no box checked for the chosen kind, every shutter passes without any instrument lookup.
     */
    public boolean isShutterAvailableForWavelengthRanges(InstrumentModel.ShutterIndex iLoc, Request iSource, boolean iIsPrimary) {
        List<GratingFilter> lGratingFilters = fGratingFilterModel.getSelected();
        List<String> lSpecifiedRanges = getSpecifiedRanges(iIsPrimary ? fPrimaryRanges : fFillerRanges);
        if (lSpecifiedRanges.isEmpty())   {
            return true;
        }
        Set<Range> lWavelengthRanges = getWavelengthRanges(iSource, lSpecifiedRanges);
        return isAvailable(iLoc, lGratingFilters, lWavelengthRanges);
    }

    /**
     * A start of zero or below is treated as a blank range and skipped, e.g. startwave2 with start
     * 0 adds nothing; the end value is not checked.
     */
    private Set<Range> getWavelengthRanges(Source iSource, List<String> iSpecifiedRanges) {
        Set<Range> lWavelengthRanges = new HashSet<>();
        for (String lRange : iSpecifiedRanges) {
            Double lRangeStart = iSource.getWavelengthRangeStart(lRange);
            if (lRangeStart <= 0) {
                // ignore blank ranges
                continue;
            }
            Double lRangeEnd = iSource.getWavelengthRangeEnd(lRange);
            lWavelengthRanges.add(Range.of(lRangeStart, lRangeEnd));
        }
        return lWavelengthRanges;
    }

    /**
     * Compares against the full grating/filter spans in GFWAVES, which include no detector gaps,
     * so a range can pass here yet fail the shutter check.
     */
    public Boolean areWavelengthsCompatibleWithGratingFilters(Request iRequest, Boolean iPrimary) {
        List<String> lSpecifiedRanges = getSpecifiedRanges(iPrimary ? fPrimaryRanges : fFillerRanges);
        if (lSpecifiedRanges.isEmpty())   {
            return true;
        }
        Set<Range> lSelectedWavelengths = getWavelengthRanges(iRequest, lSpecifiedRanges);
        return  GFWAVES.containsAll(lSelectedWavelengths);
    }

  /**
   * Gives ten flags, primary 1 to 5 at indices 0 to 4 and filler 1 to 5 at indices 5 to 9; with
   * only Filler 2 checked, index 6 alone is true.
   */
  public WavelengthRangeSpecification getSpecification() {
      return new WavelengthRangeSpecification(Booleans.toArray(
          Stream.concat(fPrimaryRanges.stream(), fFillerRanges.stream())
              .map(TinaCosiField::get).toList()));
  }


  @Override
  public void updateOnNullContext() {
    // Without a context the whole model is locked.
    setEditable(false);
  }

  @Override
  public void updateFromContext(MptUIContext iContext) {
    // When the planner holds no specification the current checkbox values are kept, yet the model
    // is still made editable.
    WavelengthRangeSpecification lState = iContext.getPlannerState().getWavelengthRangeSpecification();
    if (lState != null) {
        fPrimaryRange1.set(lState.getPrimaryRange1());
        fPrimaryRange2.set(lState.getPrimaryRange2());
        fPrimaryRange3.set(lState.getPrimaryRange3());
        fPrimaryRange4.set(lState.getPrimaryRange4());
        fPrimaryRange5.set(lState.getPrimaryRange5());
        fFillerRange1.set(lState.getFillerRange1());
        fFillerRange2.set(lState.getFillerRange2());
        fFillerRange3.set(lState.getFillerRange3());
        fFillerRange4.set(lState.getFillerRange4());
        fFillerRange5.set(lState.getFillerRange5());
    }

    setEditable(true);
  }

  @CosiConstraint
    public void updateLegalWavelengthRanges() {
      // Every run unchecks and locks all ten selectors, so earlier choices are cleared whenever
      // this constraint runs; only the pairs for columns present in the data are unlocked again.
      fPrimaryRanges.forEach(r -> {
                  r.set(false);
                  r.setEditable(false);
              }
      );
      fFillerRanges.forEach(r -> {
                  r.set(false);
                  r.setEditable(false);
              }
      );

      // Columns match case-insensitively, so ["startwave1", "STARTWAVE3"] unlocks pairs 1 and 3;
      // any other column name unlocks nothing.
      for (String column : getWavelengthStartColumns()) {
          if (column.equalsIgnoreCase("startwave1"))    {
              fPrimaryRange1.setEditable(true);
              fFillerRange1.setEditable(true);
          } else if (column.equalsIgnoreCase("startwave2"))    {
              fPrimaryRange2.setEditable(true);
              fFillerRange2.setEditable(true);
          } else if (column.equalsIgnoreCase("startwave3"))    {
              fPrimaryRange3.setEditable(true);
              fFillerRange3.setEditable(true);
          } else if (column.equalsIgnoreCase("startwave4"))    {
              fPrimaryRange4.setEditable(true);
              fFillerRange4.setEditable(true);
          } else if (column.equalsIgnoreCase("startwave5"))    {
              fPrimaryRange5.setEditable(true);
              fFillerRange5.setEditable(true);
          }
      }

  }

  @CosiConstraint
  private void updateGratingFilterWavelengths() {
    List<GratingFilter> lGratingFilters = fGratingFilterModel.getSelected();

    // Rebuilt from scratch on each run so a deselected grating/filter leaves no span behind; with
    // no selection GFWAVES stays empty.
    GFWAVES.clear();

    for (GratingFilter lGF : lGratingFilters) {
        double lRangeStart = PRD.getGratingFilterMinWavelengh(lGF.toString());
      double lRangeEnd = PRD.getGratingFilterMaxWavelengh(lGF.toString());
      // Adds the full minimum-to-maximum span of the grating/filter, independent of any shutter
      // position.
      GFWAVES.add(Range.of(lRangeStart, lRangeEnd));
    }
  }
}
