/*
 * Holds the schedulability results computed for one visit, tracks whether they are still current,
 * and saves and restores them as XML. It listens to its visit's property changes and to version
 * changes, and either can drive the state to out of date through setState, the single place the
 * state changes, which also notifies listeners and resets the up-to-date flag.
 * setSchedulingWindows stores fresh results and pushes derived data onto the visit: merged
 * schedulable windows, the longest window length, roll angle ranges and field-of-regard windows.
 * Loading takes two calls: initializeFromDom(Element) stores the element and
 * initializeFromDom(VpVisit) later parses it, rebuilding windows from a compact space-separated
 * attribute that getAttribute writes.
 */
package edu.belsavel.visitplanner;

import com.google.common.collect.ImmutableList;

import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.CasmDescriptionException;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpSchedulableWindow;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpVisit;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpVisit;
import edu.belsavel.apt.utilities.AngleRange;
import edu.belsavel.apt.utilities.AngleRangeSet;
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
import edu.belsavel.schedulability.model.StSchedulingWindowList;
import edu.belsavel.schedulability.model.StSchedulingWindows;
import edu.belsavel.schedulability.model.StVisit;
import edu.belsavel.schedulability.model.StVisitData;
import edu.belsavel.schedulability.model.StVisitDataListener;
import edu.belsavel.schedulability.model.StVisitDataState;
import edu.belsavel.schedulability.model.StVisitSchedulingWindows;
import edu.belsavel.utilities.Duration;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.Severity;
import edu.belsavel.utilities.jdombinding.JdomBinding;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jdom2.Attribute;
import org.jdom2.DataConversionException;
import org.jdom2.Element;

public class VpVisitData extends AbstractStProcessingDiagnosable implements PropertyChangeListener, StVisitData, JdomBinding {

    /**
     * Name of the root element that getDomElement creates.
     */
    public static final String XMLNAME = "VpVisitData";

    // Strings for XMLIO
    protected static final String XMLDIAGNOSTIC = "Diagnostic";
    /**
     * Child element names for ancillary data; a roll report is nested inside an ancillary element
     * instead of being given as String children.
     */
    protected static final String XMLANCILLARYDATA = "AncillaryData";
    protected static final String XMLROLLREPORTDATA = "RollReportData";

    /**
     * Element names for the nested window structure: visit windows hold constraint windows, and
     * each carries its windows in the PCF attribute.
     */
    protected static final String XMLVISITSCHEDULINGWINDOWS = "StVisitSchedulingWindows";
    protected static final String XMLCONSTRAINTSCHEDULINGWINDOWS = "StConstraintSchedulingWindows";
    protected static final String XMLSCHEDULINGWINDOWLIST = "StSchedulingWindowList";
    protected static final String XMLSCHEDULINGWINDOW = "StSchedulingWindow";

    /**
     * Attribute holding a window list as space-separated tokens; getAttribute writes it and
     * addSchedulingWindows parses it.
     */
    protected static final String XMLPCFATTRIBUTE = "StSchedulingPCF";
    protected static final String XMLSTARTDATE = "StartDate";
    protected static final String XMLENDDATE = "EndDate";
    protected static final String XMLSCHEDULINGVALUE = "SchedulingValue";
    protected static final String XMLENGINEVERSIONATT = "EngineVersion";
    protected static final String XMLNAMEATT = "Name";
    protected static final String XMLTYPEATT = "Type";
    /**
     * Names for the PcgVpVisit-only extras: the smart accounting slew is a child element and the
     * guide star duration is an attribute in seconds.
     */
    protected static final String XMLSMARTACCOUNTING = "smartAccountingSlew";
    protected static final String XMLUSABLEGUIDESTARDURATION = "usableGuideStarDuration";

    /**
     * Sentinel version meaning no version has been loaded; checkOutOfDateVersion never marks data
     * out of date while fVersion equals it.
     */
    private static final String INITIAL_VERSION = "None";
    /**
     * Never left null by the constructors or by setSchedulingWindows, so getAncillaryData and
     * getDomElement can iterate it directly.
     */
    private StSchedulabilityAncillaryData[] fAncillaryData = null;

    /**
     * A HashSet, so adding the same listener twice registers it once, and the order of
     * notification is unspecified.
     */
    private final Collection<StVisitDataListener> fListeners = new HashSet<>();
    /**
     * Data starts out of date until results arrive; only setState assigns this field.
     */
    private StVisitDataState fState = StVisitDataState.OUT_OF_DATE;
    private VpVisit fVisit = null;
    /**
     * DOM element kept between initializeFromDom(Element) and initializeFromDom(VpVisit); the
     * second call reads it, so the first must come before it.
     */
    private Element fElement = null;
    /**
     * Version the cached results were computed with, read from XML; it is compared against
     * fEngineVersion.
     */
    private String fVersion = INITIAL_VERSION;
    /**
     * Version of the engine that is running now; null until set, and while null no version
     * mismatch is detected.
     */
    private String fEngineVersion = null;
    private StVisitSchedulingWindows fWindows = null;
    /**
     * Set by setSchedulingWindowsUpToDate and overwritten by setState whenever the state actually
     * changes.
     */
    private boolean fWindowsAreUpToDate = false;

