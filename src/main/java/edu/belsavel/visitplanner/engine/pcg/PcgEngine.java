/*
 * Visit-planner engine that turns a list of visits into scheduling windows, diagnostics and roll
 * range reports by sending them, together with the proposal links that touch them, to the Proposal
 * Constraint Generator server through PcgNetworkClient. computeVisitSchedulingWindows picks the
 * date range and decides whether Smart Accounting runs, then calls
 * getStSchedulabilityVisitResults. That method builds and sends the request in computeWindows and
 * converts each calculated visit result through getStVisitSchedulingWindows, populateStWindows and
 * createReportData. Along the way it writes cached suitability, MAZ usage, guide star duration,
 * background noise and Smart Accounting slews back onto the visits and their proposal. The
 * remaining methods group visits into run sets, set up the Force Run Smart Accounting menu item
 * and report before submission whether Smart Accounting is current.
 */
package edu.belsavel.visitplanner.engine.pcg;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import edu.belsavel.apt.model.toolinterfaces.AllVisitsContainer;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpDates;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpVisit;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgAfterLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgGroupWithinLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgOrientFromLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgSameOrientLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpProposal;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpVisit;
import edu.belsavel.apt.tracking.AnalyticsTracker;
import edu.belsavel.help.ToolHelpInfo;
import edu.belsavel.jwst.PCG;
import edu.belsavel.jwst.PcgFactory;
import edu.belsavel.pcg.PcgException;
import edu.belsavel.pcg.PcgNetworkClient;
import edu.belsavel.pcg.model.PCGAbsoluteWindow;
import edu.belsavel.pcg.model.PCGAngle;
import edu.belsavel.pcg.model.PCGAngleRange;
import edu.belsavel.pcg.model.PCGAngleRangeList;
import edu.belsavel.pcg.model.PCGDiagnostic;
import edu.belsavel.pcg.model.PCGDuration;
import edu.belsavel.pcg.model.PCGLink;
import edu.belsavel.pcg.model.PCGLinkList;
import edu.belsavel.pcg.model.PCGMovingTargetGuideStarUsability;
import edu.belsavel.pcg.model.PCGParameters;
import edu.belsavel.pcg.model.PCGResult;
import edu.belsavel.pcg.model.PCGSameSchedulingSet;
import edu.belsavel.pcg.model.PCGSameSchedulingSetVisitCost;
import edu.belsavel.pcg.model.PCGTime;
import edu.belsavel.pcg.model.PCGVisit;
import edu.belsavel.pcg.model.PCGVisitIDList;
import edu.belsavel.pcg.model.PCGVisitList;
import edu.belsavel.pcg.model.PCGVisitResult;
import edu.belsavel.pcg.model.PCGWindow;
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
import edu.belsavel.schedulability.model.StSchedulingWindowList;
import edu.belsavel.schedulability.model.StVisit;
import edu.belsavel.schedulability.model.StVisitSchedulingWindows;
import edu.belsavel.tina.adapter.TinaAdapterFactory;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.controller.Statusable;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.utilities.Dates;
import edu.belsavel.utilities.Duration;
import edu.belsavel.utilities.ExceptionStack;
import edu.belsavel.utilities.ExitStatus;
import edu.belsavel.utilities.StringUtils;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.Severity;
import edu.belsavel.utilities.linksetmanager.LinkableEdge;
import edu.belsavel.utilities.propertyregistration.ObjectProperty;
import edu.belsavel.utilities.propertyregistration.PropertyRegistrar;
import edu.belsavel.utilities.propertyregistration.PropertyRegistrarAdapter;
import edu.belsavel.utilities.propertyregistration.RegisteredPropertyListener;
import edu.belsavel.visitplanner.VpTool;
import edu.belsavel.visitplanner.VpVisitsDataManager;
import edu.belsavel.visitplanner.engine.DefaultVpEngine;
import edu.belsavel.visitplanner.model.StSchedulabilityProposalResults;
import edu.belsavel.visitplanner.model.StSchedulabilityResults;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

/**
 * Engine for PcgVpVisit visits; the cached server version and the report label map are per
 * instance, while VISIT_LISTENER is static and shared by every instance.
 */
public class PcgEngine extends DefaultVpEngine<PcgVpVisit> {

    // Use these strings to find particular windows.  Window identification
    // strings, descriptive names, and type strings are used differently.
    private static final String TOTAL_SUITABILITY = "Total Suitability";
    /**
     * Matched against a constraint's type (not its ID) to find meteoroid avoidance zone windows in
     * computeMazUsage, getComponentStConstraintSchedulingWindows and getMeteoroidAvoidanceWindow.
     */
    private static final String METEOROID_AVOIDANCE_TYPE = "maz";
    /**
     * When any constraint of this type is present, field-of-regard constraints are hidden and this
     * one is shown under the label "Field of Regard" instead.
     */
    private static final String OFF_NORMAL_WINDOWS_TYPE = "off-normal";
    /**
     * Constraint type that getComponentStConstraintSchedulingWindows drops whenever an off-normal
     * constraint exists for the same visit.
     */
    private static final String FIELD_OF_REGARD_WINDOWS_TYPE = "field-of-regard";

    // System property that regulates whether Smart Accounting is run or not
    private static final String SMART_ACCOUNTING_PROPERTY = "pcg.run.smartaccounting";

    /**
     * HTML warning shown both when the version query fails and when a failed calculation is
     * followed by a failed version probe.
     */
    private static final String UNABLE_TO_CONTACT_PCG_MESSAGE = ""
        + "<html><b>Unable to contact the Proposal Constraint Generator.</b>"
        + "<br/><br/>The server could be down but please check your connection."
        + "<br/>If this error persists, please restart APT.</html>";

    /**
     * Raw system property value; groupByRunSet compares it to "false", so any other value,
     * including the default "true", keeps Smart Accounting grouping on.
     */
    private final String sSmartAccountingProperty;

    // Used for the date range shown in the roll range reports.
    private final SimpleDateFormat fDateFormat = new SimpleDateFormat("dd MMM yyyy");

    /**
     * Builds the link sets returned by getLinkSets from the visits and their links.
     */
    private final PcgLinkSetMaker fLinkSetMaker = new PcgLinkSetMaker();
    /**
     * Static registrar, so a listener added through any engine instance is registered against the
     * visit in one shared place.
     */
    private static final PropertyRegistrar VISIT_LISTENER = new PropertyRegistrarAdapter();
    /**
     * Maps a constraint type to two labels: index 0 is the report title and index 1 the constraint
     * label; the LinkedHashMap keeps guide-star, off-normal, roll-total as the report order.
     */
    final private Map<String, List<String>> fReportLabelsMap;

    /**
     * Cached server version; null means it must be fetched again on the next getVersion call.
     */
    private String fPcgVersion;


    /**
     * Short and long text of the status issue that isDocumentReadyForSubmission returns when Smart
     * Accounting is out of date.
     */
    private static final String shortStatus = "Smart Accounting out of date.";
    private static final String longStatus = "Smart Accounting is out of date and needs to be run to provide the most accurate accounting of your proposal.  Running Smart Accounting recovers unnecessary slew time and other minor overhead corrections that may be present in your proposal.  For large or complex proposals, it can take significant time and computing resources to run Smart Accounting.   If you are under deadline pressure and the APT server is too busy, you can ignore this warning and continue with submission. If this happens, make a note to this effect in the text box provided and submit your proposal without completing a final run of Smart Accounting.  The Northwind Institute will complete this step after submission.";

