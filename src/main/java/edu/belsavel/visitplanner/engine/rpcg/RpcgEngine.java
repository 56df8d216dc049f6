/*
 * Works out when planner visits can be scheduled by sending them to a remote RPCG server and
 * turning its answer into the schedulability data model. computeVisitSchedulingWindows settles the
 * date range and calls getStSchedulabilityVisitResults, which calls computeWindows to build visit,
 * pass-plan and link lists from the first visit's proposal and send them through
 * RpcgNetworkClient. Each returned visit result is matched to its input visit by ID and rebuilt as
 * a tree: pass nodes hold aggregate and segment nodes, and segment nodes hold one node per
 * constraint. A node's totals come from the server's "total" windows when present, or else
 * buildMinTimeline computes them as the minimum over the node's children. Server diagnostics and
 * roll-range report data are attached to each visit, and the server version is cached in a field
 * until resetVersion clears it.
 */
package edu.belsavel.visitplanner.engine.rpcg;

import com.google.common.collect.Lists;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpDates;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpVisit;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpProposal;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpVisit;
import edu.belsavel.pcg.roman.RpcgException;
import edu.belsavel.pcg.roman.RpcgNetworkClient;
import edu.belsavel.pcg.roman.model.PCGAbsoluteWindow;
import edu.belsavel.pcg.roman.model.PCGDiagnostic;
import edu.belsavel.pcg.roman.model.PCGLinkList;
import edu.belsavel.pcg.roman.model.PCGParameters;
import edu.belsavel.pcg.roman.model.PCGPassPlan;
import edu.belsavel.pcg.roman.model.PCGPassPlanList;
import edu.belsavel.pcg.roman.model.PCGResult;
import edu.belsavel.pcg.roman.model.PCGShortAngleRange;
import edu.belsavel.pcg.roman.model.PCGShortAngleRangeList;
import edu.belsavel.pcg.roman.model.PCGTime;
import edu.belsavel.pcg.roman.model.PCGVisit;
import edu.belsavel.pcg.roman.model.PCGVisitList;
import edu.belsavel.pcg.roman.model.PCGVisitResult;
import edu.belsavel.pcg.roman.model.PCGWindow;
import edu.belsavel.roman.RPCG;
import edu.belsavel.roman.RpcgFactory;
import edu.belsavel.schedulability.model.StAngleRange;
import edu.belsavel.schedulability.model.StConstraintDescription;
import edu.belsavel.schedulability.model.StConstraintSchedulingWindows;
import edu.belsavel.schedulability.model.StDoubleConstraintSchedulingWindows;
import edu.belsavel.schedulability.model.StDoubleSchedulingWindow;
import edu.belsavel.schedulability.model.StDoubleSchedulingWindows;
import edu.belsavel.schedulability.model.StDoubleVisitSchedulingWindows;
import edu.belsavel.schedulability.model.StModelException;
import edu.belsavel.schedulability.model.StSchedulabilityAncillaryData;
import edu.belsavel.schedulability.model.StSchedulabilityRollReportData;
import edu.belsavel.schedulability.model.StSchedulabilityVisitResults;
import edu.belsavel.schedulability.model.StSchedulingWindow;
import edu.belsavel.schedulability.model.StVisit;
import edu.belsavel.schedulability.model.StVisitSchedulingWindows;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.controller.Statusable;
import edu.belsavel.tina.controller.TinaController;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.utilities.Dates;
import edu.belsavel.utilities.ExceptionStack;
import edu.belsavel.utilities.ExitStatus;
import edu.belsavel.utilities.StringUtils;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.Severity;
import edu.belsavel.utilities.propertyregistration.ObjectProperty;
import edu.belsavel.utilities.propertyregistration.PropertyRegistrar;
import edu.belsavel.utilities.propertyregistration.PropertyRegistrarAdapter;
import edu.belsavel.utilities.propertyregistration.RegisteredPropertyListener;
import edu.belsavel.visitplanner.VpVisitsDataManager;
import edu.belsavel.visitplanner.engine.DefaultVpEngine;
import edu.belsavel.visitplanner.model.StSchedulabilityProposalResults;
import edu.belsavel.visitplanner.model.StSchedulabilityResults;

import gov.nasa.gsfc.util.MessageLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.logging.Level;

/**
 * Fixes the inherited engine's visit type to RpcgVpVisit, so the visit lists passed to the
 * overridden methods hold that type.
 */
public class RpcgEngine extends DefaultVpEngine<RpcgVpVisit> {

    /**
     * Text looked for in the names of top-level windows by hasUnschedulableSegments; the match
     * uses contains, so any name holding this text counts.
     */
    private static final String SEGMENT_TOTAL_SCHEDULABILITY_TYPE = "SCHEDULABILITY";

    /**
     * The only key of fReportLabelsMap; createReports makes one roll report for every window in
     * the tree whose name contains this text.
     */
    private static final String OFF_NORMAL_WINDOWS_TYPE = "V3PA Range";

    // Window types that hold the combined schedulability of a segment, pass or step
    private static final String SEGMENT_TOTAL_TYPE = "segment-total";
    /**
     * A server window of this type replaces the computed minimum as the pass node's own windows.
     */
    private static final String PASS_TOTAL_TYPE = "pass-total";
    /**
     * Server windows of this type go straight into the visit-level windows and are skipped when
     * segments and aggregates are built.
     */
    private static final String STEP_TOTAL_TYPE = "step-total";

    /**
     * HTML so the error dialog shows the first line in bold; used when the version query fails or
     * the server can't be reached during a schedulability request.
     */
    private static final String UNABLE_TO_CONTACT_PCG_MESSAGE = "<html><b>Unable to contact the Proposal Constraint Generator.</b><br/><br/>The server could be down but please check your connection.<br/>If this error persists, please restart APT.</html>";

    /**
     * Formats the requested date range as day, abbreviated month and four-digit year for the date
     * text of each roll report.
     */
    private final SimpleDateFormat fDateFormat = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Source of the link sets that getLinkSets converts into lists.
     */
    private final RpcgLinkSetMaker fLinkSetMaker;
    /**
     * Static, so one registrar is shared by every engine instance; visits are registered here as
     * their own property key when a listener is added.
     */
    private static final PropertyRegistrar VISIT_LISTENER = new PropertyRegistrarAdapter();

