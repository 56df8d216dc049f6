/*
 * Adapts a RomanPassPlan delegate to the RpcgVpVisit interface used by visit planning and
 * schedulability tools. The ID, pointing area, duration, reference coordinates and segments per
 * pass are kept in property-change fields, filled by the @CosiConstraint methods;
 * Cosi.completeInitialization in setDelegate sets that up. Diagnostics are split: keyed
 * diagnostics live in a local map, while notifications and queries go to the delegate. Link
 * collections, orient ranges and betweens come back as fresh empty collections, and the scheduling
 * windows and dates as null. Most methods that read the delegate return null, false or "" when no
 * delegate is set.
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
import edu.belsavel.roman.apt.model.RomanFixedTarget;
import edu.belsavel.roman.apt.model.RomanPassPlan;
import edu.belsavel.roman.apt.model.RomanProposalSpecification;
import edu.belsavel.roman.apt.model.RomanRegionTarget;
import edu.belsavel.roman.apt.model.RomanTarget;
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
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JPopupMenu;

/**
 * Acts as both the visit and its pass plan: getPassPlan returns this, and isPassPlan is always
 * true.
 */
public class RpcgPassPlanAdapter extends AbstractPropertyChangeTinaAdapter<RomanPassPlan> implements RpcgVpVisit {

    /**
     * Holds keyed diagnostics for this adapter. addDiagnostic, removeDiagnostic(Object) and
     * getDiagnosticKey read and write this map, not the delegate.
     */
    private final DiagnosableMapSupport fDiagnosticMap = new DiagnosableMapSupport("Rpcg Pass Plan Adapter");
    /**
     * Starts as true and changes only through setWindowsUpToDate.
     */
    private final CosiBoolean windowsUpToDate = CosiBoolean.make(true);

    // Data Members
    private final PCEField fID = newPceField("Pass Plan ID",null);
    /**
     * These fields are set by the constraint methods and read by getters that cast the stored
     * value. The stored types must match those casts: a List for the pointing area, Long for
     * duration, Coords for the reference point and Integer for segments.
     */
    private final PCEField fPointingAreaPoints = newPceField("Pointing area",null);
    /**
     * Starts at 0L rather than null, so the unboxing in getDuration cannot fail before setDuration
     * has run with a delegate.
     */
    private final PCEField fDuration = newPceField("Duration",0L);
    private final PCEField fReferenceCoords = newPceField("Reference Point", null);
    /**
     * Stays null for region-target pass plans, because setNumberOfSegmentsPerPass returns before
     * setting it.
     */
    private final PCEField fNumberOfSegmentsPerPass = newPceField("SegmentsPerPass", null);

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