    static {

        // Set the APT version used when querying the services.
        PcgNetworkClient.setAptVersion(AbstractTinaController.getController().getApplicationShortVersion());
    }


    /**
     * Reads the Smart Accounting property once, so a change to the system property after
     * construction has no effect on this instance.
     */
    public PcgEngine() {

        sSmartAccountingProperty = System.getProperty(SMART_ACCOUNTING_PROPERTY, "true");

        fReportLabelsMap = new LinkedHashMap<>();
        fReportLabelsMap.put("guide-star", new ArrayList<>(Arrays.asList("Guide Star Availability Analysis For Visit", "Guide Star constraint")));
        fReportLabelsMap.put(OFF_NORMAL_WINDOWS_TYPE, new ArrayList<>(Arrays.asList("Sun Roll Analysis For Visit", "Sun Roll constraint")));
        fReportLabelsMap.put("roll-total", new ArrayList<>(Arrays.asList("Total Roll Analysis For Visit", "All Roll constraints combined")));

        fPcgVersion = null;
    }

    @Override
    public String getVersion(StVisit iVisit) {
        // Only contacts the server when no version is cached; a failed fetch logs a warning,
        // leaves the field empty and returns it, so the next call tries again.
        if (StringUtils.isNullOrEmpty(fPcgVersion)) {
            try {
                fPcgVersion = PcgNetworkClient.getVersion();
                MessageLogger.getInstance().write(Level.FINE, this, "PCG Version: " + fPcgVersion);
            } catch (PcgException ex) {
                MessageLogger.getInstance().writeWarning(this, UNABLE_TO_CONTACT_PCG_MESSAGE, false);
            }
        }

        return fPcgVersion;
    }

    @Override
    public void resetVersion() {
        // Clears the cache so the following getVersion call queries the server.
        fPcgVersion = null;
    }

    @Override
    public StSchedulabilityResults computeVisitSchedulingWindows(List<PcgVpVisit> iVisits, Date iStartDate, Date iEndDate, boolean iExpandOnly, boolean iReadOnly, boolean iSearchPath) {

        // Smart Accounting runs only when the list holds every visit of the first visit's
        // proposal, e.g. 12 of 12 visits gives true and 5 of 12 gives false; the list must not be
        // empty.
        boolean runSmartAccounting = iVisits.size() == iVisits.get(0).getProposal().getNumberOfVisits();

        // Null dates fall back to the defaults derived from the visits' exec times and the
        // proposal's scheduling range.
        iStartDate = iStartDate == null ? getStartDate(iVisits) : iStartDate;
        iEndDate = iEndDate == null ? getEndDate(iVisits) : iEndDate;

        // Initialize diagnostics to an empty array, in case there is no PCG result.
        Diagnostic[] lDiagnostics = new Diagnostic[0];

        StSchedulabilityVisitResults[] lVisitResults = new StSchedulabilityVisitResults[0];

        // Stays empty unless the server call throws, so the fatal diagnostic below may carry an
        // empty detail text.
        String lFatalErrorMessage = "";

        // If we can, don't get data from the calculation server because it can be time consuming.  See "isKeepingVpData"
        // for the tests.
        for (PcgVpVisit lVisit : iVisits) {
            // Visits that cannot reuse their cached data for this range are flagged so the count
            // below includes them as needing fresh server data.
            if (!lVisit.isKeepingVpData(iStartDate, iEndDate)) {
                lVisit.setKeepVpData(false);
            }
        }
        long lNumVisitsToGetData = iVisits.stream().filter(v -> !v.isKeepingVpData()).count();

        try {
            // Only query the server if PCG is enabled.
            if (PCG.isEnabled()) {
                // With PCG disabled the results stay empty, so any visit that needs data triggers
                // the fatal diagnostic below.
                lVisitResults = getStSchedulabilityVisitResults(iVisits, iStartDate, iEndDate, runSmartAccounting);
                if (runSmartAccounting) {
                    AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.Category.VP, "Smart accounting process");
                }
            }
        } catch (Exception ex) {
            lFatalErrorMessage = ExceptionStack.getStackTrace(ex);
        }

        // Report a fatal error if fewer results were returned than visits needing data.
        if (lVisitResults.length < lNumVisitsToGetData) {
            lDiagnostics = new Diagnostic[]{new Diagnostic(this, this, Diagnostic.ERROR, "Fatal error encountered while computing schedulabilty!", lFatalErrorMessage)};
            ExitStatus.put(100);
        }

