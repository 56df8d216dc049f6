/*
 * Adapts a RomanSurveyStep to the RpcgVpVisit visit-planner interface. Most visit properties live
 * in PCEField values that @CosiConstraint methods fill from the delegate step and its adapted pass
 * plan, and the matching getters only read and cast those stored values. setDelegate passes the
 * adapter to Cosi.completeInitialization once the delegate is in place. The link getters filter
 * the stored link set by concrete link type and adapt each match. Diagnostics, tool data and
 * schedulability setters are forwarded to the delegate when one exists, while many scheduling-tool
 * queries return fixed null, zero or empty results.
 */
package edu.belsavel.roman.apt.adapter;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiBoolean;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpSchedulableWindow;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgAfterLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgOrientFromLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgSameOrientLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgSequenceLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgTimeSeriesLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpProposal;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpVisit;
import edu.belsavel.roman.apt.model.RomanPassPlan;
import edu.belsavel.roman.apt.model.RomanPlanProvider;
import edu.belsavel.roman.apt.model.RomanProposalSpecification;
import edu.belsavel.roman.apt.model.RomanSurveyPlan;
import edu.belsavel.roman.apt.model.RomanSurveyStep;
import edu.belsavel.roman.apt.model.links.RomanAfterLink;
import edu.belsavel.roman.apt.model.links.RomanLink;
import edu.belsavel.roman.apt.model.links.RomanLinkContainer;
import edu.belsavel.roman.apt.model.links.RomanOrientFromLink;
import edu.belsavel.roman.apt.model.links.RomanSameOrientLink;
import edu.belsavel.roman.apt.model.links.RomanSequenceLink;
import edu.belsavel.roman.apt.model.links.RomanTimeSeriesLink;
import edu.belsavel.roman.apt.model.requirements.RomanNonInterruptibleRequirement;
import edu.belsavel.schedulability.model.StDataUnavailableException;
import edu.belsavel.schedulability.model.StDoubleSchedulingWindows;
import edu.belsavel.schedulability.model.StVisitGroup;
import edu.belsavel.tina.adapter.AbstractPropertyChangeTinaAdapter;
import edu.belsavel.tina.adapter.TinaAdapterFactory;
import edu.belsavel.tina.model.ToolData;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.diagnostics.Diagnosable;
import edu.belsavel.utilities.diagnostics.DiagnosableMapSupport;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticConstraintTextSource;
import edu.belsavel.utilities.diagnostics.Severity;
import edu.belsavel.utilities.jdombinding.JdomBinding;

import jakarta.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;

import javax.swing.JPopupMenu;