    /**
     * Used on the XML load path; no visit is attached until initializeFromDom(VpVisit) sets one
     * and registers this object as a listener.
     */
    public VpVisitData() {
        fAncillaryData = new StSchedulabilityAncillaryData[0];
    }

    /**
     * Registers for the visit's property changes so that edits affecting scheduling push this data
     * out of date through propertyChange.
     */
    public VpVisitData(VpVisit iVisit) {
        setVisit(iVisit);
        getVisit().addPropertyChangeListener(this);
        fAncillaryData = new StSchedulabilityAncillaryData[0];
    }

    public String getVersion() {
        return fVersion;
    }

    @Override
    public void setVersion(String iVersion) {
        fVersion = iVersion;
        // Any change of either version re-runs the mismatch check, so setVersion and
        // setEngineVersion may be called in either order.
        checkOutOfDateVersion();
    }

    /**
     * Example: engine version "A" and stored version "B" give OUT_OF_DATE and clear the smart
     * accounting slew; a stored "None" or an unset engine version leaves the state unchanged.
     */
    private void checkOutOfDateVersion() {
        // If the engine version doesn't match a non-initial version, the visit data is out of date
        if (fEngineVersion != null && !INITIAL_VERSION.equals(fVersion) && !fEngineVersion.equals(fVersion)) {
            setState(StVisitDataState.OUT_OF_DATE);

            // The slew cached on a PcgVpVisit belongs to the stale results, so it is cleared along
            // with them.
            if (getVisit() instanceof PcgVpVisit) {
                ((PcgVpVisit) getVisit()).setSmartAccountingSlew(null);
            }
        }
    }

    // -------------------------------- Listeners --------------------------------
    @Override
    public void addListener(StVisitDataListener iNewListener) {
        getListeners().add(iNewListener);
    }

    @Override
    public StSchedulabilityAncillaryData[] getAncillaryData() {
        // Returns a new array, so callers cannot replace entries in the stored array, though the
        // elements themselves are shared.
        final StSchedulabilityAncillaryData[] lExportAncillaryData = new StSchedulabilityAncillaryData[fAncillaryData.length];
        for (int i = 0; i < fAncillaryData.length; i++) {
            lExportAncillaryData[i] = fAncillaryData[i];
        }
        return lExportAncillaryData;
    }

    final protected Collection<StVisitDataListener> getListeners() {
        return fListeners;
    }

    /**
     * Null before any results are set and after a ClearVPCache event.
     */
    final public StVisitSchedulingWindows getSchedulingWindows() {
        return fWindows;
    }

    @Override
    final public StVisitDataState getState() {
        return fState;
    }


    @Override
    final public StVisit getVisit() {
        return fVisit;
    }

    /**
     * Writes the raw flag without touching the state; the public setSchedulingWindowsUpToDate also
     * derives the state from it.
     */
    private void setWindowsAreUpToDate (boolean iuptodate) {
        fWindowsAreUpToDate = iuptodate;
    }

    @Override
    public boolean isSchedulingWindowsUpToDate() {
        return fWindowsAreUpToDate;
    }

    @Override
    public void setEngineVersion(String iVersion) {
        fEngineVersion = iVersion;
        checkOutOfDateVersion();
    }

    public String getEngineVersion() {
        return fEngineVersion;
    }

    @Override
    public void propertyChange(PropertyChangeEvent iEvent) {
        // Property names that still invalidate the windows but keep the smart accounting slew.
        final ImmutableList<String> ignoredProperties = ImmutableList.of("ID", "TargetID", "Overheads", "Diagnostics");

        // Events from any other source are ignored.
        if (iEvent.getSource() == getVisit()) {
            // Only properties the visit reports as affecting this data do anything. ClearVPCache
            // drops the results entirely, while every other property keeps them but marks them
            // stale, which sets the state to OUT_OF_DATE.
            if (((VpVisit) getVisit()).doesPropertyAffectVp(iEvent.getPropertyName())) {
                if (iEvent.getPropertyName().equals("ClearVPCache")) clearCachedVPSuitability();
                else setSchedulingWindowsUpToDate(false);
                ((VpVisit)getVisit()).setWindowsUpToDate(false);
                // Any relevant property outside the ignored list also invalidates the cached slew.
                if (getVisit() instanceof PcgVpVisit && !ignoredProperties.contains(iEvent.getPropertyName()))
                    ((PcgVpVisit)getVisit()).setSmartAccountingSlew(null);
            }
        }
    }

    @Override
    public void removeListener(StVisitDataListener iListener) {
        getListeners().remove(iListener);
    }

    @Override
    final public void setOutOfDate() {
            // Goes through setState so listeners hear of the change and the up-to-date flag is
            // cleared.
            setState(StVisitDataState.OUT_OF_DATE);
    }


    /**
     * Stores the given array itself without copying it; setSchedulingWindows replaces it whenever
     * new results arrive.
     */
    final public void setAncillaryData(StSchedulabilityAncillaryData[] iNewData) {
        fAncillaryData = iNewData;
    }