        // The same diagnostics are attached at both the results level and the single
        // proposal-results entry, which uses index 0.
        return new StSchedulabilityResults("PCG", iStartDate, iEndDate,
            new StSchedulabilityProposalResults[]{
                new StSchedulabilityProposalResults(0, lVisitResults, lDiagnostics, new StSchedulabilityAncillaryData[0])},
            lDiagnostics, new StSchedulabilityAncillaryData[0]);
    }

    // Returns the default start date to use for scheduling windows.
    private Date getStartDate(List<PcgVpVisit> iVisits) {
        // An overridden global start date wins; otherwise the range starts at the earliest of the
        // proposal's scheduling start and each visit's default start, which is null for visits
        // without an exec time.
        if (VpDates.START.getOverriddenDate() != null) {
            return VpDates.START.getOverriddenDate();
        }

        Date earliest = null;
        for (PcgVpVisit lVisit : iVisits) {
            earliest = Dates.earliest(earliest, getStartDate(lVisit));
        }
        return Dates.earliest(iVisits.get(0).getProposal().getSchedulingStart(), earliest);
    }

    // Returns the default end date to use for scheduling windows.
    private Date getEndDate(List<PcgVpVisit> iVisits) {
        // Mirror of getStartDate: an overridden end date wins, otherwise the latest of the
        // proposal's scheduling end and each visit's default end.
        if (VpDates.END.getOverriddenDate() != null) {
            return VpDates.END.getOverriddenDate();
        }

        Date latest = null;
        for (PcgVpVisit lVisit : iVisits) {
            latest = Dates.latest(latest, getEndDate(lVisit));
        }
        return Dates.latest(iVisits.get(0).getProposal().getSchedulingEnd(), latest);
    }

    /**
     * This returns the default start date to use to query PCG for scheduling windows.
     *
     * @param iVisit visit
     * @return start date The visit exec date - 1 day or null if the visit has no exec date.
     */
    public static Date getStartDate(PcgVpVisit iVisit) {
        // Calendar.add rolls the date back one day, crossing month and year boundaries as needed.
        Date lExecTime = iVisit.getExecTime();
        if (lExecTime != null) {
            Calendar lCal = Calendar.getInstance();
            lCal.setTime(lExecTime);
            lCal.add(Calendar.DATE, -1);
            return lCal.getTime();
        }
        return null;
    }

    /**
     * This returns the default end date to use to query PCG for scheduling windows.
     *
     * @param iVisit visit
     * @return end date The visit exec date + 1 month or null if the visit has no exec date.
     */
    public static Date getEndDate(PcgVpVisit iVisit) {
        // Calendar.add with MONTH keeps the day of month, clamping to the last day when the next
        // month is shorter, so day 31 becomes that month's last day.
        Date lExecTime = iVisit.getExecTime();
        if (lExecTime != null) {
            Calendar lCal = Calendar.getInstance();
            lCal.setTime(lExecTime);
            lCal.add(Calendar.MONTH, 1);
            return lCal.getTime();
        }
        return null;
    }

    @Override
    public List<List<VpVisit>> getLinkSets(List visits) {
        // Each set becomes a list; the order of visits within a list follows the set's iteration
        // order.
        List<Set<PcgVpVisit>> lLinkSets = fLinkSetMaker.getLinkSets(visits);

        // Copy the link sets into lists in order to return them
        List<List<VpVisit>> lResult = Lists.newArrayList();

        for (Set<PcgVpVisit> lLinkSet : lLinkSets) {
            List<VpVisit> l = Lists.newArrayList();
            l.addAll(lLinkSet);
            lResult.add(l);
        }

        return lResult;
    }

    @Override
    public void addVisitListener(RegisteredPropertyListener iListener, StVisit iVisit) {
        // Registers one ObjectProperty wrapping the visit under the visit as key before adding the
        // listener, so the listener is tied to that visit.
        ObjectProperty[] lProperties = new ObjectProperty[1];
        ObjectProperty oProperty = new ObjectProperty(iVisit);
        lProperties[0] = oProperty;
        VISIT_LISTENER.register(lProperties, iVisit);
        VISIT_LISTENER.addRegisteredPropertyListener(iListener, iVisit);
    }

    @Override
    public void removeVisitListener(RegisteredPropertyListener iListener, StVisit iVisit) {
        // Removes the listener only; the property registered in addVisitListener is left in place.
        VISIT_LISTENER.removeRegisteredPropertyListener(iListener, iVisit);
    }

    /**
     * Wrapper method to construct a set of visits requests, query the servers, and process the
     * results into something we can display in the GUI.
     */
    private StSchedulabilityVisitResults[] getStSchedulabilityVisitResults(List<PcgVpVisit> iVisits, Date iStartDate, Date iEndDate, boolean runSmartAccounting) {

        // Clear any previous smart accounting sets and mark the windows as up to date.
        if (iVisits.size() > 0 && iVisits.get(0).getProposal() != null) {
            // Smart Accounting sets are cleared before the query and only restored when the server
            // returns same-scheduling sets, so a failed query leaves the proposal with none.
            iVisits.get(0).getProposal().setSmartAccountingSets(null);
            iVisits.forEach(visit -> {
                // A visit whose windows were stale is forced to refetch; after this loop every
                // visit in the list is marked up to date.
                if (!visit.getWindowsUpToDate()) {
                    visit.setKeepVpData(false);
                }

                visit.setWindowsUpToDate(true);
            });
        }

        StSchedulabilityVisitResults[] lResults = new StSchedulabilityVisitResults[0];

        PCGResult lResultList = computeWindows(iVisits, iStartDate, iEndDate, runSmartAccounting);

        // The result is null if the server could not be queried.
        if (lResultList != null) {

            // Only results without the not-calculated flag, including those where the flag is
            // null, get an output slot, so the array can be shorter than the visit list.
            long lNumVisitsToUpdate = lResultList.getVisits().getVisitResult().stream()
                .filter(v -> v.isConstraintNotCalculated() == null || !v.isConstraintNotCalculated())
                .count();
            lResults = new StSchedulabilityVisitResults[(int) lNumVisitsToUpdate];

            Severity lDiagSeverity = null;
            // Results are only stored for visits whose constraints were calculated, so keep a separate
            // index into the results array.
            int lVisitCounter = 0;
            // Result i is paired with visit i, so this relies on the server returning one result
            // per visit in the same order as computePCGVisitList sent them.
            for (int i = 0; i < iVisits.size(); i++) {
                PCGVisitResult lResult = lResultList.getVisits().getVisitResult().get(i);
                PcgVpVisit lVisit = iVisits.get(i);

                if (lResult.isConstraintNotCalculated() == null || !lResult.isConstraintNotCalculated()) {
                    // The severity is WARNING if this visit's unschedulability is explained,
                    // otherwise ERROR.
                    lDiagSeverity = lVisit.isUnschedulabilityExplained() ? Diagnostic.WARNING : Diagnostic.ERROR;

                    PCGAbsoluteWindow lTotalAbs;
                    Date lDisplayStartDate;
                    // Visits with an exec time have their display range extended back to one day
                    // before the exec time when that is earlier than the requested start.
                    if (lVisit.getExecTime() != null) {

                        // Extend the display start back to the visit's default start date.
                        lDisplayStartDate = Dates.earliest(iStartDate, getStartDate(lVisit));
                    } else {
                        lDisplayStartDate = iStartDate;
                    }

                    StVisitSchedulingWindows lWindows = getStVisitSchedulingWindows(lVisit, lResult, lDisplayStartDate, iEndDate);
                    List<Diagnostic> lDiagnostics = getDiagnostics(lResultList, lVisit);
                    // A visit with no schedulable window gets an "Unschedulable Visit" diagnostic
                    // whose severity is WARNING when the visit explains it and ERROR otherwise.
                    if (!lWindows.isThereASchedulableWindow()) {
                        assert lDiagSeverity != null;
                        lDiagnostics.add(new Diagnostic(this, lVisit, lDiagSeverity, "Unschedulable Visit", "Unschedulable Visit"));
                    }

                    /*
                     * Cache the total suitability/scheduling windows so VpVisit checking the remaining scheduling time does not have to recalculate it
                     * from scratch.
                     */
                    lVisit.setCachedTotalSuitability(iStartDate, iEndDate, null);
                    // Both caches are reset first, so they stay null unless the server returned a
                    // total constraint with some positive window.
                    lVisit.setCachedAngleSuitability(null);

                    if (lResult.getConstraints() != null) {
                        List<PCGAbsoluteWindow> lWinList = lResult.getConstraints().getConstraint();

                        // The total is found here by type "total", while
                        // getStVisitSchedulingWindows finds it by the ID "Total Suitability".
                        lTotalAbs = lWinList.stream()
                            .filter(con -> con.getType().equals("total"))
                            .findAny().orElse(null);
                        if (lTotalAbs != null && lTotalAbs.getWindowlist() != null && lTotalAbs.getWindowlist().getWindow().stream().anyMatch(win -> win.getValue() > 0)) {
                            lVisit.setCachedTotalSuitability(iStartDate, iEndDate, lTotalAbs);

                            // The roll-total angle suitability is cached only when the total
                            // suitability itself had a positive window.
                            PCGAbsoluteWindow lAngleAbs = lWinList.stream()
                                .filter(con -> con.getType().equals("roll-total"))
                                .findAny().orElse(null);

                            if (lAngleAbs != null && lAngleAbs.getWindowlist() != null
                                && lAngleAbs.getWindowlist().getWindow().stream().anyMatch(w -> w.getValue() > 0)) {
                                lVisit.setCachedAngleSuitability(lAngleAbs);
                            }
                        }
                    }

                    // Add the visit-specific diagnostics returned by the server.
                    if (lResult.getVisitDiagnostics() != null) {
                        for (PCGDiagnostic lDiag : lResult.getVisitDiagnostics().getDiagnostic()) {
                            if (lDiag.getName() != null && lDiag.getBody() != null) {
                                Severity lSeverity = Severity.NONE;
                                String lLevel = lDiag.getLevel();
                                // Server levels "W" and "E" map to WARNING and ERROR; any other
                                // level string keeps Severity.NONE.
                                switch (lLevel) {
                                    case "W":
                                        lSeverity = Severity.WARNING;
                                        break;
                                    case "E":
                                        lSeverity = Severity.ERROR;
                                        break;
                                }
                                lDiagnostics.add(new Diagnostic(this, lVisit, lSeverity, lDiag.getName(), lDiag.getBody()));
                            }
                        }
                    }

                    // MAZ usage is derived from the windows built above, so it must come after
                    // getStVisitSchedulingWindows.
                    lVisit.setMazUsage(computeMazUsage(lWindows));
                    lVisit.setUsableGuideStarDuration(getUsableGuideStarDuration(lResult));
                    // MAZ windows are stored only for visits that display them; others get null.
                    lVisit.setSpacecraftWindows(lVisit.shouldDisplayMazWindows() ? getMeteoroidAvoidanceWindow(lResult, iStartDate, iEndDate) : null);

                    if (lResult.getBackgroundNoiseData() != null) {
                        lVisit.setBackgroundNoise(lResult.getBackgroundNoiseData().getNoiseData());
                    }

                    // A background limited visit without an exec time should have received background noise values.
                    if (lVisit.hasBackgroundLimitedSr() && lVisit.getExecTime() == null && (lResult.getBackgroundNoiseData() == null || lResult.getBackgroundNoiseData()
                        .getNoiseData().isEmpty())) {
                        lDiagnostics.add(new Diagnostic(this, lVisit, Severity.ERROR, "Background noise values not returned by the constraint calculation server",
                            "The constraint calculation server did not return the background noise values on\n" +
                                "a Background Limited visit."));
                    }

                    // Filled at lVisitCounter, which only advances for calculated visits, so the
                    // array has no gaps.
                    lResults[lVisitCounter] = new StSchedulabilityVisitResults(lVisit, lWindows,
                        lDiagnostics.toArray(new Diagnostic[lDiagnostics.size()]),
                        createReportData(lVisit, lWindows, iStartDate, iEndDate));
                    lVisitCounter++;
                }
            }

            // If the server returned same scheduling sets, record them and update the smart accounting slews.
            if (lResultList.getSameSchedulingSets() != null && lResultList.getSameSchedulingSets().getSameSchedulingSet() != null) {
                // Runs after all visits are processed, because it relies on the up-to-date flags
                // set at the top of this method.
                updateSmartAccountingSlews(iVisits, lResultList.getSameSchedulingSets().getSameSchedulingSet());
            }
        }

        return lResults;
    }

    private double computeMazUsage(StVisitSchedulingWindows iWindows) {
        // Uses the first constraint of the MAZ type; when there is none the usage is 0.
        return iWindows.getConstraintsSchedulingWindows().stream().filter(w -> METEOROID_AVOIDANCE_TYPE.equals(w.getType()))
            .findFirst()
            .map(maz -> computeMazUsage(maz.getSchedulingWindows(), iWindows.getSchedulingWindows()))
            .orElse(0.0);
    }

    private Duration getUsableGuideStarDuration(PCGVisitResult iResult) {
        // Each missing level in the chain gives null; the server value is divided by 1000 before
        // use as seconds, so 90000 becomes 90 seconds.
        return Optional.ofNullable(iResult)
            .map(PCGVisitResult::getMovingTargetGuideStarUsability)
            .map(PCGMovingTargetGuideStarUsability::getUsableGuideStarDuration)
            .map(PCGDuration::getValue)
            .map(v -> v / 1000)
            .map(Duration::seconds)
            .orElse(null);
    }

    private double computeMazUsage(StSchedulingWindowList iMazWindows, StSchedulingWindowList iTotalWindows) {
        long lTotalSchedulable = 0;
        long lMazSchedulable = 0;

        // Only windows with a positive value count; for each, the overlap with every positive MAZ
        // window is added to the MAZ total.
        for (StDoubleSchedulingWindow lTotal : iTotalWindows.<StDoubleSchedulingWindow>getWindowCollection()) {
            if (lTotal.getSchedulingValue() > 0) {
                lTotalSchedulable += lTotal.toTimeRange().getDuration();

                for (StDoubleSchedulingWindow lMaz : iMazWindows.<StDoubleSchedulingWindow>getWindowCollection()) {
                    if (lMaz.getSchedulingValue() > 0 && lTotal.toTimeRange().overlaps(lMaz.toTimeRange()))
                        lMazSchedulable += lTotal.toTimeRange().intersect(lMaz.toTimeRange()).getDuration();
                }
            }
        }
        // Usage is the share of schedulable time not covered by MAZ windows: 10 hours schedulable
        // with 4 hours of MAZ overlap gives 1 - 0.4 = 0.6; no schedulable time gives 0.
        return lTotalSchedulable == 0 ? 0d : 1 - ((double) lMazSchedulable / lTotalSchedulable);
    }

    // Create ancillary report data for the given visit.  Create an
    // ancillary for each constraint type that has windows.
    private StSchedulabilityAncillaryData[] createReportData(PcgVpVisit iVisit, StVisitSchedulingWindows iWindows, Date iStartDate, Date iEndDate) {
        // Tries every configured constraint type in map order and keeps only those for which
        // createReport found windows.
        Set<String> lReportTypes = this.fReportLabelsMap.keySet();
        List<StSchedulabilityAncillaryData> lNewDataList = new ArrayList<>();
        for (String lWindowType : lReportTypes) {
            StSchedulabilityAncillaryData lNewAncillaryData = createReport(iVisit, iWindows, lWindowType, fReportLabelsMap.get(lWindowType), iStartDate, iEndDate);
            if (lNewAncillaryData != null) {
                lNewDataList.add(lNewAncillaryData);
            }
        }
        return lNewDataList.toArray(new StSchedulabilityAncillaryData[lNewDataList.size()]);
    }

    // Create an ancillary roll range report for the visit for the given constraint type,
    // or null if the visit has no windows of that type.
    private StSchedulabilityAncillaryData createReport(PcgVpVisit iVisit, StVisitSchedulingWindows iWindows, String iType, List<String> iLabels, Date iStartDate, Date iEndDate) {
        StSchedulabilityAncillaryData lNewAncillaryData = null;
        // Returns null when the visit has no windows of this type, which createReportData then
        // skips.
        StDoubleConstraintSchedulingWindows lRollConstraintWindows = getWindowsOfType(iWindows, iType);
        if (lRollConstraintWindows != null) {
            // The pattern pads to three integer digits and two decimals, so 5.5 becomes "005.50"
            // and -12.3 becomes "-012.30".
            NumberFormat lOrientFormat = new DecimalFormat("000.00");
            String lCoordinates = "RA: " + lOrientFormat.format(iVisit.getRa()) + " Dec: " + lOrientFormat.format(iVisit.getDec());
            String lVisitName = iVisit.getStName();
            // The range shown is the requested search range, not the extended display start used
            // for visits with an exec time.
            String lDate = fDateFormat.format(iStartDate) + " - " + fDateFormat.format(iEndDate);
            // Label index 0 is the report title and index 1 the constraint label; "V3PA" names the
            // angle axis.
            StSchedulabilityRollReportData lTestData = new StSchedulabilityRollReportData(iVisit, iLabels.get(0), null,
                                                                                    lVisitName, lDate, lCoordinates, iLabels.get(1), "V3PA",
                                                                                    lRollConstraintWindows);
            lNewAncillaryData = new StSchedulabilityAncillaryData(iLabels.get(0), "Roll Range Report", "Visit " + lVisitName, lTestData);
        }
        return lNewAncillaryData;
    }

    /**
     * Finds a set of Scheduling Windows of a Visit given constraint type
     *
     * @param iWindows the Visit Scheduling Windows object
     * @param iType    the required constraint type
     * @return the set of Scheduling Windows for that constraint type
     */
    public StDoubleConstraintSchedulingWindows getWindowsOfType(StVisitSchedulingWindows iWindows, String iType) {
        // Returns the first constraint windows whose type equals iType exactly; a null holder, a
        // null list or no match gives null.
        if (iWindows != null && iWindows.getConstraintsSchedulingWindows() != null) {
            Iterator lIter = iWindows.getConstraintsSchedulingWindows().iterator();
            while (lIter.hasNext()) {
                StDoubleConstraintSchedulingWindows lAbsWindow = (StDoubleConstraintSchedulingWindows) lIter.next();
                if (lAbsWindow.getType() != null && lAbsWindow.getType().equals(iType)) {
                    return lAbsWindow;
                }
            }
        }
        return null;
    }


    private void updateSmartAccountingSlews(List<PcgVpVisit> iVisits, List<PCGSameSchedulingSet> schedulingSets) {

        // Keyed by getID while the links use getStId; if two visits share an ID, the later one
        // wins.
        Map<String, PcgVpVisit> idMap = new HashMap<>(iVisits.size());
        for (PcgVpVisit visit : iVisits) {
            idMap.put(visit.getID(), visit);
        }

        for (PCGSameSchedulingSet set : schedulingSets) {
            for (PCGSameSchedulingSetVisitCost cost : set.getEstimatedVisitCosts()) {
                PcgVpVisit visit = idMap.get(cost.getVisitId());
                // Only visits that are in the list and are external targets get slews; others are
                // skipped.
                if (visit != null && visit.isExternalTarget()) {
                    // Visits after the first in a set take their slew from the server's estimated
                    // cost, or null when their windows are not up to date.
                    if (cost.getSequenceNumber().intValue() != 0) {
                        if (visit.getWindowsUpToDate()) {
                            visit.setSmartAccountingSlew(cost.getVisitSlewSeconds());
                        } else {
                            visit.setSmartAccountingSlew(null);
                        }
                    } else {

                        // The first visit of a set gets its initial slew from the visit.
                        cost.setVisitSlewSeconds(visit.setSmartAccountingInitialSlew());
                    }
                }
            }
        }

        if (iVisits.get(0).getProposal() != null) {
            // The proposal keeps an immutable copy, so later changes to the server's list do not
            // affect it.
            iVisits.get(0).getProposal().setSmartAccountingSets(ImmutableSet.copyOf(schedulingSets));
        }
    }

    /**
     * Extract the scheduling windows from the result of a PCG calc for a given visit.
     *
     * @param iVisit     The visit for which to get the scheduling windows.
     * @param iResult    The PCG result containing windows for this visit.
     * @param iStartDate The start of the search range.
     * @param iEndDate   The end of the search range.
     * @return A newly-created StVisitSchedulingWindows containing the scheduling windows for the given
     * visit.
     */
    private StVisitSchedulingWindows getStVisitSchedulingWindows(PcgVpVisit iVisit, PCGVisitResult iResult, Date iStartDate, Date iEndDate) {

        // Per-constraint windows are built first and passed to the holder; the total suitability
        // windows are added to the holder afterwards.
        List<StConstraintSchedulingWindows> lConstraintWindows = getComponentStConstraintSchedulingWindows(iResult, iStartDate, iEndDate);
        StDoubleVisitSchedulingWindows lWindows = new StDoubleVisitSchedulingWindows(iVisit, lConstraintWindows, new StSchedulabilityAncillaryData[0]);
        try {
            List<PCGAbsoluteWindow> listOfTotalSched = iResult.getConstraints().getConstraint();
            for (PCGAbsoluteWindow lPcgAbsWindow : listOfTotalSched) {
                String lWindowID = lPcgAbsWindow.getID();

                // Only the constraint with the ID "Total Suitability" fills the visit's own
                // scheduling windows.
                if (TOTAL_SUITABILITY.equals(lWindowID)) {
                    populateStWindows(lPcgAbsWindow, lWindows, iStartDate, iEndDate);
                }
            }
        } catch (StModelException ex) {
            // On a model error the method logs and still returns the holder with whatever windows
            // were added before the failure.
            MessageLogger.getInstance().writeError(this, "Error creating schedulability windows");
            ex.printStackTrace();
        }

        return lWindows;
    }

    // This returns the scheduling windows for each constraint.  The labels will be linked so the users can
    // see brief descriptions of the constraints.
    private List<StConstraintSchedulingWindows> getComponentStConstraintSchedulingWindows(PCGVisitResult iResult, Date iStartDate, Date iEndDate) {
        // Generate a set of Windows for each constraint
        List<StConstraintSchedulingWindows> lConstraintWindows = new ArrayList<>();

        // Figure out if there are off-normal windows.
        boolean lOffNormalExist = iResult.getConstraints().getConstraint().stream().anyMatch(c -> OFF_NORMAL_WINDOWS_TYPE.equals(c.getType()));

        List<PCGAbsoluteWindow> listOfConstraints = iResult.getConstraints().getConstraint();
        for (PCGAbsoluteWindow lPcgAbsWindow : listOfConstraints) {
            String lWindowID = lPcgAbsWindow.getID();
            String lWindowType = lPcgAbsWindow.getType();

            // The tooltip is always set to this empty string.
            String lConstraintTip = "";

            // Exclude the total suitability windows, and the field of regard windows when off-normal windows exist.
            if (!TOTAL_SUITABILITY.equals(lWindowID) && !(lOffNormalExist && FIELD_OF_REGARD_WINDOWS_TYPE.equals(lWindowType))) {
                try {

                    // Off-normal windows are displayed as Field of Regard.
                    lWindowID = OFF_NORMAL_WINDOWS_TYPE.equals(lWindowType) ? "Field of Regard" : lWindowID;

                    // Wrapping happens after the relabel so the help anchor is chosen from the
                    // displayed name; the wrapped HTML becomes the description's name and both
                    // label arrays.
                    lWindowID = addConstraintUrl(lWindowID);

                    StConstraintDescription lDesc = new StConstraintDescription(lWindowID, lWindowType, new String[]{lWindowID}, new String[]{lWindowID});
                    lDesc.setToolTipText(lConstraintTip);
                    StDoubleConstraintSchedulingWindows lStWindows = new StDoubleConstraintSchedulingWindows(lDesc);

                    populateStWindows(lPcgAbsWindow, lStWindows, iStartDate, iEndDate);
                    if (METEOROID_AVOIDANCE_TYPE.equals(lWindowType)) {
                        // MAZ windows are inserted at the front; if several exist, each later one
                        // goes ahead of the earlier ones.
                        lConstraintWindows.add(0, lStWindows);
                    } else {
                        lConstraintWindows.add(lStWindows);
                    }
                } catch (StModelException ex) {
                    // A constraint that fails to convert is dropped from the list and the
                    // remaining constraints are still processed.
                    ex.printStackTrace();
                }
            }
        }

        return lConstraintWindows;
    }

    // This is for the spacecraft windows, which are the Meteoroid Avoidance Zone Windows.
    private StDoubleSchedulingWindows getMeteoroidAvoidanceWindow(PCGVisitResult iResult, Date iStartDate, Date iEndDate) {

        StDoubleSchedulingWindows lWindows;

        // Return the windows of the first meteoroid avoidance constraint.
        List<PCGAbsoluteWindow> listOfConstraints = iResult.getConstraints().getConstraint();
        // Stops at the first MAZ constraint; null when the visit has none.
        for (PCGAbsoluteWindow lPcgAbsWindow : listOfConstraints) {
            String lWindowType = lPcgAbsWindow.getType();
            if (METEOROID_AVOIDANCE_TYPE.equals(lWindowType)) {
                lWindows = new StDoubleSchedulingWindows();
                try {
                    populateStWindows(lPcgAbsWindow, lWindows, iStartDate, iEndDate);
                } catch (StModelException ex) {
                    ex.printStackTrace();
                }

                // Returned even when population threw, in which case it holds only the windows
                // added before the failure.
                return lWindows;
            }
        }

        return null;
    }

    // This wraps the constraint name in an html link to its description
    private String addConstraintUrl(String iWindowID) {

        // When getConstraintUrlTag returns an empty tag, the link points at the base constraints
        // help page.
        return "<a href=\"" +
                ToolHelpInfo.VP_JWST_CONSTRAINTS.getUrl() +
                getConstraintUrlTag(iWindowID) + "\">" +
                iWindowID + "</a>";
    }