    /**
     * Maps a window type to its report labels; insertion order is kept, and createReports uses
     * only the first label of each list.
     */
    private final Map<String, List<String>> fReportLabelsMap;

    /**
     * Cached server version; null or empty both mean it must be fetched again on the next
     * getVersion call.
     */
    private String fRpcgVersion;

    static {
        // Find current APT version for RpcgClient's app version
        // NOTE: This is a static initializer so that it runs before any call to RpcgNetworkClient from this class.
        String lAppVersion = "0.0";
        // With no controller, or a controller that yields no short version, the version sent to
        // the client stays "0.0".
        if (AbstractTinaController.getController() != null) {
            final TinaController lTinaController = AbstractTinaController.getController();
            // map turns a null short version into an empty Optional, so orElse still supplies
            // "0.0".
            lAppVersion = Optional.ofNullable(lTinaController).map(c -> c.getApplicationShortVersion())
                    .orElse("0.0");
        }
        // Runs once at class load, so the version is set before any instance of this engine can
        // reach the network client.
        RpcgNetworkClient.setAptVersion(lAppVersion);
    }

    /**
     * Constructs an RpcgEngine
     */
    public RpcgEngine() {
        super();
        // Insertion-ordered so the reports come out in the order types are added here.
        fReportLabelsMap = new LinkedHashMap<>();
        fLinkSetMaker = new RpcgLinkSetMaker();
        // The first label is used as the report label by createReports; the second is held but not
        // read in this class.
        fReportLabelsMap.put(OFF_NORMAL_WINDOWS_TYPE, new ArrayList<>(Arrays.asList("Sun Roll Analysis", "Sun Roll constraint")));
        // Empty means not yet fetched, which getVersion treats the same as the null set by
        // resetVersion.
        fRpcgVersion = "";
    }

    @Override
    public String getVersion(StVisit iVisit) {
        // The server is asked only while nothing is cached; once a version is stored, later calls
        // return it without network traffic.
        if (StringUtils.isNullOrEmpty(fRpcgVersion)) {
            try {
                // On failure the field keeps its empty or null value, so this call returns that
                // value and the next call tries the server again.
                fRpcgVersion = RpcgNetworkClient.getVersion();
                MessageLogger.getInstance().write(Level.FINE, this, "RPCG Version: " + fRpcgVersion);
            } catch (RpcgException ex) {
                // The true flag asks the logger to show the error to the user, not only record it.
                MessageLogger.getInstance().writeError(this, UNABLE_TO_CONTACT_PCG_MESSAGE, true, ex);
            }


        }
        return fRpcgVersion;
    }

    // Clears the cached version so the next getVersion call asks the server again
    @Override
    public void resetVersion() {
        fRpcgVersion = null;
    }

    /**
     * Fills in missing dates, asks the server only when RPCG is enabled, and wraps all visit
     * results in a single proposal result with index 0, whether or not the server call worked.
     */
    @Override
    public StSchedulabilityResults computeVisitSchedulingWindows(List<RpcgVpVisit> iVisits, Date iStartDate, Date iEndDate, boolean iExpandOnly, boolean iReadOnly, boolean iSearchPath) {
        Diagnostic[] lDiagnostics = null;

        // A null start falls back to the overridden planner start, or else to the earliest start
        // among the visits and the first visit's proposal.
        iStartDate = (iStartDate == null) ? getStartDate(iVisits) : iStartDate;
        iEndDate = (iEndDate == null) ? getEndDate(iVisits) : iEndDate;

        // Defaults
        lDiagnostics = new Diagnostic[0];
        // Empty defaults so a disabled server or a thrown exception still yields a well-formed
        // result.
        StSchedulabilityVisitResults[] lVisitResults = new StSchedulabilityVisitResults[0];

        String lFatalErrorMessage = "";
        // Compared below with the number of results to tell whether any visit is missing its data.
        long lNumVisitsToGetData = iVisits.size();
        try {
            if (RPCG.isEnabled()) {
                lVisitResults = getStSchedulabilityVisitResults(iVisits, iStartDate, iEndDate);
            }
        } catch (Exception ex) {
            // The full stack trace becomes the detail text of the fatal diagnostic; with no
            // exception the detail stays empty.
            lFatalErrorMessage = ExceptionStack.getStackTrace(ex);
        }

        // Only report this fatal error if we couldn't get data for at least one visit
        if (lVisitResults.length < lNumVisitsToGetData) {
            // For example 3 visits and 2 results gives this error; it also fires when RPCG is
            // disabled and the list isn't empty, because the results stay at length 0.
            lDiagnostics = new Diagnostic[]{new Diagnostic(this, this, Diagnostic.ERROR, "Fatal error encountered while computing schedulabilty!", lFatalErrorMessage)};
            // Records exit status 100 for the process alongside the user-facing diagnostic.
            ExitStatus.put(100);
        }

        // The same diagnostics array is used at the proposal level and at the top level, and the
        // source label is "PCG".
        return new StSchedulabilityResults("PCG", iStartDate, iEndDate, new StSchedulabilityProposalResults[]{new StSchedulabilityProposalResults(0, lVisitResults, lDiagnostics, new StSchedulabilityAncillaryData[0])}, lDiagnostics, new StSchedulabilityAncillaryData[0]);
    }

    /**
     * An overridden start wins outright; otherwise each visit's start is folded through
     * Dates.earliest, and the result is then compared with the first visit's proposal scheduling
     * start.
     */
    private Date getStartDate(List<RpcgVpVisit> iVisits) {
        if (VpDates.START.getOverriddenDate() != null) {
            return VpDates.START.getOverriddenDate();
        }
        Date earliest = null;
        for (RpcgVpVisit lVisit : iVisits) {
            earliest = Dates.earliest(earliest, getStartDate(lVisit));
        }

        // Needs at least one visit and a non-null proposal on the first one, or get(0) or
        // getProposal fails.
        return Dates.earliest(iVisits.get(0).getProposal().getSchedulingStart(), earliest);
    }