    @Override
    final public void setSchedulingWindows(StSchedulabilityVisitResults iNewWindowsData) {
        // Erase any old results, whether good or bad.
        clearOutputDiagnostics();
        // Null results go to the else branch, which empties everything and marks the data out of
        // date.
        if (iNewWindowsData != null) {
            fWindows = iNewWindowsData.getSchedulingWindows();

            // The field of regard comes from the first double-valued constraint window whose name
            // contains "Combined Absolute Constraints"; when none matches, the visit keeps its
            // previous field-of-regard windows.
            final Optional<StDoubleConstraintSchedulingWindows> fieldOfRegard = iNewWindowsData.getSchedulingWindows()
                    .getConstraintsSchedulingWindows()
                    .stream()
                    .filter(StDoubleConstraintSchedulingWindows.class::isInstance)
                    .map(StDoubleConstraintSchedulingWindows.class::cast)
                    .filter(w -> w.getName().contains("Combined Absolute Constraints"))
                    .findFirst();

            fieldOfRegard.ifPresent(w -> fVisit.setFieldOfRegardWindows(convertToVpWindow(w.getSchedulableWindows())));

            // Diagnostics are added only after the clear at the top, so old results never leak
            // into the new set.
            addOutputDiagnostics(iNewWindowsData.getDiagnostics());

            fAncillaryData = iNewWindowsData.getAncillaryData();
            // Null ancillary data is replaced by an empty array to keep the field non-null.
            if (fAncillaryData == null) {
                fAncillaryData = new StSchedulabilityAncillaryData[0];
            }

            fVisit.setSchedulable(fWindows.isThereASchedulableWindow());

            final StSchedulingWindowList lWindows = fWindows.getSchedulableWindows();
            // The schedulable windows handed to the visit are merged where one ends exactly where
            // the next starts; see simplifyWindows.
            fVisit.setSchedulableWindows(convertToVpWindow(lWindows));

            // Longest schedulable window in whole seconds; with no windows max() is empty and the
            // visit keeps its previous maximum.
            lWindows.getWindowCollection()
                    .stream()
                    .mapToLong(w -> windowDurationInSeconds(w))
                    .max()
                    .ifPresent(duration -> fVisit.setMaximumSchedulingWindowDuration(duration));

            // The angles are read from fWindows, so this has to follow the assignment of fWindows
            // above.
            fVisit.setSchedulableAngles(computeSchedulableAngles());

            // The up-to-date flag is taken from the visit, and this call also sets the state to
            // SCHEDULABLE or UNSCHEDULABLE when that flag is true.
            setSchedulingWindowsUpToDate(fVisit.getWindowsUpToDate());

        } else {
            fWindows = null;
            fAncillaryData = new StSchedulabilityAncillaryData[0];
            setSchedulingWindowsUpToDate(false);
        }
    }

    /**
     * Turns engine windows into start and end pairs for the visit; scheduling values and angle
     * ranges are dropped.
     */
    private List<VpSchedulableWindow> convertToVpWindow(StSchedulingWindowList iWindow) {
        final Collection<StSchedulingWindow> windowCollection = iWindow.getWindowCollection();
        final List<VpSchedulableWindow> lRawWindows =
                windowCollection.stream()
                .map(w -> new VpSchedulableWindow(w.getStartingDate(), w.getEndingDate()))
                .collect(Collectors.toList());
        return simplifyWindows(lRawWindows);
    }

    /**
     * Merges windows in a single pass in input order. Example: [0,100], [100,200], [250,300]
     * become [0,200], [250,300]. Only an exact start equal to the previous end merges, so
     * overlapping windows stay separate, and empty input gives an immutable empty list.
     */
    private List<VpSchedulableWindow> simplifyWindows(final List<VpSchedulableWindow> lRawWindows) {
        if (lRawWindows.isEmpty()) return ImmutableList.of();
        else {
            final ArrayList<VpSchedulableWindow> lSimplified = new ArrayList<>();
            lSimplified.add(lRawWindows.getFirst());
            for (final VpSchedulableWindow lWindow : lRawWindows.subList(1, lRawWindows.size())) {
                final VpSchedulableWindow lLast = lSimplified.getLast();
                if (lWindow.getStart().equals(lLast.getEnd())) {
                    // Replaces the last merged window with a longer one rather than changing it,
                    // since a new VpSchedulableWindow is built.
                    lSimplified.set(lSimplified.size()-1, new VpSchedulableWindow(lLast.getStart(), lWindow.getEnd()));
                } else {
                    lSimplified.add(lWindow);
                }
            }
            return lSimplified;
        }
    }

