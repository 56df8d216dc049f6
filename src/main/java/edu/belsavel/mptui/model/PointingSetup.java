/*
 * Holds a planner's pointing options: pointing mode, nodding and nod count, fixed dither offsets,
 * fixed pointings, and partial-completion thresholds for primaries and fillers. Each option is a
 * Cosi field, and the methods marked @CosiConstraint keep them consistent. They keep the nod count
 * legal for the slit setup, bound the minimum dither points, turn fixed dithers off outside grid
 * search, and flag fixed pointings that sprawl too far. getSpecification packs the current values
 * into a PointingSpecification. updateFromContext copies one back from the planner state and
 * rebuilds the offset and pointing tables from it.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.planner.specification.PointingSpecification;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.PlannerTabFormBuilder;
import edu.belsavel.mptui.view.PointingSetupFormBuilder;
import edu.belsavel.tina.adapter.TinaAdapterFactory;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.AbstractTinaCloner;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.Cloner;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.TinaDecField;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.TinaRaField;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.model.fields.CosiTinaField;
import edu.belsavel.tina.tools.TinaDocumentTreeNode;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.angle.AngleUnits;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jdom2.Element;

public class PointingSetup extends MptUIModelImpl {

  public static final String SHOULD_NOD = "Nod in slitlet";
  public static final String NUMBER_OF_NODS = "Number of Nods";
  public static final String FIXED_DITHERS = "Fixed Dithers";

  public static final String PARTIALLY_COMPLETED_PRIMARIES = "Partially Completed Primaries";
  public static final String MIN_PRIMARY_DITHER_POINTS = "Minimum Dither Points (Primaries)";
  public static final String PARTIALLY_COMPLETED_FILLERS = "Partially Completed Fillers";
  public static final String MIN_FILLER_DITHER_POINTS = "Minimum Dither Points (Fillers)";
  public static final String POINTING_MODE = "Pointing Mode";

  /**
   * Each constant carries a display string that toString returns, so the mode selection lists and
   * matches modes by that text.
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

  static {
    FormFactory.registerFormBuilder(PointingSetup.class, new PointingSetupFormBuilder());
    TinaAdapterFactory.registerTinaAdapter(PointingSetup.FixedPointingCloner.class, PointingSetup.FixedPointingTDE.class, new Class[]{Cloner.class});

    registerTreeRulesAdapters();
  }

  public static void registerTreeRulesAdapters() {
    TinaDocumentTreeNode.registerAdapter(PointingSetupTreeRules.class, PointingSetup.class);
  }

  private final SlitSetup fSlitSetup;

  private final CosiBooleanField fShouldNod = new CosiBooleanField(this, SHOULD_NOD, false);
  private final CosiBooleanField fFixedDithers = new CosiBooleanField(this, FIXED_DITHERS, false);
  private final CosiTinaField<Integer> fNumberOfNods;

  private final CosiBooleanField fPartiallyCompletedPrimaries = new CosiBooleanField(this, PARTIALLY_COMPLETED_PRIMARIES, false);
  /**
   * The 1..99 range only holds until cosiMinimumDitherPointsLimit first runs and replaces it.
   */
  private final CosiConstrainedInt fMinPrimaryDitherPoints = new CosiConstrainedInt(this, MIN_PRIMARY_DITHER_POINTS, false, 1, 99);
  private final CosiBooleanField fPartiallyCompletedFillers = new CosiBooleanField(this, PARTIALLY_COMPLETED_FILLERS, false);
  private final CosiConstrainedInt fMinFillerDitherPoints = new CosiConstrainedInt(this, MIN_FILLER_DITHER_POINTS, false, 1, 99);

  /**
   * A pointing mode is required, starts at GRID_SEARCH, and may be any of the three modes.
   */
  final CosiConstrainedSelection<PointingMode> fPointingMode = CosiConstrainedSelection.builder(this, POINTING_MODE, true)
      .setInitialValue(PointingMode.GRID_SEARCH)
      .setLegalValues(PointingMode.values())
      .build();

  /**
   * Each new user dither offset starts at 5 in dispersion and 0 spatially, going by the argument
   * order used in updateShutterTable.
   */
  public final CreationAction<ShutterOffsetTde> fDitherOffsetCreationAction = new CreationAction<ShutterOffsetTde>(ShutterOffsetTde.class, this, "New Dither Offset", null, "Creates a new Dither Offset.") {
    @Override
    public ShutterOffsetTde makeInstance() {
      return new ShutterOffsetTde(5, 0);
    }
  };

  private final CreationAction<FixedPointingTDE> fFixedPointingFactory = new CreationAction<FixedPointingTDE>(FixedPointingTDE.class, "New Fixed Pointing", null, "") {
    @Override
    public FixedPointingTDE makeInstance() {
      return new FixedPointingTDE();
    }
  };

  /**
   * Fixed pointings live as children of this container, not of PointingSetup itself, so they stay
   * apart from the ShutterOffsetTde children.
   */
  private final PlannerTabFormBuilder.IncludedElementContainer fFixedPointingContainer = new PlannerTabFormBuilder.IncludedElementContainer(fFixedPointingFactory);

  /**
   * fSlitSetup must be assigned before getDefaultNods runs, because the default comes from its nod
   * options. Cosi.completeInitialization has to come last, after every field is registered with
   * setProperties.
   */
  public PointingSetup(SlitSetup iSlitSetup) {
    add(fFixedPointingContainer, true);
    fSlitSetup = iSlitSetup;

    Integer lDefaultNumberNods = getDefaultNods();
    // buildAuto takes the slit setup's nodOptions as the source of legal values, so the choices
    // track the current slitlet.
    fNumberOfNods = CosiConstrainedSelection.builder(this, NUMBER_OF_NODS, false)
        .setInitialStringValue(lDefaultNumberNods.toString())
        .buildAuto(fSlitSetup::nodOptions);
    fNumberOfNods.set(lDefaultNumberNods);

    // The locked zero offset is added at construction, so the dither table starts with one entry.
    addDefaultDitherOffset();
    setProperties(
        fPointingMode, fShouldNod, fNumberOfNods, fFixedDithers,
        fPartiallyCompletedPrimaries, fMinPrimaryDitherPoints,
        fPartiallyCompletedFillers, fMinFillerDitherPoints);

    Cosi.completeInitialization(this, PointingSetup.class);
  }

  /**
   * Returns the largest nod option, for example 3 for options {1, 2, 3}, and returns 1 when there
   * are no options.
   */
  private Integer getDefaultNods() {
    return fSlitSetup.nodOptions().stream()
        .max(Integer::compare)
        .orElse(1);
  }

  public SlitSetup getSlitSetup() {
    return fSlitSetup;
  }

  /**
   * Includes the locked zero offset, in child order.
   */
  public List<InstrumentModel.ShutterOffset> getFixedDitherOffsets() {
    return getChildren(ShutterOffsetTde.class).stream()
        .map(ShutterOffsetTde::getShutterOffset)
        .collect(Collectors.toList());
  }

  public PointingMode getPointingMode() {
    return fPointingMode.get();
  }

  public boolean isFixedDitherAllowed() {
    return getPointingMode() == PointingMode.GRID_SEARCH;
  }

  public PlannerTabFormBuilder.IncludedElementContainer getFixedPointingContainer() {
    return fFixedPointingContainer;
  }

  public List<FixedPointingTDE> getFixedPointings() {
    return getFixedPointingContainer().getChildren(FixedPointingTDE.class);
  }

  public List<Coords> getFixedPointingsAsCoords() {
    return getFixedPointings().stream()
        .map(FixedPointingTDE::getAsCoords)
        .toList();
  }

  public boolean isFixedDither() {
    return fFixedDithers.get();
  }

  public boolean isMosFsMode() {
    return getPointingMode() == PointingMode.MOS_FS;
  }

  public boolean isFixedPointingMode() {
    return getPointingMode() == PointingMode.FIXED_POINTING;
  }

  public int getNumberOfFixedPointings() {
    return getFixedPointings().size();
  }

  public boolean isGridSearchMode() {
    return getPointingMode() == PointingMode.GRID_SEARCH;
  }

  /**
   * An unset count is reported as 0 instead of null.
   */
  public int numberOfNods() {
    return Optional.ofNullable(fNumberOfNods.get()).orElse(0);
  }

  public PointingSpecification.DitherType getDitherType() {
    return fFixedDithers.get() ? PointingSpecification.DitherType.FIXED : PointingSpecification.DitherType.NONE;
  }

  private PointingSpecification.PointingMode getPointingModeForSpec() {
    return switch (getPointingMode()) {
      case GRID_SEARCH ->
        PointingSpecification.PointingMode.GRID_SEARCH;
      case FIXED_POINTING ->
        PointingSpecification.PointingMode.FIXED_POINTING;
      case MOS_FS ->
        PointingSpecification.PointingMode.MOS_FS;
    };
  }

  public boolean isPartiallyCompletedPrimaries() {
    return fPartiallyCompletedPrimaries.get();
  }

  public boolean isPartiallyCompletedFillers() {
    return fPartiallyCompletedFillers.get();
  }

  /**
   * When nodding, the count is the chosen one or, if unset, the number of shutters in the
   * slitlet's first nod pattern. When not nodding, the largest nod option is sent anyway, together
   * with a false nod flag. For example, with options {1, 3} and no nodding, the specification gets
   * 3.
   */
  public PointingSpecification getSpecification() {
    PointingSpecification.DitherType ditherType = getDitherType();
    List<InstrumentModel.ShutterOffset> offsets = getFixedDitherOffsets();
    int lNods = fShouldNod.get()
        ? Optional.ofNullable(fNumberOfNods.get()).orElse(fSlitSetup.getSlitlet().getNodPattern(0).getShutters().size())
        : getDefaultNods();
    return new PointingSpecification(getPointingModeForSpec(),
        lNods,
        fShouldNod.get(),
        ditherType,
        offsets,
        getFixedPointingsAsCoords(),
        isPartiallyCompletedPrimaries(),
        fMinPrimaryDitherPoints.get(),
        isPartiallyCompletedFillers(),
        fMinFillerDitherPoints.get());
  }

  public boolean doesNod() {
    return fShouldNod.get();
  }

  @Override
  public void updateFromContext(MptUIContext iContext) {
    // Fixed dithers are made editable from the mode as it is now. updateDithersAllowedForMosFsMode
    // recomputes this once the mode is copied from the state below.
    fShouldNod.setEditable(true);
    fFixedDithers.setEditable(isFixedDitherAllowed());
    PointingSpecification state = iContext.getPlannerState().getPointingSpecification();
    if (state != null) {
      // The mode is set from the specification mode's string form, not by reversing
      // getPointingModeForSpec.
      fPointingMode.setValueFromString(state.getPointingMode().toString());
      fShouldNod.set(state.getShouldNod());
      fFixedDithers.set(state.getDitherType().equals(PointingSpecification.DitherType.FIXED));
      // A count of 0 in the state means none was stored, so the default nod count is used instead.
      fNumberOfNods.set(state.getNumberOfNods() == 0 ? getDefaultNods() : state.getNumberOfNods());
      updateShutterTable(state.getFixedDitherOffsets());
      updateFixedPointingsTable(state.getFixedPointings() == null ? List.of() : state.getFixedPointings());
      fPartiallyCompletedPrimaries.set(state.isPartiallyCompletedPrimaries());
      fMinPrimaryDitherPoints.set(state.getMinPrimaryDitherPoints());
      fPartiallyCompletedFillers.set(state.isPartiallyCompletedFillers());
      fMinFillerDitherPoints.set(state.getMinFillerDitherPoints());
    }
    setEditable(true);
  }

  @Override
  public void updateOnNullContext() {
    setEditable(false);
  }

  /**
   * The zero offset is locked so the user cannot move it.
   */
  private void addDefaultDitherOffset() {
    ShutterOffsetTde lShutterOffset = new ShutterOffsetTde(0, 0);
    lShutterOffset.setEditable(false);
    add(lShutterOffset, true);
  }

  /**
   * Replaces every offset with the given ones, then makes sure a zero offset exists. If none came
   * in, a locked one is appended at the end. Otherwise only the first zero offset found is locked,
   * and any further zeros stay editable.
   */
  private void updateShutterTable(List<? extends InstrumentModel.ShutterOffset> iShutterOffsets) {
    removeAll(ShutterOffsetTde.class);
    for (InstrumentModel.ShutterOffset lOffset : iShutterOffsets) {
      ShutterOffsetTde lDitherOffsetTDE = new ShutterOffsetTde(lOffset.getDispersionOffset(), lOffset.getSpatialOffset());
      add(lDitherOffsetTDE, true);
    }

    ShutterOffsetTde lZeroOffset = getChildren(ShutterOffsetTde.class).stream().filter(s -> s.getShutterOffset().isZero()).findFirst().orElse(null);
    if (lZeroOffset == null) {
      addDefaultDitherOffset();
    }
    else {
      lZeroOffset.setEditable(false);
    }
  }

  /**
   * Clears the container and builds one FixedPointingTDE per coordinate, in the given order.
   */
  private void updateFixedPointingsTable(List<Coords> iPointings) {
    getFixedPointingContainer().removeAll();
    for (Coords c : iPointings) {
      getFixedPointingContainer().add(FixedPointingTDE.fromCoords(c), true);
    }
  }

  /**
   * Nod count is required only while nodding. When the options or nodding change, a value that is
   * unset or not a legal option is reset to the largest legal option; setting the count itself does
   * not re-run this. It is editable only when nodding with more than one choice.
   */
  @CosiConstraint
  private void cosiNumberOfShutters() {
    Collection<Integer> iLegals = fSlitSetup.nodOptions();
    fNumberOfNods.setRequired(doesNod());
    Integer lNods = fNumberOfNods.getWithoutDependencies();
    if (lNods == null || !iLegals.contains(lNods)) {
      fNumberOfNods.setValue(iLegals.stream().max(Integer::compare).orElse(1));
    }
    fNumberOfNods.setEditable(doesNod() && iLegals.size() > 1);
  }

  @CosiConstraint
  private void cosiMinimumDitherPointsLimit() {
    Integer minDithers = getMinDithers();
    Integer maxDithers = getMaxDithers();
    fMinPrimaryDitherPoints.setRange(minDithers, maxDithers);
    fMinPrimaryDitherPoints.setEditable(isPartiallyCompletedPrimaries());
    if (!isPartiallyCompletedPrimaries()) {
      fMinPrimaryDitherPoints.set(null);
    }
    fMinFillerDitherPoints.setRange(minDithers, maxDithers);
    fMinFillerDitherPoints.setEditable(isPartiallyCompletedFillers());
    if (!isPartiallyCompletedFillers()) {
      fMinFillerDitherPoints.set(null);
    }
  }

  private Integer getMinDithers() {
    return (isFixedDither() || isFixedPointingMode()) ? 1 : null;
  }

  /**
   * Fixed dithers take precedence over fixed pointing mode. The offset count includes the locked
   * zero offset, so three user offsets give a range of 1..4. Zero pointings still give a maximum
   * of 1.
   */
  private Integer getMaxDithers() {
    if (isFixedDither()) {
      return Math.max(1, getChildren(ShutterOffsetTde.class).size());
    }
    if (isFixedPointingMode()) {
      return Math.max(1, getNumberOfFixedPointings());
    }
    return null;
  }

  @CosiConstraint
  private void updateDithersAllowedForMosFsMode() {
    if (!isFixedDitherAllowed()) {
      fFixedDithers.set(false);
    }
    fFixedDithers.setEditable(isFixedDitherAllowed());
  }

  /**
   * Compares every pair of fixed pointings (n pointings give n(n-1)/2 pairs) and stops at the
   * first pair more than 1.8 arcmin apart. A pointing with RA or Dec unset counts as Coords.ZERO.
   * Outside fixed pointing mode the diagnostic is cleared.
   */
  @CosiConstraint(priority = 20)
  private void limitPointingSprawl() {
    boolean lDiagNeeded = false;
    if (getPointingMode() == PointingMode.FIXED_POINTING && getFixedPointings() != null) {
      for (int i = 0; i < getFixedPointings().size() - 1 && !lDiagNeeded; ++i) {
        Coords lPointing = getFixedPointings().get(i).getAsCoords();
        for (int j = i + 1; j < getFixedPointings().size() && !lDiagNeeded; ++j) {
          lDiagNeeded = lPointing.distanceTo(getFixedPointings().get(j).getAsCoords()).isGreaterThan(Angle.arcmins(1.8));
        }
      }
    }
    // The diagnostic is attached to the fixed pointing container, not to this element. lDiagNeeded
    // decides whether it is present or removed.
    DiagnosticManager.ensureDiagnostic(
        this.fFixedPointingContainer,
        "MSA_FIXED_POINTING_SPRAWL",
        "",
        Diagnostic.ERROR, "Pointings too far apart",
        "No pair of pointings can be separated by more than 1.8 arcmin.",
        lDiagNeeded);
  }

  @CosiConstraint
  private void cosiClearPartiallyCompletedWhenSingleConfig() {
    // Counts as multi-config in two cases: grid search with fixed dithers and more than one
    // offset, or fixed pointing mode with more than one pointing. Because the zero offset is
    // counted, one user offset beside it is enough. Otherwise both partial-completion flags are
    // cleared and locked.
    boolean lIsMultiConfig = (isGridSearchMode() && isFixedDither() && getFixedDitherOffsets().size() > 1)
        || (isFixedPointingMode() && getNumberOfFixedPointings() > 1);
    fPartiallyCompletedPrimaries.setEditable(lIsMultiConfig);
    fPartiallyCompletedFillers.setEditable(lIsMultiConfig);
    if (!lIsMultiConfig) {
      fPartiallyCompletedFillers.set(null);
      fPartiallyCompletedPrimaries.set(null);
    }
  }

  /**
   * A single fixed pointing, with RA and Dec fields shown as one table row.
   */
  public static class FixedPointingTDE extends AbstractTinaDocumentElement {

    private final TinaRaField fRA = new TinaRaField(this, "RA", 5, true);
    private final TinaDecField fDec = new TinaDecField(this, "Dec", 3, true);

    public FixedPointingTDE() {
      setProperties(fRA, fDec);
      Cosi.completeInitialization(this, FixedPointingTDE.class);
    }

    /**
     * Copies angles by value in degrees. An unset RA or Dec in the source stays unset.
     */
    public FixedPointingTDE(FixedPointingTDE iOther) {
      setProperties(fRA, fDec);
      if (iOther.fRA.get() != null) {
        fRA.set(new Angle(iOther.fRA.get().inDegrees(), AngleUnits.DEGREES));
      }
      if (iOther.fDec.get() != null) {
        fDec.set(new Angle(iOther.fDec.get().inDegrees(), AngleUnits.DEGREES));
      }
      Cosi.completeInitialization(this, FixedPointingTDE.class);
    }

    /**
     * A pointing with RA or Dec unset yields Coords.ZERO instead of null, so the sprawl check and
     * getSpecification never receive null coordinates.
     */
    private Coords getAsCoords() {
      return (fRA.get() != null && fDec.get() != null) ? new Coords(fRA.get(), fDec.get()) : Coords.ZERO;
    }

    @Override
    public String getTypeName() {
      return "Fixed Position";
    }

    @Override
    public Element getDomElement() {
      // This element cannot be written out through getDomElement; any call throws.
      throw new UnsupportedOperationException();
    }

    /**
     * Builds a pointing from coordinates by converting both angles through degrees.
     */
    static FixedPointingTDE fromCoords(Coords iCoords) {
      FixedPointingTDE lFp = new FixedPointingTDE();
      lFp.fRA.set(Angle.degrees(iCoords.ra().inDegrees()));
      lFp.fDec.set(Angle.degrees(iCoords.dec().inDegrees()));
      return lFp;
    }

  }

  /**
   * Registered as the Cloner adapter for FixedPointingTDE; each copy goes through the copy
   * constructor.
   */
  public static class FixedPointingCloner extends AbstractTinaCloner<FixedPointingTDE> {

    @Override
    public FixedPointingTDE doClone(FixedPointingTDE iToClone) {
      return new FixedPointingTDE(iToClone);
    }

  }

}