    /**
     * Mirrors getStartDate: an overridden end wins, otherwise the latest of the visit ends and the
     * first visit's proposal scheduling end.
     */
    private Date getEndDate(List<RpcgVpVisit> iVisits) {
        if (VpDates.END.getOverriddenDate() != null) {
            return VpDates.END.getOverriddenDate();
        }
        Date latest = null;
        for (RpcgVpVisit lVisit : iVisits) {
            latest = Dates.latest(latest, getEndDate(lVisit));
        }

        // Needs at least one visit and a proposal on the first one.
        return Dates.latest(iVisits.get(0).getProposal().getSchedulingEnd(), latest);
    }

    public static Date getStartDate(RpcgVpVisit iVisit) {
        return null;
    }

    public static Date getEndDate(RpcgVpVisit iVisit) {
        return null;
    }

    @Override
    public List<List<VpVisit>> getLinkSets(List iVisits) {
            // The raw list is handed to the link-set maker, which groups the visits into sets.
            List<Set<RpcgVpVisit>> lLinkSets = fLinkSetMaker.getLinkSets(iVisits);

        List<List<VpVisit>>lResult = Lists.newArrayList();
        // Each set becomes its own list; the order inside a list follows the set's iteration
        // order.
        for(Set<RpcgVpVisit> lLinkSet : lLinkSets) {
            List<VpVisit>lLS = Lists.newArrayList();
            lLS.addAll(lLinkSet);
            lResult.add(lLS);
        }
        return lResult;
    }

    @Override
    public void addVisitListener(RegisteredPropertyListener iListener, StVisit iVisit) {
        // Registers the visit under itself as the key and then adds the listener under that same
        // key; each call registers again before adding.
        VISIT_LISTENER.register(new ObjectProperty[]{new ObjectProperty(iVisit)}, iVisit);
        VISIT_LISTENER.addRegisteredPropertyListener(iListener, iVisit);
    }

    @Override
    public void removeVisitListener(RegisteredPropertyListener iListener, StVisit iVisit) {
        // Only the listener is removed; the visit's registration stays in the shared registrar.
        VISIT_LISTENER.removeRegisteredPropertyListener(iListener, iVisit);
    }

    /**
     * Convert VpVisit overlap results to StVisit schedulability windows.
     */
    private StSchedulabilityVisitResults[] getStSchedulabilityVisitResults(List<RpcgVpVisit> iVisits, Date iStartDate, Date iEndDate) {
        // All visits are marked up to date before the server is called, but only when the first
        // visit has a proposal; the flag is set even if the call then fails.
        if (iVisits.size() > 0 && iVisits.get(0).getProposal() != null) {
            iVisits.forEach(visit -> {
                visit.setWindowsUpToDate(true);
            });
        }

        // Defaults
        StSchedulabilityVisitResults[] lResults = new StSchedulabilityVisitResults[0];

        // A null result means the failure was already reported to the user inside computeWindows,
        // so the empty array is returned.
        PCGResult lResultList = computeWindows(iVisits, iStartDate, iEndDate);
        if (lResultList != null) {
            // The array is sized by the server's visit-result count, not the input count, and is
            // filled in input order through lVisitCounter.
            long lNumVisitsToUpdate = lResultList.getVisits().getVisitResult().size();
            lResults = new StSchedulabilityVisitResults[(int) lNumVisitsToUpdate];

            Severity lDiagSeverity = null;
            int lVisitCounter = 0;
            for (int i = 0; i < iVisits.size(); i++) {
                RpcgVpVisit lVisit = iVisits.get(i);
                String lId = lVisit.getID();

                // Looks up this visit's result by ID with a linear scan over the server's results;
                // findAny takes a match if there are duplicate IDs.
                PCGVisitResult lResult = lResultList.getVisits().getVisitResult().stream().filter(vr -> vr.getID().equals(lId)).findAny().orElse(null);
                // Shouldn't happen if architecture is working properly.
                if (lResult == null) {
                    MessageLogger.getInstance().writeError(this, "Could not find the schedulability result for " + lId + " in RPCG response");
                    // Returns early with the slots filled so far; later slots in the array stay
                    // null.
                    return lResults;
                }

                // Severity used when a step or segment has no schedulable time window
                lDiagSeverity = lVisit.isUnschedulabilityExplained() ? Diagnostic.WARNING : Diagnostic.ERROR;
                // Convert windows from server to data model
                StDoubleVisitSchedulingWindows lWindows = getStVisitSchedulingWindows(lVisit, lResult, iStartDate, iEndDate);

                // Convert diagnostics from server to data model
                List<Diagnostic> lDiagnostics = getDiagnostics(lResultList, lVisit);

                // A step is unschedulable if it has no scheduable time windows.
                if (!lVisit.isPassPlan()) {
                    // Only non-pass-plan steps are checked, and the whole-step check comes first,
                    // so a step gets at most one of these two diagnostics.
                    if (!lWindows.isThereASchedulableWindow()) {
                        assert lDiagSeverity != null;
                        lDiagnostics.add(new Diagnostic(this, lVisit, lDiagSeverity, "Unschedulable Survey Step", "Survey Step has no schedulable time window."));
                    } else if (hasUnschedulableSegments(lWindows)) {

                        assert lDiagSeverity != null;
                        lDiagnostics.add(new Diagnostic(this, lVisit, lDiagSeverity, "Unschedulable Survey Step",
                                "Survey Step contains one or more segments that have no schedulable time window."));
                    }
                }

                // Per-visit server diagnostics; entries without a name or body are skipped.
                if (lResult.getDiagnostics() != null) {
                    for (PCGDiagnostic lDiag : lResult.getDiagnostics().getDiagnostic()) {
                        if (lDiag.getName() != null && lDiag.getBody() != null) {

                            // convert conventional diagnostic symbols to APT equivalent.
                            Severity lSeverity = Severity.NONE;
                            final String lLevel = lDiag.getLevel();
                            // I, W and E map to information, warning and error; any other level
                            // leaves the severity at NONE.
                            switch (lLevel) {
                                case "I" -> lSeverity = Severity.INFORMATION;
                                case "W" -> lSeverity = Severity.WARNING;
                                case "E" -> lSeverity = Severity.ERROR;
                            }

                            lDiagnostics.add(new Diagnostic(this, lVisit, lSeverity, lDiag.getName(), lDiag.getBody()));
                        }
                    }
                }

                // The visit's own windows also feed the roll-range report data built for it.
                lResults[lVisitCounter] = new StSchedulabilityVisitResults(lVisit, lWindows, lDiagnostics.toArray(new Diagnostic[lDiagnostics.size()]),
                        createReportData(lVisit, lWindows, iStartDate, iEndDate));

                // Advances only after a slot is filled, so slots stay in input-visit order.
                lVisitCounter++;
            }
        }

        return lResults;
    }