    // Return a list of angle ranges which may allow the visit to be scheduled
    private List<AngleRange> computeSchedulableAngles() {
        // Angle ranges are gathered from the "roll-total" constraint only; if it is missing the
        // result is an empty list.
        AngleRangeSet lAngleRangeSet = new AngleRangeSet();
        final StConstraintSchedulingWindows lRollWindows = getWindowsOfType("roll-total");
        if (lRollWindows != null) {
            // Collect the angle ranges of all schedulable roll windows
            Collection<StSchedulingWindow> lWindows = lRollWindows.getSchedulableWindows().getWindowCollection(); 
            lWindows.stream()
                .map(StSchedulingWindow::getAngleRanges)
                .flatMap(Collection::stream)
                .map(ar -> new AngleRange(ar.getfStartAngle(), ar.getfEndAngle()))
                .forEach(lAngleRangeSet::add);
        }
        // List.copyOf returns an unmodifiable list, and it throws if any range in the set is null.
        return List.copyOf(lAngleRangeSet.getAngleRanges());
    }

    private final long windowDurationInSeconds(StSchedulingWindow iWindow) {
        // Milliseconds between the two dates, divided by 1000 with truncation: a window of 90500
        // ms counts as 90 seconds.
        return (iWindow.getEndingDate().getTime() - iWindow.getStartingDate().getTime()) / 1000;
    }

    @Override
    final public void setUpdating() {
        // UPDATING counts as not up to date in setState, so this also clears the flag and resets
        // keep-data on a PcgVpVisit.
        setState(StVisitDataState.UPDATING);
    }

    final protected void setVisit (VpVisit iNewVisit) {
        fVisit = iNewVisit;
    }

    // Set whether the scheduling windows are up to date (or not out of date).
    final public void setSchedulingWindowsUpToDate(boolean iWindowsAreUpToDate) {
        setWindowsAreUpToDate(iWindowsAreUpToDate);
        if (isSchedulingWindowsUpToDate()) {
            if (fWindows.isThereASchedulableWindow()) {
                setState(StVisitDataState.SCHEDULABLE);
            } else {
                setState(StVisitDataState.UNSCHEDULABLE);
            }
        } else {
            setState(StVisitDataState.OUT_OF_DATE);
        }
    }

    /**
     * Set the state of the Visit data and notify listeners if and only if the
     * state is different than the current state.
     *
     * This should be only place where fState is changed
     * @param iNewState The new state of the Visit data.
     * @return true if the state changed and listeners notified.
     */
    final private boolean setState (StVisitDataState iNewState) {
        boolean lStateChanged = false;
        final StVisitDataState lOldState = fState;
        // Listeners are notified before the up-to-date flag is adjusted below, so during the
        // callback isSchedulingWindowsUpToDate still returns the old value.
        fState = iNewState;
        if (fState != lOldState) {
            for (final StVisitDataListener iListener : fListeners) {
                iListener.stateChanged(this, lOldState, iNewState);
            }
            lStateChanged = true;
            // SCHEDULABLE and UNSCHEDULABLE imply the windows are current, while OUT_OF_DATE and
            // UPDATING imply they are not; when the state does not change, the flag is left as it
            // was.
            if ((iNewState != StVisitDataState.OUT_OF_DATE) && (iNewState != StVisitDataState.UPDATING)) {
                setWindowsAreUpToDate(true); // presume everything is up to date
            } else {
                setWindowsAreUpToDate(false);
                recordVisitDataOutOfDate();
            }
        } else {
            lStateChanged = false;
        }
        return lStateChanged;
    }

    // Prepare the Pcg Visit (smart accounting) for recalculation (only relevant for PcgVpVisits)
    private void recordVisitDataOutOfDate() {
        // Only a PcgVpVisit has keep-data and slew fields, so every other visit type is left
        // untouched.
        if (getVisit() instanceof PcgVpVisit) {
            final PcgVpVisit lVisit = (PcgVpVisit) getVisit();
            lVisit.setKeepVpData(false);
        }
    }

    // Drop the cached scheduling results
    private void clearCachedVPSuitability() {
        // Passing null empties the windows and ancillary data and sets the state to OUT_OF_DATE.
        setSchedulingWindows(null);
    }


    // ----------------------- Load and Save XML Member functions --------------------------
    public void initializeFromDom(Element iElement) {
        // Only stores the element; parsing waits for initializeFromDom(VpVisit), because the
        // parsed objects need the visit.
        fElement = iElement;
    }