public class RpcgSurveyStepAdapter
    extends AbstractPropertyChangeTinaAdapter<RomanSurveyStep> implements RpcgVpVisit {

    /**
     * Starting value of fLinks, so the link getters stream over an empty collection until
     * updateLinksAndFirePropChange stores a real set.
     */
    public static final Collection<RomanLink> EMPTY_LINK_COLLECTION = new ArrayList<>();

    /**
     * Holds diagnostics added through addDiagnostic under the caller's key; getDiagnosticKey looks
     * a key up from its diagnostic in the same map.
     */
    private final DiagnosableMapSupport fDiagnosticMap = new DiagnosableMapSupport("Rpcg Survey Step Adapter");
    
    /**
     * Starts true and is read and written only through getWindowsUpToDate and setWindowsUpToDate;
     * no constraint in this class changes it.
     */
    private final CosiBoolean windowsUpToDate = CosiBoolean.make(true);

    /**
     * Each PCEField keeps its default (repeats 1, flags false, duration 0L, links empty, others
     * null) until its constraint method stores a value derived from the delegate.
     */
    private final PCEField fID = newPceField("ID", null);
    private final PCEField fPointingAreaPoints = newPceField("Pointing area", null);
    private final PCEField fNumberOfRepeats = newPceField("Repeat", 1);
    private final PCEField fNumberOfSegmentsPerPass = newPceField("Segments PerPass", null);
    private final PCEField fReferenceCoords = newPceField("Reference Point", null);
    private final PCEField fNonInterruptiblePasses = newPceField("NonInterruptible Passes", false);
    private final PCEField fBetweens = newPceField("Between", null);
    private final PCEField fOrientRanges = newPceField("Orient Ranges", null);
    private final PCEField fIsBackgroundLimited = newPceField("Background Limited", false);
    private final PCEField fDuration = newPceField("Duration", 0L);
    private final PCEField fLinks = newPceField("Links", EMPTY_LINK_COLLECTION);

    @Override
    public void setDelegate(RomanSurveyStep iDelegate) {
        // The delegate is set before Cosi.completeInitialization runs, so constraint methods that
        // call getDelegate find it.
        super.setDelegate(iDelegate);
        Cosi.completeInitialization(this, RpcgSurveyStepAdapter.class);
    }

    @Override
    public Diagnostic addDiagnostic(Object iKey, Diagnostic iDiagnostic) {
        return fDiagnosticMap.addDiagnostic(iKey, iDiagnostic);
    }

    @Override
    public void removeDiagnostic(Object iKey) {
        fDiagnosticMap.removeDiagnostic(iKey);
    }

    @Override
    public Object getDiagnosticKey(Diagnostic iFindMyKey) {
        return fDiagnosticMap.getKey(iFindMyKey);
    }

    /**
     * These two forwarders call the delegate without a null check, so they need a delegate to be
     * set.
     */
    @Override
    public void diagnosticAdded(Object key, Diagnostic diag) {
        getDelegate().diagnosticAdded(key, diag);
    }

    @Override
    public void diagnosticRemoved(Object key, Diagnostic diag) {
        getDelegate().diagnosticRemoved(key, diag);
    }

    @Override
    public String getDiagnosticSourceName() {
        return "PcgVisitAdapter";
    }

    @Override
    public DiagnosticConstraintTextSource getIdentifier() {
        return null;
    }

    public void removeDiagnostic(Object key, Diagnostic diag) {
        // Calls the RpcgVpVisit default for the two-argument form; the one-argument
        // removeDiagnostic above removes from fDiagnosticMap instead.
        RpcgVpVisit.super.removeDiagnostic(key, diag);
    }

    @Override
    public String getID() {
        return (String) fID.get();
    }
    @CosiConstraint
    private void setID() {
        if (getDelegate() == null) {
            return;
        }
        // The ID joins execution plan number and step number with a colon, e.g. plan 3 and step 12
        // give "3:12".
        String lID = getDelegate().getExecutionPlanNumber() + ":" + getDelegate().getNumber();
        fID.set(lID);
    }
    
    public int getSurveyStepNumber() {
        if (getDelegate() == null) {
            return 0;
        }
        
        return getDelegate().getNumber();
    }
    
    @Override
    public int getFirstPassNumber() {
        // Without a delegate the step and first pass numbers fall back to 0.
        if (getDelegate() == null) {
            return 0;
        }
        
        return getDelegate().getFirstPassNumber();
    }
    
    public int getNumberOfRepeats() {
        return (Integer) fNumberOfRepeats.get();
    }
    @CosiConstraint
    private void setNumberOfRepeats() {
        if (getDelegate() ==  null) {
            return;
        }
        int lRepeats = getDelegate().getRepeatCount();
        fNumberOfRepeats.set(lRepeats);
    }
    
    @Override
    public Boolean isNonInterruptiblePasses() {
        return (Boolean) fNonInterruptiblePasses.get();
    }
    
    /**
     * Marks the passes non-interruptible when the step carries a RomanNonInterruptibleRequirement,
     * or otherwise when its link container exists and holds at least one sequence link for this
     * step; with no container the result stays false.
     */
    @CosiConstraint
    private void setNonInterruptiblePasses() {
        if (getDelegate() == null) {
            return;
        }
        boolean isNonInt = getDelegate().getRequirementsContainer().hasRequirement(RomanNonInterruptibleRequirement.class);
        
        if (!isNonInt) {
            isNonInt = getDelegate().getLinkContainer().map(c -> !c.getSequenceLinksFor(getDelegate()).isEmpty()).orElse(false);
        }
        
        fNonInterruptiblePasses.set(isNonInt);
    
    }
    
    @Override
    public RpcgVpProposal getProposal() {
        
        if (getDelegate() == null) {
            return null;
        }
        
        // Adapts the step's proposal document, not the step itself, to RpcgVpProposal.
        return TinaAdapterFactory.adaptTo(getDelegate().getTinaDocument(), RpcgVpProposal.class);
    }

    /**
     * Returns null when there is no delegate or the delegate has no pass plan; several methods
     * below use this null as the sign that pass-plan data is not yet available.
     */
    @Override
    public RpcgVpVisit getPassPlan() {
        if (getDelegate() == null || getDelegate().getPassPlan() == null) {
            return null;
        }
        
        return TinaAdapterFactory.adaptTo(getDelegate().getPassPlan(), RpcgVpVisit.class);
    }

    @Override
    public Diagnosable getDiagnosable() {
        return getDelegate();
    }

    @Override
    public List<? extends RpcgPointing> getPointingAreaPoints() {
        return (List<? extends RpcgPointing>) fPointingAreaPoints.get();
    }
    /**
     * Priority 30, like the other pass-plan and link constraints here; when no pass plan exists
     * the previously stored points are kept.
     */
    @CosiConstraint(priority = 30)
    private void setPointingAreaPoints() {
        if (getPassPlan() == null) {
            return;
        }
        
        // The adapted pass plan is only the gate; the total pointing area is read from the
        // delegate's raw pass plan.
        fPointingAreaPoints.set(getDelegate().getPassPlan().getTotalPointingArea());
    }
   
    
    /**
     * A missing delegate or a missing plan provider counts as draft, which makes getStId use the
     * "D" prefix and getStName the "Draft " prefix.
     */
    private boolean isInDraftPlan() {
        if (getDelegate() == null) {
            return true;
        }
        Optional<RomanPlanProvider> lPlanProvider = getDelegate().getPlanProvider();
        if (lPlanProvider.isPresent()) {
            return lPlanProvider.get().isDraft();
        } else {
            return true;
        }
    }
    
    /**
     * False without a delegate; otherwise asks the step's proposal specification whether it holds
     * a generated execution plan, which decides whether getStName adds the plan prefix.
     */
    private boolean doesProgramContainGeneratedExecutionPlan() {
        if (getDelegate() == null) {
            return false;
        }
        
        RomanProposalSpecification lPropSpec = getDelegate().getTinaDocument();
        return lPropSpec.containsGeneratedExecutionPlan();
    }

    
    public Collection<RpcgVpLink> getVisitLinks() {
        // Adapts every stored link regardless of its type.
        return TinaAdapterFactory.adaptAll((Collection<RomanLink>) fLinks.get(), RpcgVpLink.class);
    }
    
    @Override
    public Collection<RpcgAfterLink> getVisitAfterLinks() {
        // Keeps only RomanAfterLink instances; with one after link and one sequence link stored,
        // this returns one adapted link, and the four getters below filter the same way for their
        // own link types.
        List<RomanLink> lAfterLinks = ((Collection<RomanLink>) fLinks.get()).stream().filter(l -> l instanceof RomanAfterLink).toList();
        return TinaAdapterFactory.adaptAll(lAfterLinks, RpcgAfterLink.class);
    }
    
    @Override
    public Collection<RpcgOrientFromLink> getVisitOrientFromLinks() {
        List<RomanLink> lOfLinks = ((Collection<RomanLink>) fLinks.get()).stream().filter(l -> l instanceof RomanOrientFromLink).toList();
        return TinaAdapterFactory.adaptAll(lOfLinks, RpcgOrientFromLink.class);
    }
    
    @Override
    public Collection<RpcgSameOrientLink> getVisitSameOrientLinks() {
        List<RomanLink> lSoLinks = ((Collection<RomanLink>) fLinks.get()).stream().filter(l -> l instanceof RomanSameOrientLink).toList();
        return TinaAdapterFactory.adaptAll(lSoLinks, RpcgSameOrientLink.class);
    }
    
    @Override
    public Collection<RpcgTimeSeriesLink> getVisitTimeSeriesLinks() {
        List<RomanLink> lTsLinks = ((Collection<RomanLink>) fLinks.get()).stream().filter(l -> l instanceof RomanTimeSeriesLink).toList();
        return TinaAdapterFactory.adaptAll(lTsLinks, RpcgTimeSeriesLink.class);
    }
    
    @Override
    public Collection<RpcgSequenceLink> getVisitSequenceLinks() {
        List<RomanLink> lSeqLinks = ((Collection<RomanLink>) fLinks.get()).stream().filter(l -> l instanceof RomanSequenceLink).toList();
        return TinaAdapterFactory.adaptAll(lSeqLinks, RpcgSequenceLink.class);
    }
    
    /**
     * Collects the links of the parent survey plan's link container whose survey steps include
     * this step; a missing delegate, parent or container leaves the stored links unchanged.
     */
    @CosiConstraint(priority = 30)
    private void updateLinksAndFirePropChange() {
        RomanSurveyStep lStep = getDelegate();
        if (lStep == null) {
            return;
        }
        
        RomanSurveyPlan lSurveyPlan = lStep.getParent();
        if (lSurveyPlan == null) {
            return;
        }
        
        RomanLinkContainer lLinkContainer = lSurveyPlan.getLinkContainer();
        if (lLinkContainer == null) {
            return;
        }
        
        // A HashSet holds each link once even if the container lists it twice.
        Set<RomanLink> lLinksOnThis = new HashSet<>();
        for (RomanLink lLink : lLinkContainer.getLinks()) {
            if (lLink.getSurveySteps().contains(lStep)) {
                lLinksOnThis.add(lLink);
            }
        }
        
        // The field is written only when the set differs; the first run always writes, because a
        // HashSet never equals the starting ArrayList, even when both are empty.
        if (!Objects.equals(lLinksOnThis, fLinks.get())) {
            fLinks.set(lLinksOnThis);
        } 
    }
    
    @Override
    public List<List<Object>> getBetweens() {
        return (List<List<Object>>) fBetweens.get();
    } 
    
    /**
     * Turns each date range of the step into an entry of step number, start and end, e.g. step 4
     * with one range gives [[4, start, end]]; only the first two dates of each range are read.
     */
    @CosiConstraint
    private void setBetweens() {
        List<List<Object>> lBetweenEntries = new ArrayList<>();
        RomanSurveyStep lStep = getDelegate();
        
        // Between
        for (List<Date> lDateRange : lStep.getBetweenDateRanges()) {
            Date lStart = lDateRange.get(0);
            Date lEnd = lDateRange.get(1);
            List<Object> lBetweenEntry = new ArrayList<>(Arrays.asList(lStep.getNumber(), lStart, lEnd));
            lBetweenEntries.add(lBetweenEntry);
        }
        fBetweens.set(lBetweenEntries);
    }
    
    @Override
    public List<List<Object>> getOrientRanges() {
        return (List<List<Object>>) fOrientRanges.get();
    }
    
    /**
     * Builds entries of step number, low and high angle, e.g. step 5 with range [10.0, 20.0] gives
     * [[5, 10.0, 20.0]].
     */
    @CosiConstraint
    private void setOrientRanges() {
        List<List<Object>> lOrientRangeEntries = new ArrayList<>();
        RomanSurveyStep lStep = getDelegate();
        Integer lStepNumber = lStep.getNumber();
        // Orient Ranges
        try {
            for (List<Double> lOrientRange : lStep.getOrientRanges()) {
                Double lLow = lOrientRange.get(0);
                Double lHigh = lOrientRange.get(1);
                List<Object> lOrientRangeEntry = new ArrayList<>(Arrays.asList(lStepNumber, lLow, lHigh));
                lOrientRangeEntries.add(lOrientRangeEntry);
            }
        } catch (NullPointerException e) {
            // Orient ranges not available yet - carry on
        }
        fOrientRanges.set(lOrientRangeEntries);
    }
    
    @Override
    public Boolean isBackgroundLimited() {
        return (Boolean) fIsBackgroundLimited.get();
    }
    
    @CosiConstraint
    private void setBackgroundLimited() {
        RomanSurveyStep lStep = getDelegate();
        fIsBackgroundLimited.set(lStep.isBackgroundLimited());
    }

    @Override
    public Map<Integer, List<Coords>> getBncTargetCoords() {
        // These pass-plan queries return null when the step has no pass plan and otherwise forward
        // to the adapted pass plan.
        if (getPassPlan() == null) {
            return null;
        }
        return getPassPlan().getBncTargetCoords();
    }

    @Override
    @Nullable
    public Integer getRegionTargetId() {
        if (getPassPlan() == null) {
            return null;
        }
        return getPassPlan().getRegionTargetId();
    }

    @Override
    @Nullable
    public Double getRegionTargetPlannedAngle() {
        RomanSurveyStep lStep = getDelegate();
        
        if (lStep == null) {
            return null;
        }
        
        // A planned angle is returned only when an assigned region V3PA exists; otherwise the
        // result is null.
        if (lStep.getAssignedRegionV3pa() != null) {
            return lStep.getPlannedRegionV3pa();
        }
        
        return null;
    }

    @Override
    public List<String> getOpticalElements() {
        if (getPassPlan() == null) {
            return null;
        }
        
        return getPassPlan().getOpticalElements();
    }
    
    @Override
    public long getDuration() {
        return (Long) fDuration.get();
    }
    
    @CosiConstraint
    private void setDuration() {
        // Leaves the duration at its last value, starting at 0, when there is no delegate or pass
        // plan.
        if (getDelegate() == null || getDelegate().getPassPlan() == null) {
            return;
        }
        // Converts the segment execution time from seconds to milliseconds and rounds up, e.g.
        // 2.0004 s gives 2000.4 and then 2001 ms.
        fDuration.set((long)Math.ceil(((getDelegate().getPassPlan().getSegmentExecutionTimeSecs() * 1000.0))));
    }

    @Override
    public boolean hasExternalTarget() {
        // False when the step has no pass plan.
        return Optional.ofNullable(getPassPlan()).map(RpcgVpVisit::hasExternalTarget).orElse(false);
    }
    
    public String getTargetTypeString() {
        // Reads the delegate's pass plan directly, so a delegate must be set; null when the step
        // has no pass plan.
        RomanPassPlan lPassPlan = getDelegate().getPassPlan();
        return lPassPlan != null ? lPassPlan.getVpTargetTypeString() : null;
    }

    @Override
    public boolean isPassPlan() {
        return false;
    }

    @Override
    public Coords getReferenceCoordinates() {
        return (Coords) fReferenceCoords.get();
    }
    /**
     * The reference point comes from the pass plan adapter's computeReferenceCoordinates, not from
     * this class's own version below.
     */
    @CosiConstraint(priority = 30)
    private void setReferenceCoordinates() {
        if (getPassPlan() == null) {
            return;
        }
        fReferenceCoords.set(getPassPlan().computeReferenceCoordinates());
    }

    @Override
    public Coords computeReferenceCoordinates() {
        // With assertions enabled every call fails with AssertionError; otherwise it returns null.
        assert(false);
        return null;
    }

    @Override
    public Integer getNumberOfSegmentsPerFixedTargetPass() {
        return (Integer) fNumberOfSegmentsPerPass.get();
    }
    /**
     * Casts the adapted pass plan to RpcgPassPlanAdapter, so any other RpcgVpVisit returned by
     * adaptTo would throw ClassCastException; with no pass plan the stored count stays unchanged.
     */
    @CosiConstraint
    private void setNumberOfSegmentsPerPass() {
        RpcgPassPlanAdapter lPassPlanAdapter = (RpcgPassPlanAdapter)getPassPlan();
        if (lPassPlanAdapter != null) {
            fNumberOfSegmentsPerPass.set(lPassPlanAdapter.getNumberOfSegmentsPerFixedTargetPass());
        }
    }
    

    public boolean doesPropertyAffectVp(String propertyName) {
        return true; // Every property is treated as affecting the visit planner
    }

    /**
     * Tool data reads return null and writes are ignored when there is no delegate.
     */
    @Override
    public JdomBinding getToolData(String key) {
        if (getDelegate() == null) {
            return null;
        }
        
        return getDelegate().getToolData(key);
    }

    @Override
    public ToolData getToolToolData() {
        if (getDelegate() == null) {
            return null;
        }
        return getDelegate().getToolToolData();
    }

    @Override
    public void putToolData(String key, JdomBinding value) {
        if (getDelegate() == null) {
            return;
        }
        getDelegate().putToolData(key, value);
    }

    @Override
    public void diagnosticChange(Diagnostic oldDiag, Diagnostic newDiag) {
        // The diagnostic queries below forward to the delegate and give null, false or nothing
        // when none is set, not the contents of fDiagnosticMap.
        if (getDelegate() != null) {
            getDelegate().diagnosticChange(oldDiag, newDiag);
        }
    }

    @Override
    public List<Diagnostic> getDiagnostics() {
        if (getDelegate() == null) {
            return null;
        }
        return getDelegate().getDiagnostics();
    }

    @Override
    public boolean shouldDisplay(Diagnostic iDiagnostic) {
        if (getDelegate() == null) {
            return false;
        }
        return getDelegate().shouldDisplay(iDiagnostic);
    }

    @Override
    public Severity getMaximumDiagnosticSeverity() {
        if (getDelegate() == null) {
            return null;
        }
        return getDelegate().getMaximumDiagnosticSeverity();
    }

    @Override
    public String getNameForDiagnostic() {
        if (getDelegate() == null) {
            return null;
        }
        return getDelegate().getNameForDiagnostic();
    }

    @Override
    public boolean hasErrors() {
        if (getDelegate() == null) {
            return false;
        }
        return getDelegate().hasErrors();
    }

    /**
     * The scheduling-tool queries from here on return fixed null results: this adapter supplies no
     * component list, visit group, dates, windows or popup menu.
     */
    @Override
    public Vector getComponentPcfs() {
        return null;
    }
    
    @Override
    public StVisitGroup getVisitGroup() {
        return null;
    }
    
    @Override
     public Date getEndDate() {
         return null;
     }

    @Override
    public StDoubleSchedulingWindows getSpacecraftWindows() {
        return null;
    }

    @Override
    public StDoubleSchedulingWindows getPlanWindows() {
        return null;
    }
    
    @Override
    public JPopupMenu getPopup() {
        return null;
    }
    
    @Override
    public StDoubleSchedulingWindows getPropagatedPlanWindows() {
        return null;
    }
    
    @Override
    public StDoubleSchedulingWindows getColorMapWindows() {
        return null;
    }
    
    /**
     * Builds the scheduling ID as draft flag, two-digit plan number, "S" and three-digit step
     * number, e.g. a draft plan 3 with step 12 gives "D03S012"; wider numbers are not cut, and
     * there is an empty string without a delegate.
     */
    @Override
    public String getStId() throws StDataUnavailableException {
        if (getDelegate() == null) {
            return "";
        }
        
        int lEPNum  = getDelegate().getExecutionPlanNumber();
        int lSurveyStepNum = getDelegate().getNumber();

        String lStId = String.format("%s%02dS%03d",isInDraftPlan()?"D":"E", lEPNum, lSurveyStepNum);
        
        return lStId;
    }
    
    @Override
    public String getStIdPropertyName() {
        return null;
    }
    
    /**
     * Adds the execution plan prefix only when the program holds a generated execution plan, e.g.
     * "Draft ExecPlan 3: Survey Step 12"; %3d pads the step number, so step 5 gives "Survey Step
     * 5".
     */
    @Override
    public String getStName() throws StDataUnavailableException {
        if (getDelegate() == null) {
            return null;
        }
        int lExecPlanNumber = getDelegate().getExecutionPlanNumber();
        
        String lVpDisplayName = "";
        if (doesProgramContainGeneratedExecutionPlan()) {
            lVpDisplayName += (isInDraftPlan() ? "Draft " : "") + "ExecPlan " + lExecPlanNumber + ": ";
        }
        lVpDisplayName += "Survey Step" + String.format ("%3d", getDelegate().getNumber());
        return lVpDisplayName;
    }
    
    @Override
    public String getStNamePropertyName() {
        return null;
    }
    
    @Override
    public Class getStPreferredVisitInterface() throws StDataUnavailableException {
        return RpcgVpVisit.class;
    }
    
    @Override
    public String getStPreferredVisitInterfacePropertyName() {
        return null;
    }
    
    /**
     * Each call returns a new empty Vector.
     */
    @Override
    public Vector getStVisitComments() {
        return new Vector<>();
    }
    
    @Override
    public Vector getStVisitDiagnostics() {
        return new Vector<>();
    }
    
    @Override
    public Date getStartDate() {
        return null;
    }

    @Override
    public String toString() {
        if (getDelegate() == null) {
            return null;
        }
        return getDelegate().toString();
    }

    @Override
    public void setSchedulable(boolean isSchedulable) {
        if (getDelegate() != null) {
            getDelegate().setSchedulable(isSchedulable);
        }
    }

    @Override
    public void setSchedulableWindows(List<VpSchedulableWindow> iWindows) {
        if (getDelegate() != null) {
            getDelegate().setSchedulableWindows(iWindows);
        }
    }

    @Override
    public void setMaximumSchedulingWindowDuration(long iSeconds) {
        
    }

    @Override
    public int getMaximumLinkSetSize() {
        return 0;
    }

    @Override
    public int getIntNumber() {
        return 0;
    }

    @Override
    public boolean isUnschedulabilityExplained() {
        return false;
    }

    public boolean getWindowsUpToDate() {
        return windowsUpToDate.get();
    }

    public void setWindowsUpToDate(boolean upToDate) {
        windowsUpToDate.set(upToDate);
    }
    
    /**
     * Every call throws UnsupportedOperationException.
     */
    @Override
    public Collection<RpcgVpLink> getLinkedEdges() {
        throw new UnsupportedOperationException("This method has not been implemented.");
    }

    

}