// This adds the particular constraint tag to the constraints URL
    private String getConstraintUrlTag(String iWindowID) {
        // Tests run in order and the first match wins; for example, an ID starting with "AFTER
        // Visit" matches the "AFTER" prefix and gets after_const, so visit_after is reached only
        // when "AFTER Visit" appears later in the ID.
        String lConstraintTag = "#APTVisitPlannerConstraints-";

        if (iWindowID.startsWith("AFTER")) {
            return lConstraintTag + "after_const";
        } else if (iWindowID.startsWith("BEFORE")) {
            return lConstraintTag + "before_const";
        } else if (iWindowID.startsWith("V3 PA RANGE")) {
            return lConstraintTag + "V3PA_const";
        } else if (iWindowID.contains("AFTER Visit")) {
            return lConstraintTag + "visit_after";
        } else if (iWindowID.startsWith("GROUP Visits")) {
            return lConstraintTag + "group_within";
        } else if (iWindowID.startsWith("SEQUENCE Visits")) {
            return lConstraintTag + "sequence_within";
        } else if (iWindowID.startsWith("PA OFFSET Visit")) {
            return lConstraintTag + "pa_offset";
        } else if (iWindowID.startsWith("SAME V3 PA Visits")) {
            return lConstraintTag + "same_v3pa";
        } else {
            // IDs matching no prefix must equal one of these names exactly; anything else gets an
            // empty tag.
            switch (iWindowID) {
                case "Field of Regard":
                    return lConstraintTag + "FoR_const";

                case "Guide Star Availability":
                    return lConstraintTag + "GS_const";

                case "Earth Avoidance":
                    return lConstraintTag + "earth_const";

                case "Moon Avoidance":
                    return lConstraintTag + "moon_const";

                case "Execution":
                    return lConstraintTag + "Execution";

                case "BETWEEN":
                    return lConstraintTag + "between_const";

                case "PHASE":
                    return lConstraintTag + "phase_const";

                case "BACKGROUND LIMITED":
                    return lConstraintTag + "bkgd_const";

                case "MOVING TARGET":
                    return lConstraintTag + "movingtarg_const";

                case "Combined Absolute Constraints":
                    return lConstraintTag + "combo_abs";

                case "Combined Absolute Roll Constraints":
                    return lConstraintTag + "combo_abs_roll";

                case "Combined Relative Constraints":
                    return lConstraintTag + "combo_relative";

                default:
                    return "";
            }
        }
    }

    /**
     * Helper method to parse scheduling windows from an absolute
     * window from PCG result.
     *
     * @param iPcgAbsWindow A with-in scheduling windows to be included in schedulability.
     *                      This is for one constraint type.
     * @param oStWindows    The newly-created scheduling windows holder.
     * @param iStartDate    The start of the search range.
     * @param iEndDate      The end of the search range.
     * @throws StModelException If there's a conflict with Scheduling Windows.
     */
    private void populateStWindows(PCGAbsoluteWindow iPcgAbsWindow, StDoubleSchedulingWindows oStWindows, Date iStartDate, Date iEndDate) throws StModelException {
        // The list of windows must be present; each window needs start, end and value to be used,
        // while angle ranges are optional.
        for (PCGWindow lPcgWindow : iPcgAbsWindow.getWindowlist().getWindow()) {
            PCGTime lStart = lPcgWindow.getStart();
            PCGTime lEnd = lPcgWindow.getEnd();

            Double lValue = lPcgWindow.getValue();

            List<StAngleRange> lStAngleRanges = new ArrayList<>();
            PCGAngleRangeList lAngleRanges = lPcgWindow.getAngleRanges();

            if (lAngleRanges != null) {
                for (PCGAngleRange lPcgRange : lAngleRanges.getAngleRange()) {
                    // Each server angle range becomes an StAngleRange from its low and high
                    // values.
                    lStAngleRanges.add(new StAngleRange(lPcgRange.getLow().getValue(), lPcgRange.getHigh().getValue()));
                }
            }

            if ((lStart != null) && (lEnd != null) && (lValue != null)) {
                // Keep windows that overlap the search range, clipped to its start.
                if ((lStart.getValue() < iEndDate.getTime()) && (lEnd.getValue() > iStartDate.getTime())) {
                    // Only the start time and value are passed to the holder; the window's end
                    // time is not stored here.
                    long lStartDate = Math.max(lStart.getValue(), iStartDate.getTime());
                    oStWindows.add(new Date(lStartDate), lValue, lStAngleRanges);
                } else if (iPcgAbsWindow.getID().equals("Execution") && lValue != 0.0) {
                    // Nonzero execution windows outside the search range are kept unclipped.
                    oStWindows.add(new Date(lStart.getValue()), lValue, lStAngleRanges);
                }
            }
        }
        // The end date is recorded as the latest date only when some window was added.
        if (!oStWindows.getSchedulingWindows().isEmpty()) {
            oStWindows.setLatestDate(iEndDate);
        }
    }

    // Converts the server's general diagnostics into diagnostics on the given visit.
    private List<Diagnostic> getDiagnostics(PCGResult iResults, StVisit iVisit) {
        List<Diagnostic> lDiags = new ArrayList<>();
        // General server diagnostics are copied onto each visit, so every visit in a run repeats
        // them; entries missing a name or body are skipped.
        for (PCGDiagnostic lDiag : iResults.getDiagnostics().getDiagnostic()) {
            if (lDiag.getName() != null && lDiag.getBody() != null) {
                Severity lSeverity = Severity.NONE;
                String lLevel = lDiag.getLevel();
                // Same level mapping as the visit-specific diagnostics: "W" to WARNING, "E" to
                // ERROR, anything else to NONE.
                switch (lLevel) {
                    case "W":
                        lSeverity = Severity.WARNING;
                        break;
                    case "E":
                        lSeverity = Severity.ERROR;
                        break;
                }
                lDiags.add(new Diagnostic(this, iVisit, lSeverity, lDiag.getName(), lDiag.getBody()));
            }
        }
        return lDiags;
    }

    // Queries the server for the visits' windows; returns null if the server could not be queried.
    private PCGResult computeWindows(List<PcgVpVisit> iVisits, Date iStartDate, Date iEndDate, boolean runSmartAccounting) {
        // Uses the first visit's proposal for the proposal number, so all visits are assumed to
        // share that proposal.
        PcgVpProposal lProposal = iVisits.get(0).getProposal();
        PCGVisitList lPcgVisitList = computePCGVisitList(iVisits);
        PCGLinkList lPcgLinkList = makePCGLinkList(iVisits);
        // The Smart Accounting flag and date range travel to the server in these parameters.
        PCGParameters lPcgParameters = PcgFactory.makePCGParameters(lProposal.getProposalNumber(), iStartDate, iEndDate, runSmartAccounting);
        try {
            MessageLogger.getInstance().writeDebug(this, "Calling PCG for " + iVisits);
            return PcgNetworkClient.generatePCGResult(lPcgVisitList, lPcgLinkList, lPcgParameters);
        } catch (PcgException ex) {
            // Check whether the server can be reached at all to choose the message.
            try {
                // A second call checks whether the server answers at all: if it does, the message
                // blames processing time or load; if this call also fails, the generic unreachable
                // message is shown.
                PcgNetworkClient.getVersion();
                // Any moving target in the request selects the message asking the user to wait
                // before retrying.
                if (iVisits.stream().anyMatch(PcgVpVisit::isMovingTarget)) {
                    MessageLogger.getInstance().writeError(this,
                        "<html><b>Unable to contact the Proposal Constraint Generator</b><br/><br/>This may be due to the time required to process a moving target.<br/> Please wait at least 30 minutes before trying again.<br/>If this problem persists, please restart APT or contact the help desk at <a href=\"mailto:helpdesk@support.example\">helpdesk@support.example</a></html>",
                        true, ex);
                } else {
                    MessageLogger.getInstance().writeError(this,
                        "<html><b>Unable to contact the Proposal Constraint Generator</b><br/><br/>This may be due to the server being overloaded. Please try again later.<br/>If this problem persists, please restart APT or contact the help desk at <a href=\"mailto:helpdesk@support.example\">helpdesk@support.example</a></html>",
                        true, ex);
                }
            } catch (PcgException ex2) {
                MessageLogger.getInstance().writeError(this, UNABLE_TO_CONTACT_PCG_MESSAGE, true, ex);
            }
            // Null tells getStSchedulabilityVisitResults that no results exist, leaving it to
            // return an empty array.
            return null;
        }
    }

    private PCGVisitList computePCGVisitList(List<PcgVpVisit> iDMVisits) {
        PCGVisitList lVisits = new PCGVisitList();
        // Keeps the input order, which getStSchedulabilityVisitResults relies on when pairing
        // result i with visit i.
        for (PcgVpVisit lDMVisit : iDMVisits) {
            PCGVisit lPCGVisit = PcgFactory.makePCGVisit(lDMVisit);
            lVisits.getVisit().add(lPCGVisit);
        }
        return lVisits;
    }

    // Builds the PCG links for all proposal links that involve any of the given visits.
    private PCGLinkList makePCGLinkList(List<PcgVpVisit> iVisits) {
        PCGLinkList lLinks = new PCGLinkList();
        // An empty visit list or a visit without a proposal yields an empty link list.
        if (iVisits.isEmpty()) {
            return lLinks;
        }
        PcgVpProposal lProp = iVisits.get(0).getProposal();
        if (lProp == null) {
            return lLinks;
        }
        // A link is sent if at least one of its visits is in this run, so it can name visits
        // outside the list.
        for (PcgAfterLink lAfter : lProp.getAfterLinks()) {
            if (linkContainsAnyVisits((LinkableEdge) lAfter, iVisits)) {
                // The second visit is passed first, so its ID precedes the first visit's ID in the
                // link.
                addAfterLink(lLinks, lAfter.getSecondVisit(), lAfter.getFirstVisit(), lAfter.getMinInterval(), lAfter.getMaxInterval());
            }
        }
        for (PcgGroupWithinLink lGW : lProp.getGroupAndSeqWithinLinks()) {
            if (linkContainsAnyVisits((LinkableEdge) lGW, iVisits)) {
                addGroupLink(lLinks, lGW.isSequential(), lGW.isNonInt(), lGW.getInterval(), lGW.getVisits());
            }
        }
        for (PcgOrientFromLink lOF : lProp.getOrientFromLinks()) {
            if (linkContainsAnyVisits((LinkableEdge) lOF, iVisits)) {
                addOrientLink(lLinks, lOF.getOrientedVisit(), lOF.getReferenceVisit(), lOF.getMinAngle(), lOF.getMaxAngle());
            }
        }
        for (PcgSameOrientLink lSO : lProp.getSameOrientLinks()) {
            if (linkContainsAnyVisits((LinkableEdge) lSO, iVisits)) {
                addSameOrient(lLinks, lSO.getVisits());
            }
        }
        return lLinks;
    }

    /**
     * Keeps only the linked visits that are also in iVisits and reports whether any remain.
     */
    private boolean linkContainsAnyVisits(LinkableEdge<PcgVpVisit> lLink, List<PcgVpVisit> iVisits) {
        Collection<PcgVpVisit> lLinkedVisits = lLink.getLinkedVertices();
        lLinkedVisits.retainAll(iVisits);
        return !lLinkedVisits.isEmpty();
    }

    /**
     * Separations are passed through as raw longs; the visit IDs are ordered second visit then
     * first visit.
     */
    private void addAfterLink(PCGLinkList oLinkList, PcgVpVisit iSecondVisit, PcgVpVisit iFirstVisit, long lAfterBy, long lAfterTo) {
        PCGLink lAfterLink = new PCGLink();
        lAfterLink.setLinkType(":after");
        PCGDuration lMinSep = new PCGDuration();
        PCGDuration lMaxSep = new PCGDuration();
        lMinSep.setValue(lAfterBy);
        lMaxSep.setValue(lAfterTo);
        lAfterLink.setMinSeparation(lMinSep);
        lAfterLink.setMaxSeparation(lMaxSep);
        PCGVisitIDList visitIDs = new PCGVisitIDList();
        visitIDs.getVisitID().add(iSecondVisit.getStId());
        visitIDs.getVisitID().add(iFirstVisit.getStId());
        lAfterLink.setVisitIDs(visitIDs);
        oLinkList.getLink().add(lAfterLink);
    }

    /**
     * The oriented visit's ID comes before the reference visit's ID; the angle range runs from the
     * min to the max angle.
     */
    private void addOrientLink(PCGLinkList oLinkList, PcgVpVisit iPcgVisit, PcgVpVisit lOrientFromVisit, double lOrientMin, double lOrientMax) {
        PCGLink lOrientLink = new PCGLink();
        lOrientLink.setLinkType(":orient-from");
        PCGAngle lOrientRangeMin = new PCGAngle();
        PCGAngle lOrientRangeMax = new PCGAngle();
        lOrientRangeMin.setValue(lOrientMin);
        lOrientRangeMax.setValue(lOrientMax);
        PCGAngleRange lAngleRange = new PCGAngleRange();
        lAngleRange.setLow(lOrientRangeMin);
        lAngleRange.setHigh(lOrientRangeMax);
        lOrientLink.setAngleRange(lAngleRange);
        PCGVisitIDList lVisitIDs = new PCGVisitIDList();
        lVisitIDs.getVisitID().add(iPcgVisit.getStId());
        lVisitIDs.getVisitID().add(lOrientFromVisit.getStId());
        lOrientLink.setVisitIDs(lVisitIDs);
        oLinkList.getLink().add(lOrientLink);
    }

    /**
     * All visits of the link are listed with no angle or separation.
     */
    private void addSameOrient(PCGLinkList oLinkList, Collection<PcgVpVisit> iPcgVisits) {
        PCGLink lOrientLink = new PCGLink();
        lOrientLink.setLinkType(":same-orient");
        PCGVisitIDList lVisitIDs = new PCGVisitIDList();
        for (PcgVpVisit lVisit : iPcgVisits) {
            lVisitIDs.getVisitID().add(lVisit.getStId());
        }
        lOrientLink.setVisitIDs(lVisitIDs);
        oLinkList.getLink().add(lOrientLink);
    }

    /**
     * Sequential links use ":sequential-within" and others ":group-within"; the minimum separation
     * is always 0 and the maximum is the link's interval.
     */
    private void addGroupLink(PCGLinkList oLinkList, boolean lIsSequential, boolean lIsNonInt, long lGroupWithinTime, Collection<PcgVpVisit> lObservations) {
        String lLinkType = lIsSequential ? ":sequential-within" : ":group-within";
        PCGLink lGroupLink = new PCGLink();
        lGroupLink.setLinkType(lLinkType);
        lGroupLink.setNonInt(lIsNonInt);
        PCGDuration lMinDurationZero = new PCGDuration();
        lMinDurationZero.setValue(0L);
        PCGDuration lMaxDuration = new PCGDuration();
        lMaxDuration.setValue(lGroupWithinTime);
        lGroupLink.setMinSeparation(lMinDurationZero);
        lGroupLink.setMaxSeparation(lMaxDuration);
        PCGVisitIDList visitIDs = new PCGVisitIDList();
        for (PcgVpVisit lPcgVisit : lObservations) {
            visitIDs.getVisitID().add(lPcgVisit.getStId());
        }
        lGroupLink.setVisitIDs(visitIDs);
        oLinkList.getLink().add(lGroupLink);
    }

    @Override
    public void setupEngineToolItems(List<VpVisit> visitsFromContext, JMenuItem[] outMenuItems, VpTool vpTool, TinaContext fContext) {
        PcgVpProposal lProposal = TinaAdapterFactory.adaptTo(fContext.getCurrentDocument(), PcgVpProposal.class);
        // The menu array needs at least three entries; slot 2 is set up when the document has no
        // PCG proposal or has a Smart Accounting one.
        if (lProposal == null || lProposal.isSmartAccountingProposal()) {
            outMenuItems[2].setAction(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The action selects every all-visits container of the current document and
                    // forces a run, so the whole proposal is recalculated; with no container it
                    // does nothing.
                    List<AllVisitsContainer> elems = fContext.getCurrentDocument().getChildren(AllVisitsContainer.class);
                    if (elems.size() > 0) {
                        fContext.setSelections(elems.toArray(new TinaDocumentElement[elems.size()]));
                        vpTool.forceRunSelectedVisits();
                    }
                }
            });
            outMenuItems[2].setText("Force Run Smart Accounting");
            outMenuItems[2].setVisible(true);
        }
    }

    @Override
    public Statusable.StatusIssue isDocumentReadyForSubmission(TinaDocument iDocument, List<VpVisit> lDocumentVisits, VpVisitsDataManager iVisitsDataManager) {
        // Null means no issue; proposals that are not Smart Accounting proposals are never
        // flagged, while a document without a PCG proposal still has its visits checked.
        PcgVpProposal lProposal = TinaAdapterFactory.adaptTo(iDocument, PcgVpProposal.class);
        // Only smart accounting proposals need up to date smart accounting.
        if (lProposal != null && !lProposal.isSmartAccountingProposal()) {
            return null;
        }

        for (VpVisit visit : lDocumentVisits) {
            if (visit instanceof PcgVpVisit) {
                PcgVpVisit pcgVisit = (PcgVpVisit) visit;

                // Any PCG visit with stale Smart Accounting, no planner data or stale windows
                // flags the document; visits of other types are ignored.
                if (!pcgVisit.isSmartAccountingUpToDate() || iVisitsDataManager.getDataForVisit(pcgVisit) == null || !iVisitsDataManager.getDataForVisit(pcgVisit).isSchedulingWindowsUpToDate()) {
                    return new Statusable.StatusIssue(shortStatus, longStatus);
                }
            }
        }

        return null;
    }

    @Override
    public List<List<VpVisit>> groupByRunSet(List<List<VpVisit>> iLinkSets) {
        // Only the exact value "false" turns off Smart Accounting grouping.
        if ("false".equals(sSmartAccountingProperty)) {
            return super.groupByRunSet(iLinkSets);
        }

        // Empty link sets are dropped and the rest are grouped by the proposal of their first
        // visit.
        Map<PcgVpProposal, List<List<VpVisit>>> lProposalMap = getPcgVpProposalListMap(
            iLinkSets.stream().filter(ls -> !ls.isEmpty()).collect(Collectors.toList()),
            ls -> ((PcgVpVisit) ls.get(0)).getProposal());

        return lProposalMap.entrySet().stream().flatMap(entry -> {
            int lTotalVisits = entry.getValue().stream().mapToInt(List::size).sum();
            PcgVpProposal lProposal = entry.getKey();
            // Example: a Smart Accounting proposal with 10 visits in link sets of 4, 3 and 3
            // becomes one run set of 10; otherwise the default grouping is applied to that
            // proposal's sets.
            if (lTotalVisits == lProposal.getNumberOfVisits() && lProposal.isSmartAccountingProposal()) {
                return Stream.of(entry.getValue().stream().flatMap(Collection::stream).collect(Collectors.toList()));
            } else {
                return super.groupByRunSet(entry.getValue()).stream();
            }
        }).collect(Collectors.toList());
    }

    private static <T> Map<PcgVpProposal, List<T>> getPcgVpProposalListMap(List<T> iLinkSets, Function<T, PcgVpProposal> iProposalExtractor) {
        Map<PcgVpProposal, List<T>> lProposalMap = new HashMap<>();
        for (T ls : iLinkSets) {
            PcgVpProposal lProposal = iProposalExtractor.apply(ls);
            // Keeps the input order within each proposal's list; a null proposal becomes its own
            // group.
            lProposalMap.putIfAbsent(lProposal, new ArrayList<>());
            lProposalMap.get(lProposal).add(ls);
        }
        return lProposalMap;
    }

    public static boolean isSmartAccountingReadyToRun(List<VpVisit> iContextVisits) {
        List<PcgVpVisit> lPcgVisits = iContextVisits.stream()
            .filter(PcgVpVisit.class::isInstance)
            .map(PcgVpVisit.class::cast)
            .collect(Collectors.toList());

        // All context visits must be PCG visits and the list must not be empty.
        if (lPcgVisits.size() > 0 && iContextVisits.size() == lPcgVisits.size()) {
            PcgVpProposal lProposal = lPcgVisits.get(0).getProposal();

            if (lProposal != null && lProposal.isSmartAccountingProposal()) {
                // Ready only when every visit of one Smart Accounting proposal is selected and at
                // least one of them is out of date; e.g. all 8 of 8 visits with one stale gives
                // true.
                boolean lOneEntireJwstProposalSelected = lProposal.getNumberOfVisits() == lPcgVisits.size() && lPcgVisits.stream().allMatch(iVisit -> iVisit.getProposal() == lProposal);
                boolean lAnySAOutOfDate = lPcgVisits.stream().anyMatch(visit -> !visit.isSmartAccountingUpToDate());

                return lOneEntireJwstProposalSelected && lAnySAOutOfDate;
            }
        }

        return false;
    }
}