    public void initializeFromDom(VpVisit iVisit) throws StModelException, DataConversionException, CasmDescriptionException {
        // The visit must be set before parsing, since diagnostics, windows and roll reports are
        // built with fVisit.
        setVisit(iVisit);
        getVisit().addPropertyChangeListener(this);

        // The version is applied before the windows are loaded and checked again afterwards, so a
        // mismatch with an engine version that is already set leaves the data out of date.
        if (fElement.getAttribute(XMLENGINEVERSIONATT) != null) {
            String lCacheDataEngineVersion = fElement.getAttribute(XMLENGINEVERSIONATT).getValue();
            setVersion(lCacheDataEngineVersion);
        }

        StVisitSchedulingWindows lWindows = null;
        Element lWindowsElement = fElement.getChild(XMLVISITSCHEDULINGWINDOWS);
        if (lWindowsElement != null) {
            // The windows, the root-level diagnostics and the ancillary data are wrapped in one
            // results object, so that loading goes through the same setSchedulingWindows path as a
            // live result.
            lWindows = initializeWindowsFromDom(lWindowsElement);

            final Diagnostic[] lDiagnostics = initializeDiagnosticsFromDom(fElement.getChildren(XMLDIAGNOSTIC));
            final StSchedulabilityAncillaryData[] lAncillaryData = initializeAncillaryDataFromDom(fElement.getChildren(XMLANCILLARYDATA));
            final StSchedulabilityVisitResults lResults = new StSchedulabilityVisitResults(fVisit, lWindows, lDiagnostics, lAncillaryData);
            setSchedulingWindows(lResults);
            // A saved UpToDate attribute overrides the flag and state that setSchedulingWindows
            // derived from the visit.
            if (lWindowsElement.getAttribute("UpToDate") != null) {
                setSchedulingWindowsUpToDate(lWindowsElement.getAttribute("UpToDate").getBooleanValue());
            }
        }
        // setSchedulingWindows may have set SCHEDULABLE or UNSCHEDULABLE after setVersion ran, so
        // the mismatch check is repeated to force OUT_OF_DATE again.
        checkOutOfDateVersion();

        if (iVisit instanceof PcgVpVisit) {
            final PcgVpVisit visit = (PcgVpVisit) iVisit;
            if (lWindowsElement != null) {
                // The "maz" windows are parsed again into a separate object, and they reach the
                // visit only when it chooses to display them.
                final StDoubleSchedulingWindows lSpacecraftWindows = initializeMazWindowsFromDom(lWindowsElement);
                visit.setSpacecraftWindows(visit.shouldDisplayMazWindows() ? lSpacecraftWindows : null);
            }

            final Element slewElement = fElement.getChild(XMLSMARTACCOUNTING);
            if (slewElement != null) {
                // The slew is restored after the version check above, so a value saved in the XML
                // is set on the visit even when the versions differ.
                visit.setSmartAccountingSlew(Integer.parseInt(slewElement.getText()));
            }

            // The attribute holds seconds as a decimal number; a missing attribute leaves the
            // visit's duration unchanged.
            Optional.ofNullable(fElement.getAttribute(XMLUSABLEGUIDESTARDURATION))
            .map(dur -> Double.parseDouble(dur.getValue()))
            .map(Duration::seconds)
            .ifPresent((duration) -> visit.setUsableGuideStarDuration(duration));
        }
    }

    protected StVisitSchedulingWindows initializeWindowsFromDom(Element iElement)
            throws StModelException, CasmDescriptionException {
        // Each constraint child is parsed on its own, keeping its name, type, windows and
        // ancillary data.
        Collection<StConstraintSchedulingWindows> lConstraintWindows = new LinkedList<>();
        if (iElement != null) {
            for (Element lCSWindows : iElement.getChildren(XMLCONSTRAINTSCHEDULINGWINDOWS)) {
                StConstraintSchedulingWindows lWindows = initializeStConstraintSchedulingWindowFromDom(lCSWindows);
                lConstraintWindows.add(lWindows);
            }
        }

        StVisitSchedulingWindows lWindows = null;

        final StSchedulabilityAncillaryData[] lAncillaryData = initializeAncillaryDataFromDom(iElement.getChildren(XMLANCILLARYDATA));

        // The visit-level windows are read from this element's own PCF attribute after the
        // constraint windows have been attached.
        lWindows = new StDoubleVisitSchedulingWindows(fVisit, lConstraintWindows, lAncillaryData);
        addSchedulingWindows((StSchedulingWindows) lWindows, iElement);

        return lWindows;
    }

    protected StDoubleConstraintSchedulingWindows initializeStConstraintSchedulingWindowFromDom (Element iElement)
            throws StModelException, CasmDescriptionException {
        StDoubleConstraintSchedulingWindows lWindows = null;
        if (iElement != null) {
            // The constraint description is rebuilt from name and type only; its two arrays are
            // left empty.
            final String lName = iElement.getAttributeValue(XMLNAMEATT);
            final String lType = iElement.getAttributeValue(XMLTYPEATT);
            final StConstraintDescription lConstraint = new StConstraintDescription(lName, lType, new String[0], new String[0]);
            final StSchedulabilityAncillaryData[] lAncillaryData = initializeAncillaryDataFromDom(iElement.getChildren(XMLANCILLARYDATA));
            lWindows = new StDoubleConstraintSchedulingWindows(lConstraint, lAncillaryData);
            addSchedulingWindows(lWindows, iElement);
        }
        return lWindows;
    }

    protected StDoubleSchedulingWindows initializeMazWindowsFromDom (final Element iElement)
            throws StModelException, CasmDescriptionException {
        if (iElement != null) {
            for (Element lCSWindows : iElement.getChildren(XMLCONSTRAINTSCHEDULINGWINDOWS)) {
                // Returns the first constraint whose Type is "maz", or null when there is none or
                // the element is null.
                if (lCSWindows.getAttributeValue(XMLTYPEATT).equals("maz")) {
                    return initializeStConstraintSchedulingWindowFromDom(lCSWindows);
                }
            }
        }
        return null;
    }