    @Override
    public void diagnosticAdded(Object key, Diagnostic diag) {
        // Forwards the notification straight to the delegate pass plan.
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

    @Override
    public void removeDiagnostic(Object key, Diagnostic diag) {
        // Uses the RpcgVpVisit default implementation rather than the local diagnostic map.
        RpcgVpVisit.super.removeDiagnostic(key, diag);
    }

    @Override
    public void setDelegate(RomanPassPlan iDelegate) {
        // The delegate is stored first, then Cosi initialization runs, so the constraint methods
        // below can read it. Most of them return early on a null delegate.
        super.setDelegate(iDelegate);
        Cosi.completeInitialization(this, RpcgPassPlanAdapter.class);
    }

    @Override
    public Diagnosable getDiagnosable() {
        return getDelegate();
    }

    @Override
    public RpcgVpProposal getProposal() {
        if (getDelegate() == null ) return null;
        // Finds the proposal by adapting the delegate's TINA document through the adapter factory.
        return TinaAdapterFactory.adaptTo(getDelegate().getTinaDocument(), RpcgVpProposal.class);
    }

    @Override
    public RpcgVpVisit getPassPlan() {
        return this;
    }

    @Override
    public String getID() {
        return (String) fID.get();
    }

    @CosiConstraint
    private void setIDConstraint() {
        if (getDelegate() == null ) return;
        // For example, execution plan 2 with pass plan number 5 gives the ID "2::5".
        String lID = getDelegate().getExecutionPlanNumber() + "::" + getDelegate().getNumber();
        fID.set(lID);
    }

    @Override
    public int getSurveyStepNumber() {
        // A pass plan has no survey step or first pass, and it runs once. That is why 0, 0 and 1
        // are returned here.
        return 0;
    }

    @Override
    public int getFirstPassNumber() {
        return 0;
    }

    @Override
    public int getNumberOfRepeats() {
        return 1;
    }

    @Override
    public Boolean isNonInterruptiblePasses() {
        return false;
    }

    /**
     * Convenience routine that returns whether we are in a draft plan or an executable plan.
     */
    private boolean isInDraftPlan() {
        // No delegate, or a delegate with no plan provider, both count as a draft plan.
        if (getDelegate() == null) return true;
        final var lPlanProvider = getDelegate().getPlanProvider();
        return lPlanProvider.map(plan -> plan.isDraft()).orElse(true);
    }

    /**
     * Convenience routine. This tells us whether we have an automatically generated Execution Plan or a manually generated one.
     */
    private boolean doesProgramContainGeneratedExecutionPlan() {
        // With no delegate this is false, so getStName then leaves out the execution plan prefix.
        if (getDelegate() == null) return false;
        RomanProposalSpecification lPropSpec = getDelegate().getTinaDocument();
        return lPropSpec.containsGeneratedExecutionPlan();
    }

    @Override
    public List<? extends RpcgVpVisit.RpcgPointing> getPointingAreaPoints() {
        // Raw cast of the stored pointing-area value; it holds what getTotalPointingArea returned.
        return (List) fPointingAreaPoints.get();
    }

    @CosiConstraint(priority=30)
    private void setPointingAreaPoints() {
        // Copies the delegate's total pointing area into the field, with priority 30 like
        // setReferenceCoordinates.
        fPointingAreaPoints.set(getDelegate().getTotalPointingArea());
    }

    @Override
    public Integer getNumberOfSegmentsPerFixedTargetPass() {
        return (Integer) fNumberOfSegmentsPerPass.get();
    }

    @CosiConstraint
    private void setNumberOfSegmentsPerPass() {
        RomanPassPlan lPassPlan = getDelegate();
        // Region-target pass plans leave the field unchanged. Only other pass plans take the user
        // repeat segment count.
        if (lPassPlan == null || lPassPlan.isRegionTarget()) {
            return;
        }
        Integer lNumSegments = getDelegate().getUserRepeatSegments();
        fNumberOfSegmentsPerPass.set(lNumSegments);
    }

    @Override
    public String getTargetTypeString() {
        RomanPassPlan lPassPlan = getDelegate();
        return (lPassPlan != null) ? lPassPlan.getVpTargetTypeString() : null;
    }

    @Override
    public boolean isPassPlan() {
        return true;
    }

    @Override
    public Coords getReferenceCoordinates() {
        return (Coords) fReferenceCoords.get();
    }

    @CosiConstraint(priority = 30)
    private void setReferenceCoordinates() {
        fReferenceCoords.set(computeReferenceCoordinates());
    }

    @Override
    public Coords computeReferenceCoordinates() {
        RomanPassPlan lPassPlan = getDelegate();
        if (lPassPlan == null) {
            return null;
        }
        if (lPassPlan.isRegionTarget()) {
            return lPassPlan.getRegionTarget().getReferenceCoordinates();
        }
        if (lPassPlan.isFixedTarget()) {
            return lPassPlan.getFixedTarget().getCoordinates();
        }
        if (lPassPlan.isMultipleTarget() && !lPassPlan.getTargetsUsed().isEmpty()) {
            // This is a pass plan with multiple targets -- use the first target
            return ((RomanFixedTarget) lPassPlan.getTargetsUsed().getFirst()).getCoordinates();
        }
        return null;
    }


    @Override
    public Collection<RpcgVpLink> getVisitLinks() {
        // Each call returns a new empty set, so a caller that adds to it changes nothing here. The
        // other link getters and the list getters behave the same way.
        return new HashSet<RpcgVpLink>();
    }

    @Override
    public Collection<RpcgAfterLink> getVisitAfterLinks() {
        return new HashSet<RpcgAfterLink>();
    }

    @Override
    public Collection<RpcgOrientFromLink> getVisitOrientFromLinks() {
        return new HashSet<RpcgOrientFromLink>();
    }

    @Override
    public Collection<RpcgSameOrientLink> getVisitSameOrientLinks() {
        return new HashSet<RpcgSameOrientLink>();
    }

    @Override
    public Collection<RpcgTimeSeriesLink> getVisitTimeSeriesLinks() {
        return new HashSet<RpcgTimeSeriesLink>();
    }

    @Override
    public Collection<RpcgSequenceLink> getVisitSequenceLinks() {
        return new HashSet<RpcgSequenceLink>();
    }


    @Override
    public List<List<Object>> getBetweens() {
        return new ArrayList<List<Object>>();
    }

    @Override
    public long getDuration() {
        return (Long) fDuration.get();
    }


    @CosiConstraint
    private void setDuration() {
        if (getDelegate() == null) return;
        // Seconds are converted to milliseconds and rounded up. For example, 12.3456 s becomes
        // 12345.6 ms and is stored as 12346.
        fDuration.set((long) Math.ceil(1000.0 * getDelegate().getSegmentExecutionTimeSecs()));  // Need to do it this way in case it comes back fractions.
    }

    @Override
    public List<List<Object>> getOrientRanges() {
        return new ArrayList<List<Object>>();
    }

    /**
     * @return True if the pass plan uses any targets
     */
    @Override
    public boolean hasExternalTarget() {
        // False when there is no delegate, when getTargetsUsed returns null, or when the list is
        // empty.
        return Optional.ofNullable(getDelegate()).map(RomanPassPlan::getTargetsUsed).map(targetList -> !targetList.isEmpty()).orElse(false);
    }

    @Override
    public Boolean isBackgroundLimited() {
        return false;
    }


    @Override
    public Map<Integer, List<Coords>> getBncTargetCoords() {

        RomanPassPlan lPassPlan = getDelegate();
        // TreeMap keeps the segment numbers in ascending order for callers.
        Map<Integer, List<Coords>> lBncCoords = new TreeMap<>();  // BNC segments

        if (lPassPlan != null) {
            for (RomanTarget lTarget: lPassPlan.getTargetsUsed()) {
                if (lTarget instanceof RomanFixedTarget) {
                    // All fixed targets share segment 1. The first one creates a mutable
                    // ArrayList, because the list from Arrays.asList is fixed-size and the later
                    // adds need to grow it.
                    if (lBncCoords.isEmpty()) {
                        List<Coords> lCoordList = new ArrayList<Coords>(Arrays.asList(((RomanFixedTarget) lTarget).getCoordinates()));
                        lBncCoords.put(1, lCoordList);
                    } else {
                        lBncCoords.get(1).add(((RomanFixedTarget) lTarget).getCoordinates());
                    }
                } else if (lTarget instanceof RomanRegionTarget) {
                    // Each point of a region target gets its own segment, numbered from 1 upward.
                    // put replaces any list already stored under the same number. For example,
                    // points P and Q give {1:[P], 2:[Q]}.
                    List<Coords> lRegionTargetPointCoords = ((RomanRegionTarget) lTarget).getRegionTargetPoints().stream().map(rtp -> rtp.raDec()).toList();  // BNC segments
                    Integer lSegmentNumber = 1;
                    for (Coords lCoords: lRegionTargetPointCoords) {
                        lBncCoords.put(lSegmentNumber, new ArrayList<Coords>(Arrays.asList(lCoords)));
                        lSegmentNumber++;
                    }
                }
            }
        }

        return lBncCoords;
    }


    @Override
    @Nullable
    public Integer getRegionTargetId() {
        // Null when there is no delegate or when the delegate has no region target.
        final RomanRegionTarget lRegionTarget = Optional.ofNullable(getDelegate())
                .map(RomanPassPlan::getRegionTarget)
                .orElse(null);
        return (lRegionTarget == null)
                ? null
                : lRegionTarget.getNumber();
    }


    @Nullable
    public Double getRegionTargetPlannedAngle() {
        return null;
    }

    @Override
    public List<String> getOpticalElements() {
        if (getDelegate() != null) {
            // Maps each observation to its optical element's enum name and skips observations with
            // no element. toList returns an unmodifiable list; with no delegate the result is
            // null.
            return getDelegate().getObservations().stream().map(o -> o.getOpticalElement()).filter(Objects::nonNull).map(op -> op.name()).toList();
        }
        return null;
    }

    @Override
    public boolean doesPropertyAffectVp(String propertyName) {
        // Every property change is treated as relevant to visit planning.
        return true;
    }

    @Override
    public JdomBinding getToolData(String key) {
        if (getDelegate() == null) return null;
        // The tool data methods pass through to the delegate. Reads give null and writes do
        // nothing when there is no delegate.
        return getDelegate().getToolData(key);
    }

    @Override
    public ToolData getToolToolData() {
        if (getDelegate() == null) return null;
        return getDelegate().getToolToolData();
    }

    @Override
    public void putToolData(String key, JdomBinding value) {
        if (getDelegate() == null) return;
        getDelegate().putToolData(key, value);
    }

    @Override
    public void diagnosticChange(Diagnostic oldDiag, Diagnostic newDiag) {
        if (getDelegate() != null) {
            // The diagnostic methods from here on forward to the delegate. Without one they return
            // null or false, or do nothing.
            getDelegate().diagnosticChange(oldDiag, newDiag);
        }

    }

    @Override
    public List<Diagnostic> getDiagnostics() {
        if (getDelegate() == null) return null;
        return getDelegate().getDiagnostics();
    }

    @Override
    public boolean shouldDisplay(Diagnostic iDiagnostic) {
        if (getDelegate() == null) return false;
        return getDelegate().shouldDisplay(iDiagnostic);
    }

    @Override
    public Severity getMaximumDiagnosticSeverity() {
        if (getDelegate() == null) return null;
        return getDelegate().getMaximumDiagnosticSeverity();
    }

    @Override
    public String getNameForDiagnostic() {
        if (getDelegate() == null) return null;
        return getDelegate().getNameForDiagnostic();
    }

    @Override
    public boolean hasErrors() {
        if (getDelegate() == null) return false;
        return getDelegate().hasErrors();
    }

    @Override
    public Vector getComponentPcfs() {
        // The schedulability accessors from here down to getColorMapWindows always return null.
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

    @Override
    public String getStId() throws StDataUnavailableException {
        // The format is a D (draft) or E (executable) prefix, then the execution plan number
        // padded to two digits, "P", and the pass plan number padded to three. For example, a
        // draft plan 2 with pass plan 7 gives "D02P007".
        if (getDelegate() == null) return "";
        int lEPNum = getDelegate().getExecutionPlanNumber();
        int lPassPlanNum = getDelegate().getNumber();
        return String.format("%s%02dP%03d", isInDraftPlan() ? "D" : "E", lEPNum, lPassPlanNum);
    }

    @Override
    public String getStIdPropertyName() {
        return null;
    }

    @Override
    public String getStName() throws StDataUnavailableException {
        if (getDelegate() == null) return null;
        String lVpDisplayName = "";
        // The execution plan prefix is added only when the proposal contains a generated execution
        // plan. Otherwise the name is just the pass plan part.
        if (doesProgramContainGeneratedExecutionPlan()) {
            int lExecPlanNumber = getDelegate().getExecutionPlanNumber();
            // For example, draft execution plan 2 gives "Draft ExecPlan 2: ". An executable plan
            // gives "ExecPlan 2: ".
            lVpDisplayName = String.format("%sExecPlan %d: ", isInDraftPlan() ? "Draft " : "", lExecPlanNumber);
        }

        // %3d pads the number to width 3, so pass plan 5 gives "Pass Plan  5".
        lVpDisplayName += "Pass Plan" + String.format("%3d", getDelegate().getNumber());
        return lVpDisplayName;
    }

    @Override
    public String getStNamePropertyName() {
        return null;
    }

    @Override
    public Class getStPreferredVisitInterface() throws StDataUnavailableException {
        // Tells schedulability tools to treat this visit through RpcgVpVisit.
        return RpcgVpVisit.class;
    }

    @Override
    public String getStPreferredVisitInterfacePropertyName() {
        return null;
    }

    @Override
    public Vector getStVisitComments() {
        // A new empty Vector each call; comments and diagnostics are not collected here.
        return new Vector();
    }

    @Override
    public Vector getStVisitDiagnostics() {
        return new Vector();
    }

    @Override
    public Date getStartDate() {
        return null;
    }

    @Override
    public String toString() {
        // Uses the delegate's text, or null when there is no delegate.
        return (getDelegate()==null)?null:getDelegate().toString();
    }

    @Override
    public void setSchedulable(boolean isSchedulable) {
        if (getDelegate() != null) {
            // Forwarded only when a delegate is set; otherwise the flag is dropped.
            getDelegate().setSchedulable(isSchedulable);
        }
    }

    public void setSchedulableWindows(List<VpSchedulableWindow> iWindows) {
        if (getDelegate() != null) {
            // The window list is passed on unchanged to the delegate, and ignored if there is
            // none.
            getDelegate().setSchedulableWindows(iWindows);
        }
    }

    /**
     * The given value is ignored and nothing is stored.
     */
    public void setMaximumSchedulingWindowDuration(long iSeconds) {
        // Not implemented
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
        // Reads the CosiBoolean that setWindowsUpToDate writes.
        return windowsUpToDate.get();
    }

    public void setWindowsUpToDate(boolean upToDate) {
        windowsUpToDate.set(upToDate);
    }

    @Override
    public Collection<RpcgVpLink> getLinkedEdges() {
        // Any call throws UnsupportedOperationException.
        throw new UnsupportedOperationException("This method has not been implemented.");
    }
}