    /**
     * Gathers the reports for every window type in fReportLabelsMap into one array; with the
     * single current key this is the roll-range reports.
     */
    private StSchedulabilityAncillaryData[] createReportData(RpcgVpVisit iVisit, StVisitSchedulingWindows iWindows, Date iStartDate, Date iEndDate) {

        // Currently we only have one key that has the hard-coded list of labels
        final Set<String> lReportTypes = fReportLabelsMap.keySet();
        final List<StSchedulabilityAncillaryData> lNewDataList = new ArrayList<>();

        for (final String lWindowType : lReportTypes) {
            // Each type gets its own label list, of which createReports uses only the first entry.
            final List<StSchedulabilityAncillaryData> lNewAncillaryDataList = createReports(iVisit, iWindows, lWindowType, fReportLabelsMap.get(lWindowType), iStartDate, iEndDate);
            if (lNewAncillaryDataList != null) {
                lNewDataList.addAll(lNewAncillaryDataList);
            }
        }

        return lNewDataList.toArray(new StSchedulabilityAncillaryData[lNewDataList.size()]);
    }

    /**
     * Makes one roll-range report per window whose name contains iType, searching the whole tree
     * through getWindowsOfType.
     */
    private List<StSchedulabilityAncillaryData> createReports(RpcgVpVisit iVisit, StVisitSchedulingWindows iWindows, String iType, List<String> iLabels, Date iStartDate, Date iEndDate) {

        final List<StSchedulabilityAncillaryData> lNewAncillaryDataList = new ArrayList<>();
        final List<StDoubleConstraintSchedulingWindows> lRollConstraintWindows = getWindowsOfType(iWindows, iType);

        for (final StDoubleConstraintSchedulingWindows lRollConstraintWin : lRollConstraintWindows) {

            // The coordinates text is always empty in these reports.
            final String lCoordinates = "";
            final String lVisitName = iVisit.getStName();
            // Every report of a visit carries the same requested range text, formatted by the
            // shared date formatter.
            final String lDate = fDateFormat.format(iStartDate) + " - " + fDateFormat.format(iEndDate);
            // The window's type becomes the submenu label under which the report is listed.
            final String lSubMenuLabel = lRollConstraintWin.getType();

            final StSchedulabilityRollReportData lTestData = new StSchedulabilityRollReportData(iVisit,
                    iLabels.get(0),
                    null, lVisitName, lDate, lCoordinates, lSubMenuLabel, "V3PA", lRollConstraintWin);

            // The same submenu label names the ancillary data entry, and the heading is "Visit "
            // followed by the visit's name.
            final StSchedulabilityAncillaryData lNewAncillaryData = new StSchedulabilityAncillaryData(lSubMenuLabel, "Roll Range Report", "Visit " + lVisitName, lTestData);

            lNewAncillaryDataList.add(lNewAncillaryData);
        }

        return lNewAncillaryDataList;
    }

    /**
     * getWindowsOfType
     *
     * Finds windows within the given list that match the given type.
     *
     * @param iWindows
     * @param iType
     * @return
     */
    public List<StDoubleConstraintSchedulingWindows> getWindowsOfType(StVisitSchedulingWindows iWindows, String iType) {

        // A null window set or a null constraint list gives an empty list, never null.
        final List<StDoubleConstraintSchedulingWindows> lNamedWindows = new ArrayList<>();
        if (iWindows != null && iWindows.getConstraintsSchedulingWindows() != null) {
            // Each top-level constraint is walked depth first, so results come out in pre-order
            // across the tree.
            iWindows.getConstraintsSchedulingWindows().forEach(lAbsWindow -> findWindowsOfTypeRecursive(lAbsWindow, iType, lNamedWindows));
        }
        return lNamedWindows;
    }

    /**
     * Recursively search a constraint scheduling window tree for nodes whose name contains the given type.
     */
    private void findWindowsOfTypeRecursive(final StDoubleConstraintSchedulingWindows iWindow,
                                            final String iType, final List<StDoubleConstraintSchedulingWindows> oResults) {
        // A null child is skipped together with the subtree it would have had.
        if (iWindow == null) {
            return;
        }

        // A contains match, so a node and its matching descendants are all returned.
        if ((iWindow.getName() != null) && (iWindow.getName().contains(iType))) {
            oResults.add(iWindow);
        }

        final List<StConstraintSchedulingWindows> lSubConstraints = iWindow.getSubConstraints();
        if (lSubConstraints != null) {
            for (final StConstraintSchedulingWindows lSubConstraint : lSubConstraints) {
                // Sub-constraints that aren't double windows are skipped along with their
                // subtrees.
                if (lSubConstraint instanceof StDoubleConstraintSchedulingWindows) {
                    findWindowsOfTypeRecursive((StDoubleConstraintSchedulingWindows) lSubConstraint, iType, oResults);
                }
            }
        }
    }