    protected void addSchedulingWindows (StSchedulingWindows iWindows, Element iElement) throws StModelException {
        if (iElement != null) {
            // Token layout per window: start millis, value, optional angle token with colons, then
            // the next start; the final token is the last end. Each window's end is read from the
            // following token, so consecutive windows share a boundary.
            final String[] lPCFArray = iElement.getAttribute(XMLPCFATTRIBUTE).getValue().split(" ");

            // Example: "0 1.0 100 2.0 10:20 200". At i=0 the window is 0 to 100 with value 1.0; at
            // i=2 the extra token "10:20" has colons, so the end is taken from the next token
            // (200) and i steps one more; at i=5 the loop stops.
            for (int i=0; i < (lPCFArray.length - 1); i = i + 2) {
                //Parse each segment of the string
                final long lStart = Long.parseLong(lPCFArray[i]);
                final double lValue = Double.parseDouble(lPCFArray[i+1]);
                final String lExtra = lPCFArray[i+2];
                long lEnd;
                if (lExtra.contains(":")) {
                    lEnd = Long.parseLong(lPCFArray[i+3]);
                    // Skips past the angle token so the next window starts on the right token.
                    i++;
                } else {
                    lEnd = Long.parseLong(lExtra);
                }

                final StSchedulingWindow lStSchedulingWindow = initializeStSchedulingWindow(lStart, lEnd, lValue);
                iWindows.getSchedulingWindows().add(lStSchedulingWindow);
                if (lExtra.contains(":")) {
                    // Angle ranges are attached after the window has been added to the list.
                    lStSchedulingWindow.setAngleRanges(makeStAngleRangeList(lExtra));
                }
            }
        }
    }

    /**
     * Reads colon-separated pairs: "10:20:30:40" gives 10 to 20 and 30 to 40, and an unpaired last
     * value is ignored.
     */
    private List<StAngleRange> makeStAngleRangeList (String iString) {
        List<StAngleRange> lRangeList = new ArrayList<>();
        String[] lRanges = iString.split(":");
        for (int j = 0; j < lRanges.length - 1; j = j + 2) {
            lRangeList.add(new StAngleRange(Double.valueOf(Double.parseDouble(lRanges[j])), Double.valueOf(Double.parseDouble(lRanges[j + 1]))));
        }
        return lRangeList;
    }

    /**
     * Returns the first constraint windows whose type matches exactly, or null when there are no
     * results or no match.
     */
    public StConstraintSchedulingWindows getWindowsOfType (String iType) {
        final StVisitSchedulingWindows lWindows = getSchedulingWindows();
        if ((lWindows != null) && (lWindows.getConstraintsSchedulingWindows() != null)) {
            Iterator lIter = lWindows.getConstraintsSchedulingWindows().iterator();
            while (lIter.hasNext()) {
                StConstraintSchedulingWindows lAbsWindow = (StConstraintSchedulingWindows) lIter.next();
                if ((lAbsWindow.getType() != null) && lAbsWindow.getType().equals(iType)) {
                    return lAbsWindow;
                }
            }
        }
        return null;
    }

    /**
     * Takes epoch milliseconds as written by getAttribute; being protected, it can be overridden
     * to build a different window type.
     */
    protected StSchedulingWindow initializeStSchedulingWindow(long iStart, long iEnd, double iValue) throws StModelException {
        return new StDoubleSchedulingWindow(new Date(iStart), new Date(iEnd), iValue);
    }

    /**
     * A null list gives a null array rather than an empty one. Each diagnostic names this object
     * and the visit, and its severity is looked up from the integer Severity attribute.
     */
    protected Diagnostic[] initializeDiagnosticsFromDom(List<Element> iDiagElements)
            throws DataConversionException {
        Diagnostic[] lDiagnostics = null;
        if (iDiagElements != null) {
            lDiagnostics = new Diagnostic[iDiagElements.size()];
            int i = 0;
            for (Element lDiag : iDiagElements) {
                lDiagnostics[i++] = new Diagnostic(this,
                        fVisit,
                        Severity.getSeverityFromNumber(lDiag.getAttribute("Severity").getIntValue()),
                        lDiag.getAttributeValue("Text"),
                        lDiag.getAttributeValue("Explanation"));
            }
        }
        return lDiagnostics;
    }

    /**
     * A null list gives an empty array, unlike the diagnostics reader above.
     */
    protected StSchedulabilityAncillaryData[] initializeAncillaryDataFromDom(List<Element> iAncElements)
            throws CasmDescriptionException, StModelException {
        StSchedulabilityAncillaryData[] lData = new StSchedulabilityAncillaryData[0];
        if (iAncElements != null) {
            lData = new StSchedulabilityAncillaryData[iAncElements.size()];
            int i = 0;
            for (Element lAnc : iAncElements) {
                lData[i++] = initializeAncillaryDataFromDom(lAnc);
            }
        }
        return lData;
    }

    /**
     * Reads the two forms that getElement(StSchedulabilityAncillaryData) writes: a nested roll
     * report with its own constraint windows, or a list of String children.
     */
    protected StSchedulabilityAncillaryData initializeAncillaryDataFromDom(Element iElement)
            throws CasmDescriptionException, StModelException {
        if (iElement.getChild(XMLROLLREPORTDATA) != null) {
            Element lReport = iElement.getChild(XMLROLLREPORTDATA);
            final String lTitle = iElement.getAttributeValue("Title");
            final String lLabel = iElement.getAttributeValue("Label");
            final String lHeader = iElement.getAttributeValue("Header");
            StConstraintSchedulingWindows lRollConstraintWindows =
                    initializeStConstraintSchedulingWindowFromDom(lReport.getChild(XMLCONSTRAINTSCHEDULINGWINDOWS));
            final StSchedulabilityRollReportData lTestData =
                    new StSchedulabilityRollReportData(fVisit,
                            lReport.getAttributeValue("Label"),
                            lReport.getAttributeValue("RollRanges"),
                            lReport.getAttributeValue("Target"),
                            lReport.getAttributeValue("Date"),
                            lReport.getAttributeValue("Coordinates"),
                            lReport.getAttributeValue("Prefix"),
                            lReport.getAttributeValue("Units"),
                            (StDoubleConstraintSchedulingWindows) lRollConstraintWindows);
            final StSchedulabilityAncillaryData lData =
                    new StSchedulabilityAncillaryData(lTitle, lLabel, lHeader, lTestData);
            return lData;
        } else {
            // Any element without a roll report is read as text lines, and an element with no
            // String children gives an empty array.
            List<Element> lStrings = iElement.getChildren("String");
            String[] lData = new String[lStrings.size()];
            int i = 0;
            for (Element lString : lStrings) {
                lData[i++] = lString.getText();
            }
            return new StSchedulabilityAncillaryData(
                    iElement.getAttributeValue("Title"),
                    iElement.getAttributeValue("Label"),
                    iElement.getAttributeValue("Header"),
                    lData);
        }
    }

    public Element getDomElement() {
        final Element lElement = new Element(XMLNAME);
        // Writes fVersion, the version the cached results carry, under the engine-version
        // attribute; this is the attribute initializeFromDom reads back through setVersion.
        lElement.setAttribute(XMLENGINEVERSIONATT, getVersion());
        if (fWindows != null) {
            lElement.addContent(getElement(fWindows));
        }
        // Diagnostics and ancillary data go at the root, where initializeFromDom looks for them
        // when it rebuilds the results.
        for (final Diagnostic lDiag : getOutputDiagnostics()) {
            lElement.addContent(getElement(lDiag));
        }
        for (final StSchedulabilityAncillaryData lData : fAncillaryData) {
            lElement.addContent(getElement(lData));
        }
        if (fVisit instanceof PcgVpVisit) {
            final PcgVpVisit visit = (PcgVpVisit) fVisit;
            final Integer slew = visit.getSmartAccountingSlew();
            // The slew element is written only when a slew is cached, and loading restores it only
            // when the element is present.
            if (slew != null) {
                final Element smartAccountingElement = new Element(XMLSMARTACCOUNTING);
                smartAccountingElement.addContent(Integer.toString(slew));
                lElement.addContent(smartAccountingElement);
            }
            // Stored as the duration's value in seconds; loading converts it back with
            // Duration.seconds.
            Optional.ofNullable(visit.getUsableGuideStarDuration())
            .map(Duration::getValue)
            .map(dur -> Double.toString(dur.doubleValue()))
            .ifPresent(dur -> lElement.setAttribute(XMLUSABLEGUIDESTARDURATION, dur));
        }

        return lElement;
    }

    private Element getElement(StVisitSchedulingWindows iWindows) {
        Element lElement = new Element(XMLVISITSCHEDULINGWINDOWS);
        // Saves the current up-to-date flag so that loading can restore it after
        // setSchedulingWindows.
        lElement.setAttribute("UpToDate", String.valueOf(isSchedulingWindowsUpToDate()));
        lElement.setAttribute(getAttribute(iWindows.getSchedulingWindows()));
        for (final StConstraintSchedulingWindows lWindows : iWindows.getConstraintsSchedulingWindows()) {
            lElement.addContent(getElement(lWindows));
        }
        for (final StSchedulabilityAncillaryData lData : iWindows.getAncillaryData()) {
            lElement.addContent(getElement(lData));
        }
        return lElement;
    }

    private Element getElement(StConstraintSchedulingWindows iWindows) {
        Element lElement = new Element(XMLCONSTRAINTSCHEDULINGWINDOWS);
        lElement.setAttribute(XMLNAMEATT, iWindows.getName());
        lElement.setAttribute(XMLTYPEATT, iWindows.getType());
        lElement.setAttribute(getAttribute(iWindows.getSchedulingWindows()));
        for (final StSchedulabilityAncillaryData lData : iWindows.getAncillaryData()) {
            lElement.addContent(getElement(lData));
        }
        return lElement;
    }