    /**
     * Check for top-level windows named with the schedulability type that have no schedulable window.
     */
    private boolean hasUnschedulableSegments(StVisitSchedulingWindows iWindows) {
        // Only top-level entries are checked, and each one is cast to a double window.
        if (iWindows != null && iWindows.getConstraintsSchedulingWindows() != null) {
            for (Object o : iWindows.getConstraintsSchedulingWindows()) {
                StDoubleConstraintSchedulingWindows lAbsWindow = (StDoubleConstraintSchedulingWindows) o;
                // The first top-level window whose name holds the text and has no schedulable
                // window is enough to return true.
                if ((lAbsWindow.getName() != null) && (lAbsWindow.getName().contains(SEGMENT_TOTAL_SCHEDULABILITY_TYPE)) && (!lAbsWindow.isThereASchedulableWindow())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Groups the server's constraint windows by pass and builds each pass's aggregate and segment
     * nodes; for non-pass-plan visits these are wrapped in pass nodes, and step-total windows are
     * then added at the visit level.
     */
    private StDoubleVisitSchedulingWindows getStVisitSchedulingWindows(RpcgVpVisit iVisit, PCGVisitResult iResult,
                                                                       Date iStartDate, Date iEndDate) {

        // Collect windows by pass number
        Map<Integer, List<PCGAbsoluteWindow>> lPassToWindows = new LinkedHashMap<>();
        for (PCGAbsoluteWindow lPcgAbsWindow : iResult.getConstraints().getConstraint()) {
            Integer lPassNum;
            // A window without a pass number goes to the visit's first pass number, and a value of
            // zero or less becomes pass 1.
            if (lPcgAbsWindow.getPassNumber() != null) {
                lPassNum = lPcgAbsWindow.getPassNumber();
            } else {
                lPassNum = iVisit.getFirstPassNumber();

                // Treat a zero or negative pass number as a single pass
                if (lPassNum <= 0) {
                    lPassNum = 1;
                }
            }
            // Grouping preserves the server order within each pass.
            lPassToWindows.computeIfAbsent(lPassNum, k -> new ArrayList<>())
                    .add(lPcgAbsWindow);
        }

        List<StConstraintSchedulingWindows> lConstraintWindows = new ArrayList<>();
        boolean lIsMutiPassSurveyStep = lPassToWindows.keySet().size() > 1;

        List<StConstraintSchedulingWindows> lPassConstraints = new ArrayList<>();

        // Passes are handled in ascending number, for example keys 3, 1, 2 are handled as 1, 2, 3.
        List<Integer> lSortedPassNums = lPassToWindows.keySet().stream().sorted().toList();

        for (Integer lPassNum : lSortedPassNums) {
            // Overwritten on every pass; for pass-plan visits no pass nodes are made, so after the
            // loop the visit uses the component list of the highest pass number.
            lConstraintWindows = getComponentStConstraintSchedulingWindows(lPassToWindows.get(lPassNum), iStartDate, iEndDate);
            try {
                if (!iVisit.isPassPlan()) {

                    // Use the pass total window if there is one, otherwise the minimum of the component windows.
                    StDoubleConstraintSchedulingWindows lPassNode = createPassNode(iVisit, lPassNum, lConstraintWindows);

                    List<PCGAbsoluteWindow> lWins = lPassToWindows.get(lPassNum);
                    PCGAbsoluteWindow lPassTotal = lWins.stream()
                            .filter(w -> PASS_TOTAL_TYPE.equals(w.getType()))
                            .findAny().orElse(null);

                    // A pass-total window from the server takes precedence; otherwise the node
                    // gets the minimum over its children at each time.
                    if (lPassTotal != null) {
                        populateStWindows(lPassTotal, lPassNode, iStartDate, iEndDate);
                    } else {
                        buildMinTimeline(lPassNode, lConstraintWindows);
                    }

                    lPassConstraints.add(lPassNode);

                }
            } catch (StModelException ex) {
                // A failed pass is left out of the pass list and the remaining passes still go
                // ahead.
                ex.printStackTrace();
            }
        }

        // Non-empty only for non-pass-plan visits, whose top level is then one node per pass.
        if (lPassConstraints.size() > 0) {
            lConstraintWindows = lPassConstraints;
        }

        StDoubleVisitSchedulingWindows lWindows
                = new StDoubleVisitSchedulingWindows(iVisit, lConstraintWindows, new StSchedulabilityAncillaryData[0]);

        try {
            // Every step-total window in the result is added to the visit-level windows, not only
            // the first one.
            for (PCGAbsoluteWindow lPcgAbsWindow : iResult.getConstraints().getConstraint()) {
                String lWindowType = lPcgAbsWindow.getType();
                if (STEP_TOTAL_TYPE.equals(lWindowType)) {
                    populateStWindows(lPcgAbsWindow, lWindows, iStartDate, iEndDate);
                }
            }
        } catch (StModelException ex) {
            // A failure here is logged but the visit windows built so far are still returned.
            MessageLogger.getInstance().writeError(this, "Error creating schedulability windows");
            ex.printStackTrace();
        }

        return lWindows;
    }

    // Create the top-level node for the pass
    private static StDoubleConstraintSchedulingWindows createPassNode(RpcgVpVisit iVisit, Integer iPassNum, List<StConstraintSchedulingWindows> lConstraintWindows) throws StModelException {
        // The label, for example "Pass 2", is used as the node's name and in both string arrays of
        // its description.
        String lPassLabel = "Pass " + iPassNum;
        StConstraintDescription lPassDesc = new StConstraintDescription(lPassLabel, "Pass", new String[] {lPassLabel}, new String[] {lPassLabel});
        StDoubleConstraintSchedulingWindows lPassNode = new StDoubleConstraintSchedulingWindows(lPassDesc);

        lPassNode.setSubConstraints(lConstraintWindows);

        return lPassNode;
    }

    /**
     * Splits a pass's windows: totals are skipped, a negative segment number marks an aggregate,
     * and the rest are grouped by segment; aggregates come first, then segments in the order first
     * seen, for example segments seen as 2 then 1 give Segment 2 before Segment 1.
     */
    private List<StConstraintSchedulingWindows> getComponentStConstraintSchedulingWindows(List<PCGAbsoluteWindow> iPassConstraints, Date iStartDate, Date iEndDate) {
        List<StConstraintSchedulingWindows> lConstraintWindows = new ArrayList<>();

        // Aggregate constraint windows - aggregates that are direct children of the pass node
        List<PCGAbsoluteWindow> lAggregateWindows = new ArrayList<>();
        Map<Integer, List<PCGAbsoluteWindow>> lSegmentToWindows = new LinkedHashMap<>();

        for (PCGAbsoluteWindow lPcgAbsWindow : iPassConstraints) {

            String lId = lPcgAbsWindow.getID();
            String lWindowType = lPcgAbsWindow.getType();
            // Totals are applied elsewhere: pass totals by getStVisitSchedulingWindows and step
            // totals at the visit level.
            if (STEP_TOTAL_TYPE.equals(lWindowType) || PASS_TOTAL_TYPE.equals(lWindowType)) {
                continue; // Ignore total constraints
            }
            Integer lSegNum = lPcgAbsWindow.getSegmentNumber();
            // A negative segment number marks a constraint that spans the whole step or pass, not
            // one segment.
            if (lSegNum != null && lSegNum < 0) {
                lAggregateWindows.add(lPcgAbsWindow);
                continue;
            }

            // Null and zero both go to segment 1; negative values never reach here.
            int lSegmentNum = lSegNum == null || lSegNum <= 0 ? 1 : lSegNum;
            lSegmentToWindows.computeIfAbsent(lSegmentNum, k -> new ArrayList<>())
                    .add(lPcgAbsWindow);
        }

        // The aggregates always come before the segments
        for (PCGAbsoluteWindow lAggregatePcgWindow : lAggregateWindows) {
            try {
                StDoubleConstraintSchedulingWindows lAggregateNode = createAggregateConstraintNode(lAggregatePcgWindow);
                // A failed aggregate is dropped and the remaining aggregates and segments are
                // still built.
                populateStWindows(lAggregatePcgWindow, lAggregateNode, iStartDate, iEndDate);
                lConstraintWindows.add(lAggregateNode);
            } catch (StModelException ex) {
                ex.printStackTrace();
            }
        }

        // Create segment nodes in order
        for (Map.Entry<Integer, List<PCGAbsoluteWindow>> lEntry : lSegmentToWindows.entrySet()) {
            Integer lSegmentNumber = lEntry.getKey();
            List<PCGAbsoluteWindow> lSegmentWindows = lEntry.getValue();

            try {
                String lSegmentLabel = "Segment " + lSegmentNumber;
                // The label, for example "Segment 3", names the node and fills both string arrays.
                StConstraintDescription lSegmentDesc = new StConstraintDescription(lSegmentLabel, "Segment", new String[] {lSegmentLabel}, new String[] {lSegmentLabel});
                StDoubleConstraintSchedulingWindows lSegmentNode = new StDoubleConstraintSchedulingWindows(lSegmentDesc);

                List<StConstraintSchedulingWindows> lChildConstraints = new ArrayList<>();
                PCGAbsoluteWindow lSegmentTotal = null;
                for (PCGAbsoluteWindow lChildPcgWindow : lSegmentWindows) {
                    String lChildType = lChildPcgWindow.getType();
                    if (SEGMENT_TOTAL_TYPE.equals(lChildType)) {
                        // Remember segment total so we apply it after the children
                        lSegmentTotal = lChildPcgWindow;
                        continue;
                    }
                    // The child's displayed name loses its segment prefix, but its full ID is kept
                    // in the description arrays.
                    StDoubleConstraintSchedulingWindows lChildWindows = createSegmentConstraintNode(lChildPcgWindow, lSegmentNumber);
                    populateStWindows(lChildPcgWindow, lChildWindows, iStartDate, iEndDate);
                    lChildConstraints.add(lChildWindows);
                }
                // Children are attached first; buildMinTimeline below reads this same list.
                lSegmentNode.setSubConstraints(lChildConstraints);

                // Use the segment total window if there is one, otherwise the minimum of the child windows.
                if (lSegmentTotal != null) {
                    // A server segment total takes precedence; otherwise the node gets the minimum
                    // over its children.
                    populateStWindows(lSegmentTotal, lSegmentNode, iStartDate, iEndDate);
                } else {
                    buildMinTimeline(lSegmentNode, lChildConstraints);
                }
                lConstraintWindows.add(lSegmentNode);

            } catch (StModelException ex) {
                // A failed segment is left out and the remaining segments are still built.
                ex.printStackTrace();
            }
        }

        return lConstraintWindows;
    }

    /**
     * Create node for sibling constraints that are applied to the full step/pass
     */
    private static StDoubleConstraintSchedulingWindows createAggregateConstraintNode(PCGAbsoluteWindow iPcgWindow) throws StModelException {
        // The server ID serves as the name and fills both arrays, and the server type is kept as
        // the node type.
        String lId = iPcgWindow.getID();
        String lType = iPcgWindow.getType();
        StConstraintDescription lDesc = new StConstraintDescription(lId, lType, new String[] {lId}, new String[] {lId});

        return new StDoubleConstraintSchedulingWindows(lDesc);
    }

    /**
     * Create node for a constraint that belongs to a segment
     */
    private static StDoubleConstraintSchedulingWindows createSegmentConstraintNode(PCGAbsoluteWindow lChildPcgWindow, Integer lSegmentNumber) throws StModelException {
        String lChildId = lChildPcgWindow.getID();
        String lChildType = lChildPcgWindow.getType();
        // Strip the "Segment n" prefix from the child name
        String lPrefix1 = "Segment " + lSegmentNumber + " ";
        String lPrefix2 = "Segment " + lSegmentNumber + ":";
        String lChildName = lChildId;
        if (lChildName != null) {
            if (lChildName.startsWith(lPrefix1)) {
                lChildName = lChildName.substring(lPrefix1.length());
            } else if (lChildName.startsWith(lPrefix2)) {
                lChildName = lChildName.substring(lPrefix2.length()).stripLeading();
            }
        }

        StConstraintDescription lChildDesc = new StConstraintDescription(lChildName, lChildType, new String[] {lChildId}, new String[] {lChildId});
        StDoubleConstraintSchedulingWindows lChildWindows = new StDoubleConstraintSchedulingWindows(lChildDesc);

        return lChildWindows;
    }

    /**
     * Adds each server window that has a start, end and value, recording only its start, value and
     * angle ranges; starts are clipped to the requested range, and the latest date is set to the
     * range end once anything was added.
     */
    private void populateStWindows(PCGAbsoluteWindow iPcgAbsWindow, StDoubleSchedulingWindows oStWindows, Date iStartDate, Date iEndDate) throws StModelException {
        for (PCGWindow lPcgWindow : iPcgAbsWindow.getWindowlist().getWindow()) {
            PCGTime lStart = lPcgWindow.getStart();
            PCGTime lEnd = lPcgWindow.getEnd();
            Double lValue = lPcgWindow.getValue();

            List<StAngleRange> lStAngleRanges = new ArrayList<>();
            // Each short range's low and high values become an StAngleRange; a missing list leaves
            // the ranges empty.
            PCGShortAngleRangeList lAngleRanges = lPcgWindow.getAr();
            if (lAngleRanges != null) {
                for (PCGShortAngleRange lPcgRange : lAngleRanges.getR()) {
                    lStAngleRanges.add(new StAngleRange(lPcgRange.getL(), lPcgRange.getH()));
                }
            }

            if ((lStart != null) && (lEnd != null) && (lValue != null)) {
                // Strict overlap test, so a window ending exactly at the range start is left out;
                // for range 100 to 200, a window from 50 to 150 is added with start 100.
                if ((lStart.getValue() < iEndDate.getTime()) && (lEnd.getValue() > iStartDate.getTime())) {
                    long lStartDate = Math.max(lStart.getValue(), iStartDate.getTime());
                    oStWindows.add(new Date(lStartDate), lValue, lStAngleRanges);
                } else if ((iPcgAbsWindow.getID().equals("Execution")) && (lValue != 0.0)) {
                    oStWindows.add(new Date(lStart.getValue()), lValue, lStAngleRanges);
                }
            }
        }

        // The latest date is set only when something was added, so an empty window set is left
        // without one.
        if (!oStWindows.getSchedulingWindows().isEmpty()) {
            oStWindows.setLatestDate(iEndDate);
        }
    }

    /**
     * Choose the least value from all timelines.
     * Value can be NULL.
     */
    public void buildMinTimeline(StDoubleConstraintSchedulingWindows oParent,
                                 List<StConstraintSchedulingWindows> iChildren
    ) {
        // Collects every child window boundary and samples at the earlier time of each consecutive
        // pair; for A from 0 to 10 with value 1 and B from 5 to 15 with value 0.5, the times are
        // 0, 5, 10 and 15, giving 1 at 0 and 0.5 at 5, while 10 repeats 0.5 and adds nothing, and
        // the latest date becomes 15.
        try {
            TreeSet<Long> lTimes = new TreeSet<>();
            for (StConstraintSchedulingWindows c : iChildren) {
                // Only double-valued children contribute times; other child kinds are ignored here
                // and in the sampling below.
                if (c instanceof StDoubleConstraintSchedulingWindows dc) {
                    Iterator it = dc.getSchedulingWindows().iterator();
                    while (it.hasNext()) {
                        StDoubleSchedulingWindow lWindow = (StDoubleSchedulingWindow) it.next();
                        Date lStart = lWindow.getStartingDate();
                        Date lEnd = lWindow.getEndingDate();
                        if (lStart != null) {
                            lTimes.add(lStart.getTime());
                        }
                        if (lEnd != null) {
                            lTimes.add(lEnd.getTime());
                        }
                    }
                }
            }
            // TreeSet keeps the times sorted, nothing more to do

            if (lTimes.size() < 2) {
                // Fewer than two distinct times give no interval to sample, so the parent stays
                // empty.
                return;
            }

            // Scan our subrange
            Long lPrevTime = null;
            for (Long t : lTimes) {
                // The first time only opens the first interval; it is sampled once the next time
                // arrives.
                if (lPrevTime == null) {
                    lPrevTime = t;
                    continue;
                }
                Date lSampleTime = new Date(lPrevTime);

                Double lMinVal = null;
                for (StConstraintSchedulingWindows lConstraint : iChildren) {
                    if (lConstraint instanceof StDoubleConstraintSchedulingWindows lWindow) {
                        // Each child is asked for its window at the sample time, and the half-open
                        // check below confirms that the sample really lies inside it.
                        StSchedulingWindow lWindowContainingSample = lWindow.findWindow(lSampleTime);
                        if (isSampleInWindow(lWindowContainingSample, lSampleTime)) {
                            Double lWindowValue = (Double) lWindowContainingSample.getSchedulingValue();
                            if (lWindowValue != null) {
                                // Null values are ignored, and ties keep the earlier minimum.
                                lMinVal = lMinVal == null || lWindowValue < lMinVal ? lWindowValue : lMinVal;
                            }
                        }
                    }
                }

                // A sample covered by no child with a value adds nothing to the parent.
                if (lMinVal != null) {
                    if (oParent.getSchedulingWindows().size() == 0) {
                        // First sample
                        oParent.add(lSampleTime, lMinVal);
                    } else {
                        StSchedulingWindow last = oParent.getSchedulingWindows().getWindow(oParent.getSchedulingWindows().size() - 1);
                        Double lastVal = (Double) last.getSchedulingValue();
                        // A new window is added only when the minimum changes by more than 1e-9,
                        // so runs of equal values merge into one window.
                        if ((lastVal == null) || Math.abs(lastVal - lMinVal) > 1e-9) {
                            // New minimum sample
                            oParent.add(lSampleTime, lMinVal);
                        }
                    }
                }

                // Prepare for next step
                lPrevTime = t;
            }

            // The last boundary is never sampled; it only closes the final window as the latest
            // date.
            Long lastTime = lTimes.last();
            if (oParent.getSchedulingWindows().size() > 0 && lastTime != null) {
                oParent.setLatestDate(new Date(lastTime));
            }

        } catch (Exception e) {
        }
    }

    /**
     * Half-open test: the start is included and the end isn't, so a sample equal to a window's end
     * belongs to the next window.
     */
    private static boolean isSampleInWindow(StSchedulingWindow lWindowContainingSample, Date sample) {
        return lWindowContainingSample != null
                && lWindowContainingSample.getStartingDate() != null
                && lWindowContainingSample.getEndingDate() != null
                && !sample.before(lWindowContainingSample.getStartingDate())
                && sample.before(lWindowContainingSample.getEndingDate());
    }

    /**
     * Converts the top-level diagnostics of the whole response, keyed to the given visit; entries
     * without a name or body are skipped.
     */
    private List<Diagnostic> getDiagnostics(PCGResult iResult, StVisit iVisit) {
        List<Diagnostic> lDiags = new ArrayList<>();

        if (iResult.getDiagnostics() != null) {
            for (PCGDiagnostic lDiag : iResult.getDiagnostics().getDiagnostic()) {
                if (lDiag.getName() != null && lDiag.getBody() != null) {

                    // convert conventional diagnostic symbols to APT equivalent.
                    Severity lSeverity = Severity.NONE;
                    final String lLevel = lDiag.getLevel();
                    switch (lLevel) {
                        case "W" -> lSeverity = Severity.WARNING;
                        case "E" -> lSeverity = Severity.ERROR;
                    }
                    lDiags.add(new Diagnostic(this, iVisit, lSeverity, lDiag.getName(), lDiag.getBody()));
                }
            }
        }

        return lDiags;
    }

    /**
     * Uses the first visit's proposal for the number, category and subcategory, so all the visits
     * are sent as one proposal; returns null after reporting any server failure.
     */
    private PCGResult computeWindows(List<RpcgVpVisit> iVisits, Date iStartDate, Date iEndDate) {

        RpcgVpProposal lProposal = iVisits.get(0).getProposal();

        // The visit, pass-plan and link lists are all built from the same visit list before the
        // single request is made.
        PCGVisitList lPcgVisitList = computePCGVisitList(iVisits);
        PCGPassPlanList lPcgPassPlanList = computePCGPassPlanList(iVisits);
        PCGLinkList lLinkList = createPCGLinkList(iVisits);

        PCGParameters lPcgParameters = RpcgFactory.makePCGParameters(lProposal.getProposalNumber(), iStartDate, iEndDate);
        lPcgParameters.setCategory(lProposal.getProposalCategoryString());
        lPcgParameters.setSubcategory(lProposal.getProposalSubCategoryString());

        try {
            return RpcgNetworkClient.computeSchedulability(lPcgVisitList, lPcgPassPlanList, lLinkList, lPcgParameters);
        } catch (RpcgException ex) {
            // A version query tells apart an overloaded server, which still answers it, from one
            // that can't be reached, which fails it too.
            try {
                RpcgNetworkClient.getVersion();
                MessageLogger.getInstance().writeError(this,
                        "<html><b>Unable to contact the Proposal Constraint Generator</b><br/><br/>This may be due to the server being"
                                + " overloaded. Please try again later.<br/>If this problem persists, please restart APT or contact the" +
                                " help desk at <a href=\"mailto:helpdesk@support.example\">helpdesk@support.example</a></html>",
                        true, ex);

            } catch (RpcgException ex2) {
                // Both failures pass the original exception to the logger, not the one from the
                // version probe.
                MessageLogger.getInstance().writeError(this, UNABLE_TO_CONTACT_PCG_MESSAGE, true, ex);
            }
        }
        return null;
    }

    private PCGVisitList computePCGVisitList(List<RpcgVpVisit> iDMVisits) {
        PCGVisitList lVisits = new PCGVisitList();

        for (RpcgVpVisit lDMVisit : iDMVisits) {

            // A visit may become several server visits, one per step, and all of them are added.
            List<PCGVisit> lPCGVisits = RpcgFactory.makePCGVisits(lDMVisit);
            // because a visit may be broken-up into many steps, we'll have a list of translated steps
            lVisits.getVisits().addAll(lPCGVisits);
        }

        // Sorted by ID so the request order doesn't depend on the input visit order.
        lVisits.getVisits().sort(Comparator.comparing(PCGVisit::getID));

        return lVisits;
    }

    private PCGPassPlanList computePCGPassPlanList(List<RpcgVpVisit> iDMVisits) {
        PCGPassPlanList lPassPlans = new PCGPassPlanList();

        for (RpcgVpVisit lDMVisit : iDMVisits) {
            // One pass plan is made for each input visit.
            PCGPassPlan lPCGPassPlan = RpcgFactory.makePCGPassPlan(lDMVisit);
            lPassPlans.getPassplans().add(lPCGPassPlan);
        }

        // Sorted by ID, like the visit list.
        lPassPlans.getPassplans().sort(Comparator.comparing(PCGPassPlan::getID));

        return lPassPlans;
    }

    private PCGLinkList createPCGLinkList(List<RpcgVpVisit> iVisits) {
        // Link construction is left entirely to the factory.
        return RpcgFactory.createPCGLinkList(iVisits);
    }

    @Override
    public Statusable.StatusIssue isDocumentReadyForSubmission(TinaDocument iDocument, List<VpVisit> lDocumentVisits, VpVisitsDataManager iVisitsDataManager) {
        return null;
    }

    @Override
    public List<List<VpVisit>> groupByRunSet(List<List<VpVisit>> iLinkSets) {
        // Delegates unchanged to the inherited grouping.
        return super.groupByRunSet(iLinkSets);
    }

    /**
     * Groups the given items by the RPCG VP proposal returned by the extractor.
     */
    private static <T> Map<RpcgVpProposal, List<T>> getPcgVpProposalListMap(List<T> iLinkSets, Function<T, RpcgVpProposal> iProposalExtractor) {
        // Hash-based, so key order is unspecified and grouping relies on RpcgVpProposal equality;
        // items keep their input order within each group.
        Map<RpcgVpProposal, List<T>> lProposalMap = new HashMap<>();
        for (T ls : iLinkSets) {
            RpcgVpProposal lProposal = iProposalExtractor.apply(ls);
            // putIfAbsent creates a group only for the first item of each proposal; later items
            // join the existing list.
            lProposalMap.putIfAbsent(lProposal, new ArrayList<>());
            lProposalMap.get(lProposal).add(ls);
        }

        return lProposalMap;
    }
}