    /**
     * Writes, for each window, its start millis, value, and its angle ranges as one colon-joined
     * token if it has any, then finally the end of the last window. Example: windows 0 to 100 with
     * value 1.0, and 100 to 200 with value 2.0 and range 10 to 20, give "0 1.0 100 2.0 10:20 200"
     * when the values print as shown.
     */
    private Attribute getAttribute(StSchedulingWindowList iWindowList) {
        final Collection<StSchedulingWindow> lWindowList = iWindowList.getWindowCollection();
        StringBuilder lWindowString = new StringBuilder();
        StSchedulingWindow lLastWindow = null;
        for (final StSchedulingWindow lWindow : lWindowList) {
            lWindowString.append(lWindow.getStartingDate().getTime());
            lWindowString.append(" ");
            lWindowString.append(lWindow.getSchedulingValue().toString());
            lWindowString.append(" ");

            if (lWindow.getAngleRanges() != null && !lWindow.getAngleRanges().isEmpty()) {
                String lSeperator = "";
                for (StAngleRange lAR : lWindow.getAngleRanges()) {
                    lWindowString.append(lSeperator).append(lAR.getfStartAngle());
                    lSeperator = ":";
                    lWindowString.append(lSeperator).append(lAR.getfEndAngle());
                }
                lWindowString.append(" ");
            }
            lLastWindow = lWindow;
        }
        // Only the last window's end is written; each earlier end is implied by the next start
        // when the list is parsed.
        lWindowString.append(lLastWindow.getEndingDate().getTime());
        return new Attribute(XMLPCFATTRIBUTE, lWindowString.toString());
    }

    /**
     * Uses Date.toString for the dates, unlike the epoch milliseconds used in the PCF attribute.
     */
    private Element getElement(StSchedulingWindow iWindow) {
        Element lElement = new Element(XMLSCHEDULINGWINDOW);
        lElement.setAttribute(XMLSTARTDATE, iWindow.getStartingDate().toString());
        lElement.setAttribute(XMLENDDATE, iWindow.getEndingDate().toString());
        lElement.setAttribute(XMLSCHEDULINGVALUE, iWindow.getSchedulingValue().toString());
        return lElement;
    }

    private Element getElement(Diagnostic iDiag) {
        Element lDiagsElement = new Element(XMLDIAGNOSTIC);
        lDiagsElement.setAttribute("Text", iDiag.getText());
        // Severity is written with String.valueOf, while the reader parses it as an integer and
        // maps it through getSeverityFromNumber.
        lDiagsElement.setAttribute("Severity", String.valueOf(iDiag.getSeverity()));
        // Explanation is optional, and a missing attribute reads back as null.
        if (iDiag.getExplanation() != null) {
            lDiagsElement.setAttribute("Explanation", iDiag.getExplanation());
        }
        return lDiagsElement;
    }

    private Element getElement(StSchedulabilityAncillaryData iData) {
        Element lAncDataElement = new Element(XMLANCILLARYDATA);
        if (iData.getTitle() != null) {
            lAncDataElement.setAttribute("Title", iData.getTitle());
        }
        if (iData.getLabel() != null) {
            lAncDataElement.setAttribute("Label", iData.getLabel());
        }
        if (iData.getHeader() != null) {
            lAncDataElement.setAttribute("Header", iData.getHeader());
        }
        // Only String arrays and roll reports are written out; any other data type leaves just the
        // Title, Label and Header attributes.
        final Object lData = iData.getData();
        if (lData instanceof String[]) {
            final String[] ss = (String[])lData;
            for (final String lDataString : ss) {
                lAncDataElement.addContent(new Element("String").setText(lDataString));
            }
        } else if (lData instanceof StSchedulabilityRollReportData) {
            Element lRollDataElement = new Element(XMLROLLREPORTDATA);
            StSchedulabilityRollReportData lRollData = (StSchedulabilityRollReportData) lData;
            if (lRollData.getRollRanges() != null) {
                lRollDataElement.setAttribute("RollRanges", lRollData.getRollRanges());
            }
            if (lRollData.getLabel() != null) {
                lRollDataElement.setAttribute("Label", lRollData.getLabel());
            }
            if (lRollData.getName() != null) {
                // The report's name is written under "Target", the attribute the reader passes
                // back to the roll report constructor.
                lRollDataElement.setAttribute("Target", lRollData.getName());
            }
            if (lRollData.getDate() != null) {
                lRollDataElement.setAttribute("Date", lRollData.getDate());
            }
            if (lRollData.getTargetCoordinates() != null) {
                lRollDataElement.setAttribute("Coordinates", lRollData.getTargetCoordinates());
            }
            if (lRollData.getPrefix() != null) {
                lRollDataElement.setAttribute("Prefix", lRollData.getPrefix());
            }
            if (lRollData.getUnits() != null) {
                lRollDataElement.setAttribute("Units", lRollData.getUnits());
            }
            if (lRollData.getConstraint() != null) {
                // The constraint windows nest inside the roll report element, where
                // initializeAncillaryDataFromDom looks for them.
                lRollDataElement.addContent(getElement(lRollData.getConstraint()));
            }
            lAncDataElement.addContent(lRollDataElement);
        }
        return lAncDataElement;
    }

}
