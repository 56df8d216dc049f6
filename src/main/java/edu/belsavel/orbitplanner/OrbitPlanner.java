/*
 * Connects the Tina document framework to an external Trans planning server and keeps a per-visit
 * orbit display in step with the proposal. Selection and context callbacks work out which visits
 * are active and pick a lead visit, then queue events on a single TransEventProcessor. Those
 * events set up the visit, bind a servant to the server, and run full searches or auto-adjust;
 * each search ends in endOfSearchActions, which records the results and writes a timestamped XML
 * display cache. Cache files start as temporary files and are copied into the proposal's JAR under
 * OP-cache on save; on load they are read back only when their timestamp matches the visit's
 * stored one. The static VisitManager and event processor are shared state, and doFirstActivation
 * must run before events can be queued or a non-null visit set up.
 */
package edu.belsavel.orbitplanner;

import edu.belsavel.apt.model.toolinterfaces.SpatialScanCalculator;
import edu.belsavel.cobra.CobraException;
import edu.belsavel.cobra.RemoteException;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureCopy;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureGroup;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureRequirements;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureSpecification;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpProposalSpecification;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpSubexposures;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpVisitSpecification;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OrbitsViewsFactory;
import edu.belsavel.hst.orbitplanner.CommDebugPanel;
import edu.belsavel.hst.orbitplanner.OrbitMemberExposureImpl;
import edu.belsavel.hst.orbitplanner.OrbitPlannerVisitImpl;
import edu.belsavel.hst.orbitplanner.dmmapper.OpDataModelMonitor;
import edu.belsavel.hst.orbitplanner.dmmapper.OpExposureCopyListener;
import edu.belsavel.hst.orbitplanner.dmmapper.TransEventImpl;
import edu.belsavel.hst.orbitplanner.dmmapper.TransEventProcessor;
import edu.belsavel.hst.orbitplanner.dmmapper.TransOMEvent;
import edu.belsavel.hst.orbitplanner.dmmapper.TransOMEventImpl;
import edu.belsavel.hst.orbitplanner.tdf.TdfProcessor;
import edu.belsavel.hst.orbitplanner.trans.TransClient;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.SubexposureIdentifier;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.fitModeValue;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.interruptException;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitPlanner_Tie;
import edu.belsavel.hst.orbitplanner.view.OPVisit;
import edu.belsavel.orbitplanner.view.OrbitPlannerView;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.controller.AbstractTinaToolController;
import edu.belsavel.tina.controller.BatchTool;
import edu.belsavel.tina.controller.DocumentIoMonitor;
import edu.belsavel.tina.controller.Statusable;
import edu.belsavel.tina.controller.TinaAllElementsListener;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.controller.TinaContextListener;
import edu.belsavel.tina.controller.TinaController;
import edu.belsavel.tina.controller.TinaCurrentDocumentListener;
import edu.belsavel.tina.controller.TinaInferredContextListener;
import edu.belsavel.tina.controller.TinaLeadElementListener;
import edu.belsavel.tina.controller.TinaQuitListener;
import edu.belsavel.tina.controller.ToolOrderHint;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.table.TinaFieldEditor;
import edu.belsavel.utilities.Queue;
import edu.belsavel.utilities.io.FileUtils;
import edu.belsavel.utilities.io.JarUtils;
import edu.belsavel.utilities.io.NamedInputStream;
import edu.belsavel.utilities.jdombinding.JdomBindingFactory;
import edu.belsavel.utilities.tasks.TaskManager;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * OrbitPlanner is the main controller for the Tina module that
 * integrates Tina with the Orbit Planner Trans server.
 *
 */
public class OrbitPlanner extends AbstractTinaToolController implements
        TinaContextListener, TinaCurrentDocumentListener, TinaLeadElementListener,
        TinaInferredContextListener, TinaAllElementsListener, TinaQuitListener, BatchTool,
        Statusable, DocumentIoMonitor, ToolOrderHint, OrbitsViewsFactory, SpatialScanCalculator {

    //Error messages
    private static final String APT_HELP_ADDRESS = "helpdesk@planner.example";
    /**
     * Appended to each server failure message shown by the auto-adjust and full-search events. It
     * starts with a newline so it appears on its own line below the main text.
     */
    private static final String TRANS_ERROR_PERSISTS = "\nIf the problem persists, please contact your Program Coordinator or "
            + APT_HELP_ADDRESS + ".";

    /**
     * Assigned to fToolName in the constructor and used as the tool's display name.
     */
    public static final String NAME = "Orbit Planner";

    /**
     * Key of the stored cache timestamp tool data field
     */
    public static final String OP_TIME_STAMP = "OpTimeStamp";

    /**
     * Key of the stored cache file tool data field
     */
    public static final String OP_VISIT_CACHE_FILE = "OpVisitCacheFile";
    /**
     * Tool data key that holds the visit's visibility interval string as it was when the display
     * was cached. cacheSavedVisitDisplays compares it with the visit's current interval and
     * invalidates the visit when they differ.
     */
    private static final String OP_VISIBILITY = "OpVisibilityInterval";

    /**
     * Name of the subdirectory of the proposal where Orbit Plan cache files are stored.
     */
    protected static final String OP_CACHE_DIR = "OP-cache";

    /**
     * Filled by each AutoAdjustAction construction from the Adjustable.gif resource and held
     * statically; it stays null until an AutoAdjustAction has been built.
     */
    public static ImageIcon sAdjustableIcon = null;
    /**
     * True only while batchProcess is running. setInferredDocumentElements checks it and skips
     * pushing inferred elements during a Run All pass.
     */
    public static boolean sRunAllMode = false;

    /**
     * Element types handed to the batch framework through getBatchProcessingClasses.
     */
    protected static Class[] sBatchProcessingClasses = new Class[]{
                                    OpVisitSpecification.class,
                                    OpExposureGroup.class,
                                    OpExposureSpecification.class,
                                    OpExposureRequirements.class,
                                    OpSubexposures.class,
                                    OpExposureCopy.class
                            };


    /**
     * Created lazily by getNewView. Most callers check it for null because batch mode runs without
     * a view, but activate, deactivate, getToolMenus and the preferences action use it directly.
     */
    protected OrbitPlannerView fView = null;
    /**
     * Static, so each construction of OrbitPlanner replaces the instance returned by
     * getVisitManager. It tracks the current and active visits and per-visit status such as the
     * up-to-date and searched flags.
     */
    protected static VisitManager fVisitManager = null;
    protected OrbitPlannerPreferences fPrefs;
    protected CommDebugPanel fCommDebugPanel = null;

    /**
     * Guards doFirstActivation so that the event processor and model monitor are created once, on
     * the first setTinaController call.
     */
    protected boolean fFirstActivation = true;
    protected boolean fShutdownInProgress = false;
    /**
     * Cleared by the first setupForVisit call with a non-null visit, which is the only point here
     * that queues a Trans version query automatically.
     */
    protected boolean fFirstSetupForVisit = true;

    /**
     * Set by StartTransAction and cleared by KillTransAction. startTrans and initializeTrans OR
     * these flags with the matching preferences, so the debug panel can use or launch a server
     * that the preferences leave off.
     */
    protected boolean fForceUseServer = false;
    protected boolean fForceStartServer = false;

    protected Icon fIcon;

    /**
     * Queue handed to every TransEventProcessor built here. A replacement processor built by
     * NewQueueAction reads from this same queue as the old one.
     */
    protected Queue fEventQueue = new Queue();

    /**
     * True only when startTrans launched the server process itself. stopTrans uses it to leave an
     * externally run server alone, and resets it after stopping.
     */
    protected boolean fStartedTrans = false;

    /**
     * Makes activate apply the stored display units from Tina preferences only on the first
     * activation; later unit changes go through UnitsListener.
     */
    protected boolean fDisplayUnitsSet = false;

    /**
     * Created in doFirstActivation. setupForVisit, restoreCurrentVisit, the search events and
     * endOfSearchActions switch its orbit number validation and display invalidation off and back
     * on around bulk updates.
     */
    protected OpDataModelMonitor fModelMonitor = null;

    /**
     * Static; created in doFirstActivation and replaced by NewQueueAction. The static
     * putTransEvent forwards to it, so events can only be queued after first activation.
     */
    protected static TransEventProcessor fTransEventProcessor = null;

    /**
     * Set together by startTrans when the client is alive and cleared together by stopTrans.
     * startTransIfNecessary treats a null fTrans as the signal to reconnect.
     */
    protected TransClient fTransClient = null;
    protected Trans fTrans = null;

    /**
     * Remembers the VisitListener added to each servant, so that removeListenersFromServant can
     * detach exactly that listener.
     */
    protected Hashtable<OrbitPlannerServantImpl, VisitListener> fListeners = new Hashtable<OrbitPlannerServantImpl, VisitListener>();

    /**
     * These actions are created with the controller and passed to the OrbitPlannerView constructor
     * in getNewView.
     */
    protected Action fUpdateAction = new UpdateAction();
    protected Action fPreferencesAction = new PreferencesAction();
    protected Action fCommDebugAction = new CommDebugAction();
    protected Action fClearActualDurationsAction = new ClearActualDurationsAction();
    protected Action fClearOrbitNumbersAction = new ClearOrbitNumbersAction();

    protected Action fAutoAdjustAction = new AutoAdjustAction();
    protected Action fForceRefresh = new ForceRefreshAction();

    protected Action fClearActualDurationsNoUpdateAction = new ClearActualDurationsNoUpdateAction();
    protected Action fClearOrbitNumbersNoUpdateAction = new ClearOrbitNumbersNoUpdateAction();

    /**
     * Default version string returned by getCurrentTransVersion until a TransVersionEvent runs and
     * overwrites it with the server's answer.
     */
    protected static String fTransVersion = "20040225";

    /**
     * Long description paired with the short status text in getStatusIssue.
     */
    public static final String OP_IS_NOT_UP_TO_DATE_HTML = "The Orbit Planner needs to be run for the"
            + " selected proposal. Either the Orbit Planner hasn't been run, or"
            + " changes have been made to the proposal since the last Orbit "
            + "Planner run. Please reprocess your proposal before submitting to"
            + " ensure there are no hidden problems. You can do this by "
            + "selecting the Visits folder and then clicking the Run All Tools "
            + "button.";

    /**
     * Construct with default preferences file
     */
    public OrbitPlanner() {
        // A null preferences argument makes the main constructor read the file named by the
        // op.properties.file system property.
        this((OrbitPlannerPreferences)null);
    }

    /**
     * Constructor to use when Orbit Planner is instantiated programatically.
     * @param iPrefs preferences to use, or null for the default preferences file
     */
    public OrbitPlanner(OrbitPlannerPreferences iPrefs) {
        fToolName = NAME;
        fToolShortName = "OP";
        fToolTipText = "Orbit Planner Tool";

        try {
            // Any failure loading the icon resource is only logged. fIcon then stays null, and
            // getToolIcon returns null.
            fIcon = new ImageIcon(getClass().getResource("/resources/images/OPIcon.gif"));
        } catch (Exception ex) {
            MessageLogger.getInstance().writeError(Opms.getSource(), "OPIcon.gif not found");
        }

        if (iPrefs == null) {
            fPrefs = new OrbitPlannerPreferences(System.getProperty("op.properties.file"));
        } else {
            fPrefs = iPrefs;
        }

        // The preferences go to TdfProcessor before anything else uses them. The JDOM bindings are
        // registered here so that OpToolDataDate and OpToolDataString tool data can be bound by
        // name.
        TdfProcessor.setPreferences(fPrefs);
        addJdomBindings();

        // Each construction replaces the static visit manager, and the new manager holds a back
        // reference to this controller.
        fVisitManager = new VisitManager(this);

        Runtime lRuntime = Runtime.getRuntime();
        // At JVM exit the hook runs stopTrans, so a server this controller launched is stopped
        // whether or not tinaWillQuit was called.
        lRuntime.addShutdownHook(new ShutdownHook());

        //Initialize for just the toolbar availability
        setupForVisit(null);

    }


    /**
     * Builds the communication debug panel on first use only and registers its six debug actions;
     * CommDebugAction calls this before showing the panel.
     */
    protected void initializeTestPanel() {
        if (fCommDebugPanel == null) {
            fCommDebugPanel = new CommDebugPanel();
            fCommDebugPanel.addAction(new TransTestAction());
            fCommDebugPanel.addAction(new StartTransAction());
            fCommDebugPanel.addAction(new KillTransAction());
            fCommDebugPanel.addAction(new NewQueueAction());
            fCommDebugPanel.addAction(new TransVersionAction());
            fCommDebugPanel.addAction(new DebugAction());
        }
    }

    /**
     * Static accessor that returns the manager from the most recent construction.
     */
    public static VisitManager getVisitManager() {
        return fVisitManager;
    }

    /**
     * Add the JdomBindings for all the OP TDEs.
     *
     */
    protected void addJdomBindings() {
        // A failure to register either binding is logged, and construction continues.
        try {
            JdomBindingFactory.addJdomBinding("OpToolDataDate", OpToolDataDate.class);
            JdomBindingFactory.addJdomBinding("OpToolDataString", OpToolDataString.class);
        } catch (Exception e) {
            MessageLogger.getInstance().writeError(Opms.getSource(), "Exception adding Orbit Planner JdomBindings" + e);
        }
    }

    /**
     * Unpack the OP visit display caches contained in the APT JAR file, as soon as the
     * document is loaded into memory.
     */
    public void documentLoaded(TinaDocument iDocument) {
        // Handles only OpProposalSpecification documents, and only when the visit caching
        // preference is on.
        OpProposalSpecification lPropSpec;
        if (!(iDocument instanceof OpProposalSpecification)) {
            return;
        }
        lPropSpec = (OpProposalSpecification)iDocument;

        if (fPrefs.getCacheVisits()) {
            cacheSavedVisitDisplays(lPropSpec);
        }
    }

    /**
     * Cache all the OP visits that need caching in an APT proposal file JAR.
     */
    public void documentSaved(TinaDocument iDocument) {
        // Copies the temporary caches into the saved proposal file. It is skipped for other
        // document types and when caching is off.
        OpProposalSpecification lPropSpec;
        if (!(iDocument instanceof OpProposalSpecification)) {
            return;
        }
        lPropSpec = (OpProposalSpecification)iDocument;

        if (fPrefs.getCacheVisits()) {
            saveVisitDisplayCaches(lPropSpec);
        }
    }

    /**
     * Never vetoes closing a document.
     */
    public boolean documentClosing(TinaDocument iDocument, boolean iBatchMode) {
        return true;
    }

    public void documentReadyToSave(TinaDocument iDocument) {
    }

    /**
     * Runs once per loaded proposal. For every visit it forgets any earlier cache path and then
     * probes the proposal JAR for that visit's saved display.
     */
    protected void cacheSavedVisitDisplays(OpProposalSpecification iProposalSpec) {
        List<OpVisitSpecification> lVisits = findAllVisitChildren(iProposalSpec);
        Iterator<OpVisitSpecification> lIter = lVisits.iterator();
        OpVisitSpecification lVisit;

        while (lIter.hasNext()) {
            lVisit = lIter.next();

            // Clearing the cache path first means getDisplayCacheForVisit can only find the JAR
            // entry; when that entry's timestamp matches, it sets the path to the permanent
            // OP-cache file. Each visit has its own try block, so a failing visit is logged and
            // the remaining visits still load.
            try {
                //Remove any cached reference from a prior save operation
                lVisit.putToolData(OP_VISIT_CACHE_FILE, null);

                //Load the saved cache, if there is one in the JAR file, as a DOM doc
                Document lCachedDocument = getDisplayCacheForVisit(lVisit);

                // A non-null document means the JAR entry exists and its embedded timestamp equals
                // the visit's OP_TIME_STAMP.
                if (lCachedDocument != null) {
                    //Create an OrbitPlannerVisitImpl from the cache DOM doc.
                    OrbitPlannerVisitImpl lVisitImpl = new OrbitPlannerVisitImpl(lVisit.getNumber(), lVisit, lCachedDocument.getRootElement());

                    // The visit model built from the cache is released right away with cleanup;
                    // nothing here keeps a reference to it.
                    lVisitImpl.cleanup();

                    //Force reprocessing of visibility if necessary
                    OpToolDataString lCacheVisibility = (OpToolDataString)lVisit.getToolData(OP_VISIBILITY);
                    // Invalidates only when an interval was stored, the visit has one now, and the
                    // two strings differ. For example, a stored interval of 96 against a current
                    // 97 marks the visit's OpTicData as not current.
                    if (lCacheVisibility != null && lVisit.getHstVisibilityInterval() != null && !lCacheVisibility.getValue().equals(lVisit.getHstVisibilityInterval().getStringValue())) {
                        System.out.println(lVisit + " visibility interval was " + lVisit.getToolData(OP_VISIBILITY) + " now is " + lVisit.getHstVisibilityInterval().getStringValue());
                        invalidateVisit(lVisit);
                    }
                }
            } catch (Exception e) {
                MessageLogger.getInstance().writeError(Opms.getSource(), "Exception creating temporary OP visit display caches" + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs after a save. For each visit with a recorded cache path, it copies that file into the
     * proposal JAR under OP-cache/<base>-v<visit number>.xml. For a proposal saved as p123.apt and
     * visit 5, the entry is OP-cache/p123-v5.xml.
     */
    protected void saveVisitDisplayCaches(OpProposalSpecification iProposalSpec) {
        Vector<OpVisitSpecification> lVisits = findAllVisitChildren(iProposalSpec);
        OpVisitSpecification lVisit;
        String lCacheFileName;
        // The absolute proposal file is both the JAR being written and the base for the comparison
        // path, so the proposal must already have a file.
        File lPropFile = iProposalSpec.getFile().getAbsoluteFile();
        String lPermanentCacheEntryName;

        try {
            for (OpVisitSpecification visit : lVisits) {
                lVisit = visit;
                lPermanentCacheEntryName = OP_CACHE_DIR + "/" + getPermanentVisitCacheFileName(iProposalSpec, lVisit);

                //Make sure there's actually a cached display to write.
                OpToolDataString lCachedNameObject = (OpToolDataString)lVisit.getToolData(OP_VISIT_CACHE_FILE);
                // Visits with no cache path, meaning none was set by cacheVisit or
                // getDisplayCacheForVisit, are skipped.
                if (lCachedNameObject != null) {
                    //Check whether the cache file is the permanent destination itself
                    lCacheFileName = ((OpToolDataString)lVisit.getToolData(OP_VISIT_CACHE_FILE)).getValue();
                    boolean lSameFile = false;
                    File lPermanentCacheDestination = new File(lPropFile.getParentFile(), lPermanentCacheEntryName);
                    File lCacheFile = new File(lCacheFileName);
                    String lPermPath = lPermanentCacheDestination.getCanonicalPath();
                    String lCachePath = lCacheFile.getCanonicalPath();
                    // Canonical paths are compared so that the same file reached through different
                    // relative or linked paths counts as one. A match means the recorded path is
                    // the permanent OP-cache location set when the visit was restored from the
                    // JAR, so no copy is made.
                    if (lPermPath.equals(lCachePath)) {
                        lSameFile = true;
                    }

                    //Copy the saved cache to the JAR; the permanent destination is already in it
                    if (!lSameFile) FileUtils.addInputStreams(lPropFile, new NamedInputStream[]{
                            new NamedInputStream(lPermanentCacheEntryName, new FileInputStream(lCacheFileName))
                        }, lSameFile);
                }
            }
        } catch (IOException e) {
            // The try block wraps the whole loop, so one IOException stops it and later visits are
            // not copied during that save.
            MessageLogger.getInstance().writeError(this, "Exception creating OP visit display cache JAR entry:" + e);
            e.printStackTrace();
        }
    }

    /**
     * Reports an issue only for approved proposals. The loop stops at the first visit the visit
     * manager reports as not up to date, so a proposal with no visits counts as up to date and
     * yields null.
     */
    public Statusable.StatusIssue getStatusIssue(TinaDocument iDocument) {
        //If it is not approved, don't report
        if (!iDocument.getProposalPhase().isApproved()) return null;

        boolean lUpToDate = true;
        Vector<OpVisitSpecification> lVisits = findAllVisitChildren(iDocument);
        Iterator<OpVisitSpecification> lIter = lVisits.iterator();
        OpVisitSpecification lVisit = null;

        while (lUpToDate && lIter.hasNext()) {
            lVisit = lIter.next();
            lUpToDate = fVisitManager.getVisitUpToDate(lVisit);
        }

        if (lUpToDate) {
            return null;
        } else {
            return new Statusable.StatusIssue("The Orbit Planner needs to be run.", OP_IS_NOT_UP_TO_DATE_HTML);
        }
    }

    /**
     * Only clears the visit's OpTicData current flag; it queues no processing of its own.
     */
    protected void invalidateVisit(OpVisitSpecification iVisitSpec) {
        iVisitSpec.getOpTicData().setTicDataCurrent(false);
    }


    public OpVisitSpecification getCurrentVisit() {
        return fVisitManager.getCurrentVisit();
    }

    public OpProposalSpecification getCurrentProposal() {
        return fVisitManager.getCurrentProposal();
    }

    /**
     * Creates the view once and reuses it; iLocation is not consulted. The view receives the
     * shared actions, the visit manager and a UnitsListener that persists unit changes.
     */
    public JComponent getNewView(int iLocation) {
        if (fView == null) {
            fView = new OrbitPlannerView(
                            fPrefs,
                            null,
                            fUpdateAction,
                            fForceRefresh,
                            fPreferencesAction,
                            fCommDebugAction,
                            fClearActualDurationsAction,
                            fClearOrbitNumbersAction,
                            fClearActualDurationsNoUpdateAction,
                            fClearOrbitNumbersNoUpdateAction,
                            fAutoAdjustAction,
                            fVisitManager,
                            new UnitsListener()
                            );
        }

        return fView;
    }

    /**
     * Relies on getNewView having already created fView.
     */
    public JComponent[] getToolMenus() {
        return fView.getToolMenus();
    }


    public Icon getToolIcon() {
        return fIcon;
    }


    public Trans getTrans() {
        return fTrans;
    }


    /**
     * Keeps the visit manager's context in step with the controller's own context.
     */
    public void setContext(TinaContext iContext) {
        super.setContext(iContext);
        fVisitManager.setContext(iContext);

        MessageLogger.getInstance().writeInfo(Opms.getSource(), "setContext() called in OrbitPlanner, context = " + iContext);
    }


    /**
     * Setting the controller triggers first activation, which needs fController in order to
     * register the quit listener.
     */
    public void setTinaController(TinaController iController) {
        super.setTinaController(iController);
        doFirstActivationIfNecessary();
    }


    public void refreshLabel() {
        if (fView != null) fView.refreshLabel();
    }

    /**
     * Falls back to "0" when the proposal has no Phase 2 ID, so Trans initialization and the
     * detached servants in getOPVisit always receive a string.
     */
    protected String getSafePropId(OpProposalSpecification iProp) {
        String lPropId;
        Integer lPropIdInt = iProp.getPhase2ID();

        if (lPropIdInt != null) {
            lPropId = lPropIdInt.toString();
        } else {
            lPropId = "0";
        }

        return lPropId;
    }


    /**
     * Set the visit and proposal for a single element, if the visit for that element is not already set.
     * @param iSingleElement
     * @return The visit for the specified element, after the new selection is processed.
     */
    public OpVisitSpecification setVisitForSingleElement(TinaDocumentElement iSingleElement) {
        // Maps the element to its enclosing visit and to that visit's proposal. The setup is
        // queued rather than run, so getCurrentVisit can still return the old visit until the
        // event processor reaches the event.
        OpVisitSpecification lContextVisit = null;
        OpVisitSpecification lReturnVisit = null;
        OpVisitSpecification lCurrentVisit = getCurrentVisit();
        OpProposalSpecification lContextProp = null;
        OpProposalSpecification lCurrentProp = getCurrentProposal();

        //Look up the context proposal and visit
        if (iSingleElement != null) lContextVisit = findVisitAncestor(iSingleElement);
        if (lContextVisit != null) lContextProp = findProposalAncestor(lContextVisit);

        // An element outside any visit, or a visit without a proposal ancestor, takes the else
        // branch and queues a reset to no visit.
        if (lContextProp != null) {
            //Keep any existing visit for the same proposal
            if ((lContextVisit != lCurrentVisit) || (lContextProp != lCurrentProp)) {
                //If anything is changing, reset
                setupForVisitQueued(lContextVisit);
                // Inferred elements are pushed only when the visit or proposal changes.
                // setInferredDocumentElements reads getCurrentVisit, which may not yet reflect the
                // setup that was just queued.
                setInferredDocumentElements();
            }

            lReturnVisit = lContextVisit;
        } else {
            //Reset if anything is non null to null
            setupForVisitQueued(null);
        }

        return lReturnVisit;
    }

    /**
     * Works out the active visits and a new lead visit from the whole selection, the newly added
     * elements and any removed elements. It then stores the active set and routes the lead through
     * setVisitForSingleElement.
     */
    public void setVisitsForSelections(List<TinaDocumentElement> iSelections, List<TinaDocumentElement> iAddedElements, List<?> iRemoveElements) {
        Vector<OpVisitSpecification> lAllSelectedVisits = getVisitsForContext(iSelections);
        Vector<OpVisitSpecification> lAddedVisits = getVisitsForContext(iAddedElements);
        Vector<OpVisitSpecification> lActiveVisits = new Vector<OpVisitSpecification>();
        OpVisitSpecification lCurrentVisit = fVisitManager.getCurrentVisit();
        // Starts with the current visit as the lead, so that it is kept whenever it is still a
        // valid choice.
        TinaDocumentElement lNewLeadElement = lCurrentVisit;

        //This removes the newly un-selected element if added by dragging
        if (iRemoveElements != null) lAllSelectedVisits.removeAll(iRemoveElements);

        // The manager's previous active visits are copied, so the fallback branch below can edit
        // them without changing the manager's own list.
        if (fVisitManager.getActiveVisits() != null) lActiveVisits.addAll(fVisitManager.getActiveVisits());
        // Priority is a newly added visit, then any still-selected visit, then the previous active
        // set. Example: with current v2 and added [v3, v4] the lead becomes v3; with current v3
        // and the same additions v3 is kept. If nothing is selected, the active set is {v1, v2}
        // and v2 is removed, the active set becomes {v1} and the lead becomes v1.
        if (lAddedVisits.size() > 0) {
            //If the current lead is valid one of the added, use it.  Otherwise, pick any
            if (!lAddedVisits.contains(lCurrentVisit) || (lNewLeadElement == null)) lNewLeadElement = lAddedVisits.get(0);
        } else if (lAllSelectedVisits.size() > 0) {
            //Nothing added, see if current visit is still in list
            if (!lAllSelectedVisits.contains(lCurrentVisit) || (lNewLeadElement == null)) lNewLeadElement = lAllSelectedVisits.get(0);
        } else {
            //Nothing is selected, keep old visits
            if (iRemoveElements != null) lActiveVisits.removeAll(iRemoveElements);
            lAllSelectedVisits = lActiveVisits;
            if (lActiveVisits.size() > 0) {
                //If the current lead is valid, use it.  Otherwise, pick any
                if (!lAllSelectedVisits.contains(lCurrentVisit) || (lNewLeadElement == null)) lNewLeadElement = lAllSelectedVisits.get(0);
            } else {
                // With no visits left, the lead is null, which queues a reset to no visit.
                lNewLeadElement = null;
            }
        }

        fVisitManager.setActiveVisits(lAllSelectedVisits);

        setVisitForSingleElement(lNewLeadElement);
    }

    /**
     * Turns selected elements into visits. An element at or below a visit contributes that visit
     * once; an element above the visits, such as the proposal, contributes every visit beneath it
     * in child order. For example, selecting two exposures of visit 1 yields [visit 1].
     */
    protected Vector<OpVisitSpecification> getVisitsForContext(List<TinaDocumentElement> iSelected) {
        Vector<OpVisitSpecification> lVisits = new Vector<OpVisitSpecification>();

        if (iSelected != null) {
            ListIterator<TinaDocumentElement> lIter = iSelected.listIterator();
            TinaDocumentElement lElem = null;
            OpVisitSpecification lContextVisit = null;

            while (lIter.hasNext()) {
                lElem = lIter.next();
                lContextVisit = findVisitAncestor(lElem);
                if (lContextVisit != null) {
                    //Filter out duplicates (needs to allow multiple, but never the same twice in
                    //this list
                    if (!lVisits.contains(lContextVisit)) lVisits.add(lContextVisit);
                } else {
                    lVisits.addAll(findAllVisitChildren(lElem));
                }
            }
        }

        return lVisits;
    }


    /**
     * Sends the setup through the event queue, so it is ordered with the Trans events queued after
     * it.
     */
    protected void setupForVisitQueued(OpVisitSpecification iVisit) {
        putTransEvent(new SetupForVisitEvent(iVisit));
    }


    /**
     * Forced start event whose work, when the processor runs it, is setupForVisit for the event's
     * visit.
     */
    @SuppressWarnings("synthetic-access")
    class SetupForVisitEvent extends TransOMEventImpl {
        boolean fLoadTransOnUpToDateVisit = false;

        public SetupForVisitEvent(OpVisitSpecification iVisit) {
            super(iVisit, false);
            setForceApplicable(true);
            setIsStartEvent(true);
        }

        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            setupForVisit(fVisitSpecification);
        }
    }


    /**
     * Makes iVisit current and prepares everything for it: toggles the control panel, clears the
     * searched flag, restores a cached display, binds the visit to Trans and loads model
     * properties. With a null visit only the first two steps run, which is why the constructor can
     * call this before fModelMonitor exists.
     */
    protected void setupForVisit(OpVisitSpecification iVisit) {
        fVisitManager.setCurrentVisit(iVisit);

        //Enable or disable the buttons
        if (iVisit != null) {
            if (fView != null) {
                fView.setControlPanelEnabled(true);
            }
        } else {
            if (fView != null) {
                fView.setControlPanelEnabled(false);
            }
        }

        if (iVisit != null) {
            // Clearing the searched flag makes the next auto-adjust run a full search for this
            // visit.
            fVisitManager.setTransSearched(iVisit, false);
            if (fFirstSetupForVisit) {
                fFirstSetupForVisit = false;
                queryTransVersion();
            }
            // The cached display is restored synchronously before initializeTrans queues the
            // binding, so the servant already holds the restored visit when Trans is attached.
            restoreCurrentVisit();
            initializeTrans(getCurrentProposal(), iVisit);

            // Validation stays off while the document and visit properties and the orbit number
            // limits load, and is turned back on afterwards.
            fModelMonitor.setOrbitNumberValidation(false);
            fModelMonitor.loadPropertiesForDocument(getCurrentProposal());
            fModelMonitor.loadPropertiesForVisit(iVisit);
            fModelMonitor.setOrbitNumberLimits(iVisit);
            fModelMonitor.setOrbitNumberValidation(true);
        }
    }


    /**
     * Get a File for caching the visit.  This temp file will have deleteOnExit called on it.
     */
    protected File getTempVisitCacheFile() throws IOException {
        // Creates the file in the JVM's default temporary directory with an OPVisit prefix and an
        // .xml suffix; cacheVisit registers it for deletion at exit.
        return File.createTempFile("OPVisit", ".xml");
    }


    /**
     * If appropriate, make a temporary cache file.
     */
    protected void cacheVisit(OpVisitSpecification iVisit) {
        // Writes a temporary cache only when the visit has a servant with a visit model and that
        // model's timestamp differs from the stored OP_TIME_STAMP. Calling it again on an
        // unchanged display writes nothing.
        OrbitPlannerServantImpl lOrbitPlannerServant = fVisitManager.getOrbitPlannerServant(iVisit);
        if (lOrbitPlannerServant != null) {
            OrbitPlannerVisitImpl lVisitImpl = lOrbitPlannerServant.getVisitImpl();
            OpToolDataDate lExistingStamp = (OpToolDataDate)iVisit.getToolData(OP_TIME_STAMP);

            if (lVisitImpl != null) {
                try {
                    Element lVisitElement = lVisitImpl.getDomElement();
                    OpToolDataDate lImplStamp = OrbitPlannerVisitImpl.getTimeStampFromDomVisitImpl(lVisitElement);

                    // endOfSearchActions refreshes the model timestamp just before calling here,
                    // which is what makes a fresh search differ from the stored stamp.
                    if (!lImplStamp.equals(lExistingStamp)) {
                        //Create and register a temp file to use for the cache
                        File lFile = getTempVisitCacheFile();
                        saveVisitDisplay(new Document(lVisitElement), lFile);
                        lFile.deleteOnExit();

                        //Tag the visit TDE with the saved visit stuff
                        iVisit.putToolData(OP_TIME_STAMP, lImplStamp);
                        // The timestamp, canonical temp path and visibility interval are stored
                        // together. getDisplayCacheForVisit later accepts the file only if its
                        // embedded timestamp equals OP_TIME_STAMP, and cacheSavedVisitDisplays
                        // compares OP_VISIBILITY.
                        iVisit.putToolData(OP_VISIT_CACHE_FILE, new OpToolDataString(lFile.getCanonicalPath()));
                        if (iVisit.getHstVisibilityInterval() != null) iVisit.putToolData(OP_VISIBILITY, new OpToolDataString(iVisit.getHstVisibilityInterval().getStringValue()));
                    }
                } catch (Exception ex) {
                    // Failures are logged without being thrown, so the search that called this
                    // still finishes normally.
                    MessageLogger.getInstance().writeError(this, "Error writing OP visit cache: \n" + ex + "\nA backup of the previous save is available.", false);
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Save a DOM version of the currently displayed visit to the specified file on disk.
     *
     * @param iFile Destination file for the saved Element.
     * @exception java.io.IOException if there is a problem writing the file.
     */
    protected void saveVisitDisplay(Document iVisitDoc, File iFile) throws IOException {
        // Writes pretty-printed XML. The try-with-resources block closes the stream even when
        // output fails, and the IOException still reaches the caller.
        XMLOutputter lXMLOutputter = new XMLOutputter(Format.getPrettyFormat());
        try (FileOutputStream lOutputStream = new FileOutputStream(iFile)) {
            lXMLOutputter.output(iVisitDoc, lOutputStream);
        }
    }


    /**
     * True when a cache with a matching timestamp exists in the JAR or a temporary file. As a side
     * effect, a JAR hit records the permanent cache path on the visit.
     */
    public boolean isVisitRestorable(OpVisitSpecification iVisitSpecification) {
        Document lDocument = getDisplayCacheForVisit(iVisitSpecification);

        return (lDocument != null);
    }

    protected boolean restoreCurrentVisit() {
        boolean lWasRestored = false;
        // Rebuilds the current visit's display from its cache through the servant. Returns false
        // when the visit has no servant or no valid cache.
        OrbitPlannerServantImpl lOrbitPlannerServant = fVisitManager.getOrbitPlannerServant(getCurrentVisit());

        if (lOrbitPlannerServant != null) {
            Document lDocument = getDisplayCacheForVisit(getCurrentVisit());

            if (lDocument != null) {
                Element lElement = lDocument.getRootElement();
                String lVisitId = getCurrentVisit().getNumber();

                //Disable orbit number override validation
                fModelMonitor.setOrbitNumberDisplayInvalidation(false);

                // The servant receives the visit number and the cache's root element.
                lOrbitPlannerServant.makeOrbitPlannerVisit(lVisitId, lElement);

                //Reenable orbit number override validation
                fModelMonitor.setOrbitNumberDisplayInvalidation(true);

                lWasRestored = true;
            }
        }

        return lWasRestored;
    }


    /**
     * Return a DOM representation of the visit if one is available as (preferred) a file
     * in the APT JAR file or (failing that) as a cache file from the current APT session.
     * @param iVisitSpec
     * @return If the cache file is valid according to the time stamp, return its contents
     *    deserialized into a new DOM document.  Otherwise return null.
     */
    protected Document getDisplayCacheForVisit(OpVisitSpecification iVisitSpec) {
        // Looks first for the JAR entry OP-cache/<base>-v<number>.xml inside the proposal file,
        // then for the temporary file named by OP_VISIT_CACHE_FILE. Each is accepted only if its
        // embedded timestamp equals OP_TIME_STAMP.
        try {
            boolean lDocValid = false;
            Document lDoc = null;
            // The path is read before the JAR branch can overwrite the tool data, so the fallback
            // still uses the earlier temporary path.
            OpToolDataString lVisitFileName = (OpToolDataString)iVisitSpec.getToolData(OP_VISIT_CACHE_FILE);
            OpToolDataDate lVisitDate = (OpToolDataDate)iVisitSpec.getToolData(OP_TIME_STAMP);
            InputStream lInputStream;

            //First look for a file in the APT JAR file
            OpProposalSpecification lPropSpec = findProposalAncestor(iVisitSpec);
            // An unsaved proposal has no file, so only the temporary cache can match.
            if (lPropSpec.getFile() != null) {
                String entryName = OP_CACHE_DIR + "/" + getPermanentVisitCacheFileName(lPropSpec, iVisitSpec);
                lInputStream = JarUtils.getInputStream(lPropSpec.getFile(), entryName);

                if (lInputStream != null) {
                    lDoc = loadDomDocument(lInputStream);

                    //Check time stamp cache validity
                    if (documentMatchesDate(lDoc, lVisitDate)) {
                        // A JAR hit rewrites the visit's cache path to the permanent OP-cache
                        // location, which saveVisitDisplayCaches recognises and does not copy
                        // again.
                        lDocValid = true;

                        //Set the cache file on the TDE to point at the content we are previewing
                        iVisitSpec.putToolData(OP_VISIT_CACHE_FILE, new OpToolDataString(getPermanentVisitCacheFile(iVisitSpec).getCanonicalPath()));
                    }
                }
            }

            //If there's no file, or the document's time stamp doesn't match, look for a runtime version
            if (!lDocValid && (lVisitFileName != null)) {
                File lTempFile = new File(lVisitFileName.getValue());

                // A recorded temporary file that no longer exists is treated as no cache.
                if (lTempFile.exists()) {
                    //Load the runtime cache file
                    try (FileInputStream lTempStream = new FileInputStream(lTempFile)) {
                        lDoc = loadDomDocument(lTempStream);
                    }

                    //Check time stamp cache validity
                    if (documentMatchesDate(lDoc, lVisitDate)) {
                        lDocValid = true;
                    }
                }
            }

            //Symtoms of lack of lDocValid are either lVisitFileName is null or does not exist
            if (!lDocValid) {
                return null;
            }

            return lDoc;

        } catch (IOException ex) {
            // Any IOException, including one from resolving the canonical path, is logged and
            // reported as no cache.
            MessageLogger.getInstance().writeError(this, "IOException in getDisplayCacheForVisitHelper: " + ex);
            ex.printStackTrace();

            return null;
        }
    }


    /**
     * Returns false for a null document, such as one loadDomDocument failed to parse; otherwise it
     * compares the timestamp stored in the root element with iDate.
     */
    protected boolean documentMatchesDate(Document iDoc, OpToolDataDate iDate) {
        boolean lRetval = false;
        Element lRootElement = null;

        if (iDoc != null) {
            lRootElement = iDoc.getRootElement();

            OpToolDataDate lDocDate = OrbitPlannerVisitImpl.getTimeStampFromDomVisitImpl(lRootElement);
            if (lDocDate.equals(iDate)) lRetval = true;
        }

        return lRetval;
    }


    /**
     * Get a File for caching the visit.  Returned file is null if there is no destination file.
     */
    protected File getPermanentVisitCacheFile(OpVisitSpecification iVisitSpec) {
        // Builds <proposal dir>/OP-cache/<base>-v<number>.xml as a canonical file; for example,
        // /work/p123.apt and visit 5 give /work/OP-cache/p123-v5.xml.
        OpProposalSpecification lPropSpec = findProposalAncestor(iVisitSpec);
        File lPropFile = lPropSpec.getFile();
        File lPropAbsoluteFile = null;
        File lPermanentFile = null;
        File lPermanentDir = null;

        //Only if the proposal has been saved, build the permanent cache file
        if (lPropFile != null) {
            //Get the name in a way that matches that used by the opening classes
            lPropAbsoluteFile = lPropSpec.getFile().getAbsoluteFile();

            //Locate the permanent cache directory
            lPermanentDir = getPermanentVisitCacheDir(lPropAbsoluteFile);

            //Build the permanent display cache file
            lPermanentFile = new File(lPermanentDir, getPermanentVisitCacheFileName(lPropSpec, iVisitSpec));
            try {
                lPermanentFile = lPermanentFile.getCanonicalFile();
            } catch (IOException e) {
                // If canonicalization fails, the non-canonical file is returned and the error is
                // logged without a popup.
                MessageLogger.getInstance().writeError(this, "Error getting canonical path of " + lPermanentFile + "\n" + e, false);
                e.printStackTrace();
            }
        }

        return lPermanentFile;
    }

    private String getPermanentVisitCacheFileName(OpProposalSpecification iProp, OpVisitSpecification iVisit) {
        // Takes the proposal file name up to its first dot, so p123.v2.apt with visit 5 gives
        // p123-v5.xml, and a name with no dot is used whole. The proposal must already have a
        // file.
        String lPropFileBaseName = null;
        String lPropFileName = null;

        //Trim any suffix
        lPropFileName= iProp.getFile().getAbsoluteFile().getName();
        int lDotIndex = lPropFileName.indexOf('.');
        if (lDotIndex == -1) {
            lPropFileBaseName = lPropFileName;
        } else {
            lPropFileBaseName = lPropFileName.substring(0, lDotIndex);
        }

        return lPropFileBaseName + "-v" + iVisit.getNumber() + ".xml";
    }


    /**
     * The OP-cache directory sits beside the proposal file and matches the JAR entry prefix used
     * elsewhere.
     */
    protected File getPermanentVisitCacheDir(File iPropFile) {
        return new File(iPropFile.getParentFile(), OP_CACHE_DIR);
    }

    /**
     * Returns null instead of throwing on any read or parse failure, after logging it; callers
     * treat null as no cache.
     */
    protected Document loadDomDocument(InputStream iStream) {
        SAXBuilder builder = new SAXBuilder();
        Document lDocument = null;

        try {
            //Cache files carry no DOCTYPE; refuse one to keep external entities out
            builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            lDocument = builder.build(iStream);
        } catch (Exception e) {
            MessageLogger.getInstance().writeError(this, "Could not load file: " + iStream + "\n" + e, false);
            e.printStackTrace();
        }

        return lDocument;
    }

    /**
     * Tells the Tina context which elements the current visit implies: the visit, its exposure
     * specification and exposure copy descendants, and the proposal's non-visit elements.
     */
    public void setInferredDocumentElements() {
        //Only do this if we are active and don't already know (i.e., sRunAllMode is true)
        if (isActive() && !sRunAllMode && getCurrentProposal() != null && getCurrentVisit() != null) {
            fContext.setInferredDocumentElements(findDocumentElementsForContext(getCurrentVisit(), getCurrentProposal()));
        }
    }


    /**
     * Order matters here. The server connection is made before selections are mapped to visits, so
     * the setup queued by that mapping finds fTrans when it binds the visit. fView must already
     * exist from getNewView.
     */
    public void activate() {
        super.activate();
        startTransIfNecessary();
        setVisitsForSelections(fContext.getCurrentDocumentElements(), null, null);

        if (!fDisplayUnitsSet) {
            fDisplayUnitsSet = true;
            String lUnits = AbstractTinaController.getTinaPreferences().getOrbitPlannerDisplayUnits();

            // A null stored preference leaves the view's own default units in place.
            if (lUnits != null) {
                fView.setUnits(lUnits);
            }
        }

        fView.activate();
    }


    public Class[] getBatchProcessingClasses() {
        return sBatchProcessingClasses;
    }


    /**
     * Static entry point for queuing. Queued work runs later on the event processor, so a caller
     * that needs the result must wait on the event.
     */
    public static void putTransEvent(edu.belsavel.hst.orbitplanner.dmmapper.TransEvent iEvent) {
        fTransEventProcessor.put(iEvent);
    }


    /**
     * Processes one element for Run All. It sets sRunAllMode, connects if needed, queues setup for
     * the element's visit, and then either auto-adjusts or queues an UpdateEvent. In both cases it
     * waits for completion before clearing the flag.
     */
    public void batchProcess(TinaDocumentElement iElement) {
        OpVisitSpecification lBatchVisit = null;
        sRunAllMode = true;
        MessageLogger.getInstance().writeDebug(Opms.getSource(), "OP Batching: "+ iElement);

        startTransIfNecessary();
        lBatchVisit = setVisitForSingleElement(iElement);

        // Boolean.getBoolean reads the apt.autoadjust system property and is true only when that
        // property equals "true", ignoring case.
        if (Boolean.getBoolean("apt.autoadjust")) {
            autoAdjust(lBatchVisit, true);
        } else {
            System.err.println("Batching element " + iElement + " processes visit " + lBatchVisit);

            //Queue the update and wait for it to finish
            TransOMEvent lEvent = new UpdateEvent(lBatchVisit);
            putTransEvent(lEvent);
            lEvent.waitForEventCompletion();
        }

        sRunAllMode = false;
    }

    public void startingBatchProcess(List<TinaDocumentElement> iElements) {
        // No view is built in batch mode, which is why so many methods check fView for null.
        if (!AbstractTinaController.isBatchMode()) getNewView(1);
    }


    public void endingBatchProcess(List<TinaDocumentElement> iElements) {
    }

    public boolean isShutdownInProgress() {
        return fShutdownInProgress;
    }


    public void startTransIfNecessary() {
        if (fTrans == null) startTrans();
    }


    public void doFirstActivationIfNecessary() {
        if (fFirstActivation) {
            fFirstActivation = false;
            doFirstActivation();
        }
    }


    protected void doFirstActivation() {
        //Register the data model monitor and start the TransEventProcessor
        fTransEventProcessor = new TransEventProcessor(this, fEventQueue);
        fModelMonitor = new OpDataModelMonitor(fContext, this, fVisitManager);
        if (fPrefs.getUseGui()) {
            fController.addTinaQuitListener(this);
        }
        fTransEventProcessor.start();
    }


    public void deactivate() {
        super.deactivate();

        // Assumes a view exists.
        fView.deactivate();
    }


    /**
     * Final, so subclasses keep this order: view selection marks first, then active visits
     * recomputed only while the tool is active, then inferred elements.
     */
    public final void contextChanged(Set<TinaDocumentElement> iRemoved, Set<TinaDocumentElement> iAdded) {
        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "Context changed.");

        //Pass added and removed elements through to view
        List<TinaDocumentElement> lAddedElements = new Vector<TinaDocumentElement>(iAdded);
        setExposureSelections(lAddedElements, true);

        List<TinaDocumentElement> lRemovedElements = new Vector<TinaDocumentElement>(iRemoved);
        setExposureSelections(lRemovedElements, false);

        if (isActive()) setVisitsForSelections(fContext.getCurrentDocumentElements(), lAddedElements, null);

        setInferredDocumentElements();
    }

    /**
     * Only OpExposureCopy elements are highlighted or cleared in the view; other element types are
     * ignored, and so is the case with no view.
     */
    protected void setExposureSelections(List<TinaDocumentElement> iList, boolean iSelect) {
        Iterator<TinaDocumentElement> lIter = iList.iterator();
        TinaDocumentElement lElement = null;

        while (lIter.hasNext()) {
            lElement = lIter.next();
            if (lElement instanceof OpExposureCopy && fView != null) fView.setExposureSelected((OpExposureCopy)lElement, iSelect);
        }
    }

    public void refreshActualDurationsAllowed() {
        if (fView != null) fView.refreshActualDurationsAllowed();
    }

    /**
     * Only logs the context at verbose level.
     */
    public void leadElementChanged(TinaDocumentElement iOld, TinaDocumentElement iNew) {
        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "Lead element changed.");
        displayContext(fContext);
    }

    public void currentDocumentChanged(TinaDocument iPreviousDocument, TinaDocument iCurrentDocument) {
        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "Current document changed.");
        displayContext(fContext);
    }

    /**
     * Requires both the HST observatory type and the "Approved document" type in the list; any
     * other combination is unsupported.
     */
    public boolean isDocumentTypeSupported(List<String> iDocumentTypes) {
        if (iDocumentTypes.contains(TinaDocument.ObservatoryName.HST.toString())) {
            return iDocumentTypes.contains("Approved document");
        }

        return false;
    }

    public void inferredContextChanged(List<TinaDocumentElement> iRemovedInferred, List<TinaDocumentElement> iAddedInferredElements) {
        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "Inferred context changed.");
        displayContext(fContext);
    }

    public void allElementsChanged(Set<TinaDocumentElement> iRemoved, Set<TinaDocumentElement> iAdded) {
        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "All elements changed.");
        displayContext(fContext);
    }

    /**
     * Diagnostic dump of the context at verbose level; it changes no state.
     */
    protected void displayContext(TinaContext iContext) {
        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "CurrentDocumentElements:");
        displayList(iContext.getCurrentDocumentElements());
        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "CurrentDocument:" + iContext.getCurrentDocument());
        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), " ");
        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "LeadDocumentElement:" + iContext.getLeadDocumentElement());

        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), " ");
        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), " ");
    }

    /**
     * Logs each element's class, position and parent class. When an element has no parent, the
     * previous parent class is reported again, starting from Object.
     */
    protected void displayList(List<TinaDocumentElement> iList) {
        int i = 0;
        TinaDocumentElement o;
        Iterator<TinaDocumentElement> lIter = iList.iterator();
        Class<?> lParentClass = Object.class;
        TinaDocumentElement lParent;

        while (lIter.hasNext()) {
            o = lIter.next();

            lParent = o.getParent();
            if (lParent != null) lParentClass = lParent.getClass();

            MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "List item of type " + o.getClass() + ", #" + (i++) + " parent of type: " + lParentClass);
        }

        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), " ");
    }

    /**
     * iVisit is not used; registering a servant only attaches the visits listener.
     */
    public void addServant(OpVisitSpecification iVisit, OrbitPlannerServantImpl iServant) {
        addListenersToServant(iServant);
    }


    /**
     * Cleans up the servant of every tracked visit other than iVisitToExclude whose display the
     * visit manager reports as up to date. InitializeTransEvent calls this with the visit being
     * bound.
     */
    public void clearUnusedServants(OpVisitSpecification iVisitToExclude) {
        Set<?> lVisits = fVisitManager.getVisitSet();
        Iterator<?> lIter = lVisits.iterator();
        OpVisitSpecification lVisit = null;

        while (lIter.hasNext()) {
            lVisit = (OpVisitSpecification)lIter.next();
            if (lVisit != null && lVisit != iVisitToExclude) {
                VisitStatus lVisitStatus = fVisitManager.getVisitStatus(lVisit);

                //Keep servant of active trans
                if (lVisitStatus.getDisplayUpToDate()) {
                    OrbitPlannerServantImpl lOldValue = lVisitStatus.getOrbitPlannerServant();
                    cleanupServant(lOldValue);
                }
            }
        }
    }

    /**
     * Resets the connection first. It then launches a server when starting is preferred or forced,
     * or otherwise connects to an existing server when use is preferred or forced. A live client
     * registers its Trans with the event processor, which must already exist; a dead or absent
     * client falls through to stopTrans to reset state.
     */
    protected void startTrans() {
        // Try to connect to an active Trans server
        fTransClient = null;
        fTrans = null;

        if (fPrefs.getStartTransServer() || fForceStartServer) {
            fTransClient = new TransClient(fPrefs.getTransOutputLog(), fPrefs.getTransOutputDir(), fPrefs.getTransImage(),
                                true, fPrefs.getTransConnectTimeout());
            fStartedTrans = true;
        } else if (fPrefs.getUseTransServer() || fForceUseServer) {
            fTransClient = new TransClient(true);
        }

        if (fTransClient != null) {
            if (fTransClient.isAlive()) {
                fTrans = fTransClient.trans();
                fTransEventProcessor.addTransServer(fTrans);
                fTransEventProcessor.setCurrentTrans(fTrans);
                if (fView != null) {
                    fView.setServerAlive(true);
                }
            } else {
                stopTrans();
            }
        } else {
            stopTrans();
        }
    }


    /**
     * Queued so that the query runs in order with other Trans calls; skipped entirely when there
     * is no connection.
     */
    public void queryTransVersion() {
        if (fTrans != null) {
            TransVersionEvent e = new TransVersionEvent();
            OrbitPlanner.putTransEvent(e);
        }
    }


    /**
     * Stores the server's version string in the static field read by getCurrentTransVersion;
     * progress is printed to standard error.
     */
    @SuppressWarnings("synthetic-access")
    protected class TransVersionEvent extends TransEventImpl {
        public TransVersionEvent() {
        }

        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            System.err.println("Querying Trans Version...");

            fTransVersion = iTrans.getTransVersion();

            System.err.println("Trans Version: " + fTransVersion);
        }
    }

    /**
     * Debug helper queued like other Trans work; the server's reply is only printed.
     */
    public void sendTestMessage(String iMessage) {
        TestMessageEvent e = new TestMessageEvent(iMessage);
        OrbitPlanner.putTransEvent(e);
    }


    @SuppressWarnings("synthetic-access")
    protected class TestMessageEvent extends TransEventImpl {
        String fMessage = null;

        public TestMessageEvent(String iMessage) {
            fMessage = iMessage;
        }

        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            String lResult = null;
            System.err.println("Sending test message...");

            lResult = iTrans.testMethod(fMessage);

            System.err.println("Test message sent.  Result: " + lResult);
        }
    }

    public static String getCurrentTransVersion() {
        return fTransVersion;
    }

    public TinaDocumentElement getDocumentElementForId(int iObjectId) {
        return fContext.getDocumentElementForId(iObjectId);
    }


    /**
     * Detaches the processor from Trans first, stops the server only if this controller launched
     * it, and updates the view unless the shutdown hook is running. It then clears both
     * references, so startTransIfNecessary reconnects next time.
     */
    public void stopTrans() {
        if (fTransEventProcessor != null) {
            fTransEventProcessor.setCurrentTrans(null);
        }
        if (fStartedTrans && fTransClient != null) {
            //Only stop the server if we started it
            fStartedTrans = false;
            fTransClient.stopTrans();
        }
        if (fView != null && !isShutdownInProgress()) {
            fView.setServerAlive(false);
        }
        fTransClient = null;
        fTrans = null;
    }


    public void tinaWillQuit() {
        removeTemporaryVisitCacheFiles();
        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "tinaWillQuit");
    }

    /**
     * Hook for removing temporary cache files; they are registered with deleteOnExit,
     * so nothing is removed here.
     */
    protected void removeTemporaryVisitCacheFiles() {
    }


    protected void initializeTrans(OpProposalSpecification iProp, OpVisitSpecification iVisit) {
        // Uses the Phase 2 ID (or "0") as the proposal id, and the visit's object id, not its
        // visit number, as the visit id.
        String lPropId = getSafePropId(iProp);
        String lVisitId = Integer.toString(iVisit.getObjectId());
        OrbitPlanner_Tie lOpServer;

        //Only bind when a Trans server is in use
        if (fPrefs.getUseTransServer() || fForceUseServer) {
            // Binding is enabled only by the use-server preference or the forced flag. Without a
            // live Trans or a servant for the visit, nothing is queued.
            OrbitPlannerServantImpl lServant = fVisitManager.getOrbitPlannerServant(iVisit);
            lOpServer = null;
            if (fTrans != null && lServant != null) {
                // The tie wraps the servant and is stored on it before the event is queued, so the
                // event can pass it to Trans.
                lOpServer = new OrbitPlanner_Tie(lServant);
                lServant.setTie(lOpServer);

                TransOMEvent e = new InitializeTransEvent(iVisit, lOpServer, lServant, lVisitId, lPropId);
                putTransEvent(e);
            }
        }
    }


    /**
     * Binds one visit to the server. It registers the controller's Trans with the processor,
     * records the proposal and visit ids there, cleans up other servants, and initializes Trans
     * for the pair. The tie is passed only while the servant reports itself alive.
     */
    @SuppressWarnings("synthetic-access")
    protected class InitializeTransEvent extends TransOMEventImpl {
        edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlanner fOpServer;
        OrbitPlannerServantImpl fServerServant = null;
        String fVisitNum;
        String fPropNum;

        public InitializeTransEvent(OpVisitSpecification iVisit, edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlanner iOpServer, OrbitPlannerServantImpl iServerServant, String iVisitNum, String iPropNum) {
            super(iVisit, false);
            fOpServer = iOpServer;
            fServerServant = iServerServant;
            fVisitNum = iVisitNum;
            fPropNum = iPropNum;
            setForceApplicable(true);
        }

        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            // Registers the controller's fTrans field, not the iTrans argument, so the connection
            // recorded is whichever startTrans made most recently.
            iEventProcessor.addTransServer(fTrans);
            iEventProcessor.setCurrentTrans(fTrans);
            if (fView != null) {
                fView.setServerAlive(true);
            }
            iEventProcessor.fCurrentVisitId = getVisitId();
            iEventProcessor.fCurrentPropId = getProposalId();

            //Clear any unused servants (from no longer current proposals) so they
            //can be cleaned up
            clearUnusedServants(getVisitSpecification());

            // Trans gets the proposal id and then the visit id as strings; for an unsaved proposal
            // whose visit has object id 42, that is "0" and "42".
            iTrans.initializeTrans(fPropNum, fVisitNum);

            if (fServerServant.isCobraAlive()) {
                iTrans.setOrbitPlannerServer(fOpServer);
            }
        }
    }


    public void updateTrans(OpVisitSpecification iVisit, boolean iWait) {
        updateTrans(iVisit, iWait, false, false);
    }


    /**
     * Acts only when the visit manager says the display is out of date; an up-to-date visit
     * returns at once, and the clear flags are then ignored. For a non-current visit, setup is
     * queued first so the search that follows acts on it.
     */
    public void updateTrans(OpVisitSpecification iVisit, boolean iWait, boolean iClearOrbitNumbers, boolean iClearActualDurations) {
        // Ends any in-progress field edit before the update is considered.
        TinaFieldEditor.stopCurrentEditing();

        MessageLogger.getInstance().writeDebug(Opms.getSource(), "updateTrans on visit: " + iVisit);

        if (!fVisitManager.getDisplayUpToDate(iVisit)) {
            if (iVisit != getCurrentVisit()) {
                setupForVisitQueued(iVisit);
            }

            if (iClearOrbitNumbers) fModelMonitor.resetOrbitNumbers(iVisit);
            if (iClearActualDurations) fModelMonitor.resetActualDurations(iVisit);

            transFullSearch(iVisit, iWait);
        }
    }


    /**
     * Forced end-of-sequence event queued by UpdateAction and batchProcess; it runs updateTrans
     * without waiting.
     */
    @SuppressWarnings("synthetic-access")
    class UpdateEvent extends TransOMEventImpl {
        public UpdateEvent(OpVisitSpecification iVisit) {
            super(iVisit, false);
            setForceApplicable(true);
            setIsEndEvent(true);
        }

        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            updateTrans(fVisitSpecification, false);
        }
    }


    /**
     * Returns the selected OpExposureCopy elements in selection order; AutoAdjustEvent turns them
     * into subexposure identifiers.
     */
    protected Vector<Object> getSelectedSubexposures() {
        Vector<Object> lSelectedSubexposures = new Vector<Object>();
        List<?> lAllSelected = fContext.getCurrentDocumentElements();
        Iterator<?> lIter = lAllSelected.iterator();
        Object lElement;

        while (lIter.hasNext()) {
            lElement = lIter.next();
            if (lElement instanceof OpExposureCopy) lSelectedSubexposures.add(lElement);
        }

        return lSelectedSubexposures;
    }



    /**
     * Carries which overrides to clear and whether to refresh. The four clear actions differ only
     * in these three flags: ClearOrbitNumbersAction passes true, true, true, for example, and
     * ClearOrbitNumbersNoUpdateAction passes true, false, false.
     */
    @SuppressWarnings("synthetic-access")
    class ClearOrbitNumbersEvent extends TransOMEventImpl {
        boolean fClearOrbitNumbers = false;
        boolean fClearActualDurations = false;
        boolean fUpdateDisplay = false;

        public ClearOrbitNumbersEvent(OpVisitSpecification iVisit, boolean iClearOrbitNumbers, boolean iClearActualDurations, boolean iUpdateDisplay) {
            super(iVisit, false);
            fClearOrbitNumbers = iClearOrbitNumbers;
            fClearActualDurations = iClearActualDurations;
            fUpdateDisplay = iUpdateDisplay;
            setForceApplicable(true);
            setIsEndEvent(true);
        }

        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            clearOrbitNumbers(fVisitSpecification, fClearOrbitNumbers, fClearActualDurations, fUpdateDisplay);
        }
    }


    public void clearOrbitNumbers(OpVisitSpecification iVisit, boolean iClearOrbitNumbers, boolean iClearActualDurations, boolean iUpdateDisplay) {
        //Reset the requested overrides, then optionally run the Trans search
        if (iClearOrbitNumbers) fModelMonitor.resetOrbitNumbers(iVisit);
        if (iClearActualDurations) fModelMonitor.resetActualDurations(iVisit);

        // When refreshing, the same flags go to updateTrans, which repeats the resets only if the
        // display is out of date.
        if (iUpdateDisplay) {
            updateTrans(iVisit, false, iClearOrbitNumbers, iClearActualDurations);
        }
    }


    /**
     * Queues setup when the visit is not current, then the auto-adjust event. With iWait the
     * caller blocks until that event completes, as batchProcess does.
     */
    public void autoAdjust(OpVisitSpecification iVisit, boolean iWait) {
        if (iVisit != getCurrentVisit()) {
            setupForVisitQueued(iVisit);
        }

        TransOMEvent lEvent = new AutoAdjustEvent(iVisit, fView);
        putTransEvent(lEvent);

        if (iWait) lEvent.waitForEventCompletion();
    }


    /**
     * Takes its inputs when it is created: fit mode, precision and tries from preferences, plus
     * the subexposures selected at queue time, so selection changes made before it runs are not
     * seen. fOrbits is a one-element array holding 0.
     */
    @SuppressWarnings("synthetic-access")
    protected class AutoAdjustEvent extends TransOMEventImpl {
        OrbitPlannerView lView;
        SubexposureIdentifier[] fSubexposures = null;
        fitModeValue fFitMode = fPrefs.getFitMode();
        int fPrecision = fPrefs.getPrecision();
        int fTries = fPrefs.getTries();
        int[] fOrbits = null;
        boolean fDoSearch = false;

        public AutoAdjustEvent(OpVisitSpecification iVisit, OrbitPlannerView iView) {
            super(iVisit, false);
            Vector<Object> lSelectedSubexposures = getSelectedSubexposures();
            int lSize = lSelectedSubexposures.size();
            lView = iView;
            // Marks the view as updating as soon as the event is created; endOfSearchActions
            // clears the mark.
            if (lView != null) lView.setViewForUpdate(true);
            setIsEndEvent(true);
            fSubexposures = new SubexposureIdentifier[lSize];
            for (int i=0; i<lSize; i++) {
                OpExposureCopy lCopy = (OpExposureCopy)lSelectedSubexposures.get(i);
                fSubexposures[i] = OpExposureCopyListener.getSubexposureIdentifier(lCopy);
            }
            fOrbits = new int[] {0};
        }

        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            boolean lCompleted = true;
            String[] ss;
            String lMessage = null;
            String lWholeMessage = "<html>";
            boolean lDisplayMessage = false;

            //If the visit is out-of-date or no search has been done, full
            //search is needed
            fDoSearch = !fVisitManager.getVisitUpToDate(getCurrentVisit()) || !fVisitManager.getTransSearched(getCurrentVisit());

            // fDoSearch is decided when the event runs, from the current visit rather than this
            // event's visit; it requests a full search first when that visit is stale or has never
            // been searched. The task registration and both monitor switches are undone after the
            // try block, whichever branch ran.
            TaskManager.getInstance().registerTask(fTransEventProcessor, "Updating Orbit Planner Display");
            fModelMonitor.setOrbitNumberValidation(false);
            fModelMonitor.setOrbitNumberDisplayInvalidation(false);
            try {
                //Make sure the proposal is up to date
                iTrans.propagate();
                // Deferred events are processed after propagation and before the adjust call, so
                // they are handled first.
                fTransEventProcessor.processQueuedEvents(fTransEventProcessor.getDeferredEventQueue());

                // Thread.interrupted also clears the interrupt flag. An interrupted thread skips
                // the call and reports the run as not completed.
                if (!Thread.interrupted() && lCompleted) {
                    ss = iTrans.autoAdjust(fSubexposures, fFitMode, fPrecision, fTries, fOrbits, fDoSearch);
                    for (int i=0; i<ss.length; i++) {
                        System.err.println("autoAdjust return[" + i + "] = " + ss[i]);
                        // Each returned symbol is mapped by getAaMessage. For example,
                        // ["DONE-NULL-CVZ", "DONE-NULL-NO-ORBIT-FITTERS"] builds <html><BR> plus
                        // the CVZ sentence, then </html>, because the second symbol has no
                        // message.
                        lMessage = getAaMessage(ss[i]);
                        if (lMessage != null) {
                            lDisplayMessage = true;
                            lWholeMessage += "<BR>" + lMessage;
                        }
                    }
                    //Display whatever message or messages came back
                    if (lDisplayMessage) {
                        lWholeMessage += "</html>";
                        MessageLogger.getInstance().writeWarning(this, lWholeMessage, true);
                    }
                } else {
                    // Interrupted
                    lCompleted = false;
                }

            } catch (interruptException e) {
                // An interrupt ends the run quietly as incomplete.
                lCompleted = false;
                System.err.println("Auto-Adjust interrupted.");
            } catch (RemoteException e) {
                lCompleted = false;
                System.err.println("Auto-Adjust failed in Trans.");
                MessageLogger.getInstance().writeError(this, "Orbit Planner server failed to auto-adjust this visit.  Please correct any remaining errors in the proposal and try again." + TRANS_ERROR_PERSISTS, true);
                // A server-side failure reports the error and queues a fresh setup for the current
                // visit. A communication failure instead drops the connection through stopTrans.
                setupForVisitQueued(getCurrentVisit());
            } catch (CobraException e) {
                lCompleted = false;
                System.err.println("Auto-Adjust comm failure.");
                stopTrans();
                MessageLogger.getInstance().writeError(this, "Orbit Planner server failed.  Please restart APT and try again." + TRANS_ERROR_PERSISTS, true);
            } catch (Exception e) {
                lCompleted = false;
                System.err.println("Unexpected exception caught in auto-adjust:" + e);
                MessageLogger.getInstance().writeError(this,"Orbit Planner server failed with an unexpected exception." + TRANS_ERROR_PERSISTS, true);
                e.printStackTrace();
            }

            // Reached on every handled path, so the task entry is removed and endOfSearchActions
            // restores the monitor switches whether or not the adjust completed.
            TaskManager.getInstance().unregisterTask(fTransEventProcessor);

            endOfSearchActions(getVisitSpecification(), lCompleted);
        }
    }


    /**
     * Maps result symbols to user messages. DONE-NULL-SOME-EXPOSURE-TOO-BIG,
     * DONE-NULL-NO-ORBIT-FITTERS and any unlisted symbol return null, which adds nothing to the
     * displayed message.
     */
    protected String getAaMessage(String iSymbol) {
        String lMessage = null;

        if ("DONE-NULL-CVZ".equals(iSymbol)) {
            lMessage = "No exposures in this visit were adjusted because the visit is CVZ.";
        } else if ("DONE-NULL-NOT-CONSECUTIVE".equals(iSymbol)) {
            lMessage = "No exposures in this visit were adjusted because there were non-consecutive orbit numbers specified.";
        } else if ("DONE-NULL-SOME-EXPOSURE-TOO-BIG".equals(iSymbol)) {
            //No message is shown for this result
        } else if ("DONE-SNAP-PROPOSAL".equals(iSymbol)) {
            lMessage = "No exposures in this visit were adjusted because the proposal is a SNAP.";
        } else if ("DONE-NULL-LOW-SKY".equals(iSymbol)) {
            lMessage = "No exposures in this visit were adjusted because the visit contains a LOW SKY special requirement.";
        } else if ("DONE-NULL-SHADOW".equals(iSymbol)) {
            lMessage = "No exposures in this visit were adjusted because the visit contains a SHADOW special requirement.";
        } else if ("DONE-NULL-AFTER-BY".equals(iSymbol)) {
            lMessage = "No exposures in this visit were adjusted because the visit contains an AFTER BY special requirement.";
        } else if ("DONE-NULL-IMPOSSIBLE-SHRINK".equals(iSymbol)) {
            lMessage = "No exposures in this visit were adjusted because at least one orbit had a orbital visibility overrun that could not be corrected.";
        } else if ("DONE-NULL-NO-ORBIT-FITTERS".equals(iSymbol)) {
            //No message is shown for this result
        }

        return lMessage;
    }


    /**
     * Queues a SearchEvent and, when iWait is set, blocks until it completes.
     */
    protected void transFullSearch(OpVisitSpecification iVisit, boolean iWait) {
        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "Doing Trans full search.");

        TransOMEvent lEvent = new SearchEvent(iVisit, fView);
        putTransEvent(lEvent);

        if (iWait) lEvent.waitForEventCompletion();
    }


    /**
     * Full recompute of the visit. It follows the same steps as AutoAdjustEvent, with propagate,
     * then deferred events, then fullTransSearch, and it has the same failure handling and
     * cleanup.
     */
    @SuppressWarnings("synthetic-access")
    protected class SearchEvent extends TransOMEventImpl {
        public SearchEvent(OpVisitSpecification iVisit, OrbitPlannerView iView) {
            super(iVisit, false);
            // Writes the enclosing controller's fView; transFullSearch passes that same field, so
            // the reference does not change.
            fView = iView;
            if (fView != null) fView.setViewForUpdate(true);
            setIsEndEvent(true);
        }


        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            boolean completed = true;
            TaskManager.getInstance().registerTask(fTransEventProcessor, "Updating Orbit Planner Display");
            fModelMonitor.setOrbitNumberValidation(false);
            fModelMonitor.setOrbitNumberDisplayInvalidation(false);
            try {
                iTrans.propagate();
                fTransEventProcessor.processQueuedEvents(fTransEventProcessor.getDeferredEventQueue());

                if (!Thread.interrupted() && completed) {
                    iTrans.fullTransSearch();
                } else {
                    completed = false;
                }
            } catch (interruptException e) {
                completed = false;
                System.err.println("Full search interrupted.");
            } catch (RemoteException e) {
                completed = false;
                System.err.println("Full search failed in Trans: " + e);
                e.printStackTrace();
                MessageLogger.getInstance().writeError(this, "Orbit Planner server failed to process this visit.  Please correct any remaining errors in the proposal and try again." + TRANS_ERROR_PERSISTS, true);
                setupForVisitQueued(getCurrentVisit());
            } catch (CobraException e) {
                completed = false;
                System.err.println("Full search comm failure.");
                stopTrans();
                MessageLogger.getInstance().writeError(this, "Orbit Planner server failed.  Please restart APT and try again." + TRANS_ERROR_PERSISTS, true);
            } catch (Exception e) {
                completed = false;
                System.err.println("Unexpected exception caught in full search:" + e);
                MessageLogger.getInstance().writeError(this,"Orbit Planner server failed with an unexpected exception." + TRANS_ERROR_PERSISTS, true);
                e.printStackTrace();
            }

            TaskManager.getInstance().unregisterTask(fTransEventProcessor);

            endOfSearchActions(getVisitSpecification(), completed);
        }
    }


    /**
     * Needs a servant for the visit. Orbit number limits and both validation switches are restored
     * in every case. A completed run records the orbit and overrun counts, refreshes the
     * timestamp, marks the visit searched, current and up to date, caches the display and
     * optionally calls writeTVDesc. An incomplete run marks the display out of date.
     */
    protected void endOfSearchActions(OpVisitSpecification iVisit, boolean iCompleted) {
        assert iVisit != null;
        OrbitPlannerVisitImpl lVisitImpl = fVisitManager.getOrbitPlannerServant(iVisit).getVisitImpl();
        fModelMonitor.setOrbitNumberLimits(iVisit);
        fModelMonitor.setOrbitNumberValidation(true);
        fModelMonitor.setOrbitNumberDisplayInvalidation(true);

        if (iCompleted) {
            int lNumOrbits = lVisitImpl.numOrbits();
            int lNumOverruns = lVisitImpl.getNumOverruns();
            OrbitMemberExposureImpl.sWarnedVisits.remove(iVisit);

            if (fView != null) {
                fView.setViewForUpdate(false);
            }

            fVisitManager.setTransSearched(iVisit, true);
            // The timestamp is refreshed before cacheVisit, so it differs from the stored
            // OP_TIME_STAMP and a new cache file is written.
            lVisitImpl.updateTimeStamp();
            iVisit.getOpTicData().setNumOrbits(lNumOrbits);
            iVisit.getOpTicData().setNumOverruns(lNumOverruns);
            iVisit.getOpTicData().setTicDataCurrent(true);
            fVisitManager.setDisplayUpToDate(iVisit, true);
            cacheVisit(iVisit);
            if (fPrefs.getWriteTvDesc()) fVisitManager.getOrbitPlannerServant(iVisit).writeTVDesc(fPrefs.getOutputDir());

        } else {
            if (fView != null) {
                fView.setViewForUpdate(false);
            }
            fVisitManager.setDisplayUpToDate(iVisit, false);
        }
    }


    /**
     * Each servant gets its own listener, recorded in fListeners. Adding a listener again for the
     * same servant replaces the map entry but leaves the earlier listener attached.
     */
    protected void addListenersToServant(OrbitPlannerServantImpl iServant) {
        //Set up listener on visits
        VisitListener lListener = new VisitListener();
        fListeners.put(iServant, lListener);
        iServant.addPropertyChangeListener(OrbitPlannerServantImpl.VISITS, lListener);
    }


    /**
     * Null servants, and servants without a recorded listener, are ignored.
     */
    protected void removeListenersFromServant(OrbitPlannerServantImpl iServant) {
        VisitListener lListener = null;

        if (iServant != null) {
            lListener = fListeners.remove(iServant);

            if (lListener != null) {
                //Remove listener from servant
                iServant.removePropertyChangeListener(OrbitPlannerServantImpl.VISITS, lListener);
            }
        }
    }


    protected void cleanupServant(OrbitPlannerServantImpl iServant) {
        if (iServant != null) {
            iServant.cleanup();
        }
    }


    /**
     * The action command carries the unit name chosen in the view. It is applied to the view and
     * stored in Tina preferences, where activate reads it on a controller's first activation.
     */
    class UnitsListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            String lNewUnits = e.getActionCommand();
            if (fView != null) {
                fView.setUnits(lNewUnits);
            }
            AbstractTinaController.getTinaPreferences().setOrbitPlannerDisplayUnits(lNewUnits);
        }
    }


    /**
     * Mirrors the servant's visits property into the view. A non-null old value removes that visit
     * model; otherwise a non-null new value adds one, so an event carrying both values is handled
     * as a removal only.
     */
    @SuppressWarnings("synthetic-access")
    protected class VisitListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent iEvent) {
            OrbitPlannerVisitImpl lOldValue = (OrbitPlannerVisitImpl)iEvent.getOldValue();
            OrbitPlannerVisitImpl iNewValue = (OrbitPlannerVisitImpl)iEvent.getNewValue();

            //remove
            if (lOldValue != null) {
                if (fView != null) {
                    fView.removeVisitImpl(lOldValue);
                }
            //add
            } else if (iNewValue != null) {
                if (fView != null) {
                    fView.addVisitImpl(iNewValue);
                }
            }
        }
    }

    /**
     * Removed elements are subtracted from both the selection and the previous active set, so a
     * deleted visit stops being active or lead.
     */
    public void elementsRemoved(List<?> iRemovedElememts) {
        setVisitsForSelections(fContext.getCurrentDocumentElements(), null, iRemovedElememts);
    }


    /**
     * Walks from the element itself up through its parents, so a visit returns itself, and a null
     * element or one outside any visit returns null.
     */
    public static OpVisitSpecification findVisitAncestor(TinaDocumentElement iTde) {
        OpVisitSpecification lAncestor = null;
        boolean lDone = false;
        TinaDocumentElement lParent;

        for (lParent = iTde; ((lParent != null) && !lDone); lParent = lParent.getParent()) {
            if (lParent instanceof OpVisitSpecification) {
                lAncestor = (OpVisitSpecification)lParent;
                lDone = true;
            }
        }
        return lAncestor;
    }


    /**
     * Same walk as findVisitAncestor, but it stops at the nearest proposal.
     */
    public static OpProposalSpecification findProposalAncestor(TinaDocumentElement iTde) {
        OpProposalSpecification lAncestor = null;
        boolean lDone = false;
        TinaDocumentElement lParent;

        for (lParent = iTde; ((lParent != null) && !lDone); lParent = lParent.getParent()) {
            if (lParent instanceof OpProposalSpecification) {
                lAncestor = (OpProposalSpecification)lParent;
                lDone = true;
            }
        }
        return lAncestor;
    }


    /**
     * Get the list of elements for a visit and proposal that should be considered
     * the current document elements.
     *
     * @param iVisit
     * @param iProposal
     * @return A list of the TDE objects to be selected in the Tina APT document tools view.
     */
    protected static List<TinaDocumentElement> findDocumentElementsForContext(OpVisitSpecification iVisit, OpProposalSpecification iProposal) {
        // The visit is inserted at index 0, ahead of the walk result, which also contains the
        // visit because visits count as allowed elements. The proposal's non-visit elements
        // follow, and the extra capacity of 30 is only a sizing hint.
        Vector<TinaDocumentElement> lVisitElements = findAllowedVisitChildren(iVisit, true);
        lVisitElements.insertElementAt(iVisit, 0);
        List<TinaDocumentElement> lElements = new Vector<TinaDocumentElement>(lVisitElements.size() + 30);
        lElements.addAll(lVisitElements);
        lElements.addAll(findAllNonVisitChildren(iProposal, true));
        return lElements;
    }


    /**
     * Pre-order walk that includes the element when iIncludeThis is set and its descendants, but
     * prunes every visit subtree; called on a visit, it returns an empty list.
     */
    protected static Vector<TinaDocumentElement> findAllNonVisitChildren(TinaDocumentElement iTde, boolean iIncludeThis) {
        Vector<TinaDocumentElement> lNonVisitChildren = new Vector<TinaDocumentElement>();
        List<TinaDocumentElement> lChildren = iTde.getChildren();
        TinaDocumentElement lElement;

        if (!(iTde instanceof OpVisitSpecification)) {
            if (iIncludeThis) lNonVisitChildren.add(iTde);

            Iterator<TinaDocumentElement> i = lChildren.iterator();

            while (i.hasNext()) {
                lElement = i.next();
                if (!(lElement instanceof OpVisitSpecification)) {
                    lNonVisitChildren.addAll(findAllNonVisitChildren(lElement, true));
                }
            }
        }

        return lNonVisitChildren;
    }



    /**
     * Collects visits by descending until a visit is reached, without looking below it. An element
     * with no visit descendants yields an empty list, and a visit yields just itself.
     */
    protected static Vector<OpVisitSpecification> findAllVisitChildren(TinaDocumentElement iTde) {
        Vector<OpVisitSpecification> lVisitChildren = new Vector<OpVisitSpecification>();
        List<TinaDocumentElement> lChildren = iTde.getChildren();
        
        if (iTde instanceof OpVisitSpecification) {
            lVisitChildren.add((OpVisitSpecification)iTde);
        } else {
            for (TinaDocumentElement lElement : lChildren) {
                lVisitChildren.addAll(findAllVisitChildren(lElement));
            }
        }

        return lVisitChildren;
    }



    /**
     * Get a list of the interesting descendents of the specified TDE.
     *
     * @param iTde
     * @param iIncludeThis
     * @return A list of the interesting elements below (and optionally including) the specified TDE.
     */
    protected static Vector<TinaDocumentElement> findAllowedVisitChildren(TinaDocumentElement iTde, boolean iIncludeThis) {
        // Unlike findAllVisitChildren, this walks the whole subtree. A node is added only if it is
        // a visit, exposure specification or exposure copy; other nodes, such as an
        // OpExposureGroup, are skipped, but their children are still visited.
        Vector<TinaDocumentElement> lAllowedVisitChildren = new Vector<TinaDocumentElement>();
        List<?> lChildren = iTde.getChildren();
        TinaDocumentElement lElement;

        if (isAllowedVisitChild(iTde) && iIncludeThis) lAllowedVisitChildren.add(iTde);

        Iterator<?> i = lChildren.iterator();

        while (i.hasNext()) {
            lElement = (TinaDocumentElement)i.next();
            lAllowedVisitChildren.addAll(findAllowedVisitChildren(lElement, isAllowedVisitChild(lElement)));
        }

        return lAllowedVisitChildren;
    }


    protected static boolean isAllowedVisitChild(TinaDocumentElement iTde) {
        boolean isAllowed =  (iTde instanceof OpVisitSpecification ||
                            iTde instanceof OpExposureSpecification ||
                            iTde instanceof OpExposureCopy);

        return isAllowed;
    }


    /**
     * Starts disabled. For the visit passed to actionPerformedOnVisit, it queues an UpdateEvent.
     */
    protected class UpdateAction extends MultiVisitTransAction {
        public UpdateAction() {
            super("Update Display");
            putValue(MNEMONIC_KEY, KeyEvent.VK_U);
            putValue(SHORT_DESCRIPTION, "Update display for current specifications");
            setEnabled(false);
        }


        public void actionPerformedOnVisit(OpVisitSpecification iVisit) {
            putTransEvent(new UpdateEvent(iVisit));
        }
    }


    protected class ClearActualDurationsAction extends MultiVisitTransAction {
        public ClearActualDurationsAction() {
            super("Clear Actual Durations");
            putValue(MNEMONIC_KEY, KeyEvent.VK_C);
            putValue(SHORT_DESCRIPTION, "Clear all the Actual Duration overrides to exposure times for this visit, and update the display.");
        }


        public void actionPerformedOnVisit(OpVisitSpecification iVisit) {
            putTransEvent(new ClearOrbitNumbersEvent(iVisit, false, true, true));
        }
    }


    protected class ClearActualDurationsNoUpdateAction extends MultiVisitTransAction {
        public ClearActualDurationsNoUpdateAction() {
            super("Clear Actual Durations, No Display Update");
            putValue(SHORT_DESCRIPTION, "Clear all the Actual Duration overrides to exposure times for this visit, but do not update the display.");
        }


        public void actionPerformedOnVisit(OpVisitSpecification iVisit) {
            putTransEvent(new ClearOrbitNumbersEvent(iVisit, false, true, false));
        }
    }


    protected class ClearOrbitNumbersAction extends MultiVisitTransAction {
        public ClearOrbitNumbersAction() {
            super("Clear Orbit Numbers and Actual Durations");
            putValue(MNEMONIC_KEY, KeyEvent.VK_R);
            putValue(SHORT_DESCRIPTION, "Clear overridden Orbit Numbers and Actual Duration for all" +
                            " subexposures in this visit, and update the display.");
        }


        public void actionPerformedOnVisit(OpVisitSpecification iVisit) {
            putTransEvent(new ClearOrbitNumbersEvent(iVisit, true, true, true));
        }
    }


    protected class ClearOrbitNumbersNoUpdateAction extends MultiVisitTransAction {
        public ClearOrbitNumbersNoUpdateAction() {
            super("Clear Orbit Numbers, No Display Update");
            putValue(SHORT_DESCRIPTION, "Clear overridden Orbit Numbers for all subexposures in this visit, but do not update the display.");
        }


        public void actionPerformedOnVisit(OpVisitSpecification iVisit) {
            putTransEvent(new ClearOrbitNumbersEvent(iVisit, true, false, false));
        }
    }


    protected class AutoAdjustAction extends MultiVisitTransAction {
        public AutoAdjustAction() {
            super("Auto-Adjust");
            // Each construction reloads the icon resource into the static sAdjustableIcon.
            sAdjustableIcon = new ImageIcon(this.getClass().getResource("/resources/images/Adjustable.gif"));
            putValue(SMALL_ICON, sAdjustableIcon);
            putValue(MNEMONIC_KEY, KeyEvent.VK_A);
            putValue(SHORT_DESCRIPTION, "Automatically adjust selected subexposures to pack the orbit.");
        }


        public void actionPerformedOnVisit(OpVisitSpecification iVisit) {
            autoAdjust(iVisit, false);
        }
    }

    protected class StartTransAction extends AbstractAction {
        public StartTransAction() {
            super("Start Trans");
        }

        /**
         * Forces both flags so that startTrans launches a server whatever the preferences say.
         */
        public void actionPerformed(ActionEvent iEvent) {
            System.err.println("Start Trans action invoked.");
            fForceStartServer = true;
            fForceUseServer = true;
            startTrans();
            // The new Trans knows no visit yet, so the current one is set up on it again.
            if (fTrans != null && getCurrentVisit() != null) setupForVisitQueued(getCurrentVisit());
        }
    }


    protected class ShutdownHook extends Thread {
        protected ShutdownHook() {
            setName("Orbit planner shutdown");
        }

        /**
         * Marks shutdown before calling stopTrans, so the view is left untouched while the JVM
         * exits.
         */
        public void run() {
            MessageLogger.getInstance().writeDebug(this, "Orbit Planner shutdown hook running.");
            fShutdownInProgress = true;
            stopTrans();
            MessageLogger.getInstance().writeDebug(this, "Trans destroy called.");
        }
    }


    protected class KillTransAction extends AbstractAction {
        public KillTransAction() {
            super("Kill Trans");
        }

        /**
         * Clearing the forced flags hands control back to the preferences for the next startTrans.
         */
        public void actionPerformed(ActionEvent iEvent) {
            System.err.println("Kill Trans action invoked.");
            fForceStartServer = false;
            fForceUseServer = false;
            stopTrans();
        }
    }


    protected class TransVersionAction extends AbstractAction {
         public TransVersionAction() {
                super("Query Trans Version");
         }

         public void actionPerformed(ActionEvent iEvent) {
               queryTransVersion();
         }
    }

    protected class TransTestAction extends AbstractAction {
        public TransTestAction() {
            super("Trans Test");
        }

        public void actionPerformed(ActionEvent iEvent) {
            System.err.println("Trans Test action invoked.");
            String lMessage = fCommDebugPanel.getTestMessage();

            sendTestMessage(lMessage);
        }
    }

    //Toggles the Orbit Planner message log level
    protected class DebugAction extends AbstractAction {
        /**
         * Holds the level to switch to on the next click, and each click swaps it with the current
         * level. The first click sets DEBUG, and the second restores the level that was in force
         * before.
         */
        Level nextLevel = MessageLogger.DEBUG;

        public DebugAction() {
            super("Debug");
        }

        public void actionPerformed(ActionEvent iEvent) {
            System.err.println("OrbitPlanner debug level toggled. Current level is: " + nextLevel);
            Level oldLevel = Opms.getSource().getMessageLogTypes();
            Opms.getSource().setMessageLogTypes(nextLevel);
            nextLevel = oldLevel;
        }
    }


    @SuppressWarnings("synthetic-access")
    protected class NewQueueAction extends AbstractAction {
        public NewQueueAction() {
                super("New Event Processor");
        }

        /**
         * Replaces the static processor with a new one that reads the shared fEventQueue,
         * registers the current Trans on it and starts it.
         */
        public void actionPerformed(ActionEvent iEvent) {
            System.err.println("New Event Processor action invoked.");
            fTransEventProcessor = new TransEventProcessor(OrbitPlanner.this, fEventQueue);
            fTransEventProcessor.addTransServer(fTrans);
            fTransEventProcessor.setCurrentTrans(fTrans);

            if (fView != null) {
                fView.setServerAlive(true);
            }

            fTransEventProcessor.start();
        }
    }


    protected class CommDebugAction extends AbstractAction {
        public CommDebugAction() {
            super("Show Comm Debug");
        }

        public void actionPerformed(ActionEvent iEvent) {
            System.err.println("Comm Debug action invoked.");
            initializeTestPanel();
            fCommDebugPanel.setVisible(true);
        }
    }


    @SuppressWarnings("synthetic-access")
    protected class ForceRefreshAction extends AbstractAction {
        public ForceRefreshAction() {
            super("Force Update Visit");
            putValue(MNEMONIC_KEY, KeyEvent.VK_F);
            putValue(SHORT_DESCRIPTION, "Force orbit plan for current visit to be recomputed from scratch.");
        }

         /**
          * Queues one ForceRefreshEvent for each actionable visit from the visit manager.
          */
         public void actionPerformed(ActionEvent iEvent) {
             List<?> lActiveVisits = fVisitManager.getActionableVisits();
             Iterator<?> lIter = lActiveVisits.iterator();
             OpVisitSpecification lVisit = null;

             while (lIter.hasNext()) {
                 lVisit = (OpVisitSpecification)lIter.next();
                 putTransEvent(new ForceRefreshEvent(lVisit));
             }
         }
    }


    /**
     * Invalidates the visit's OpTicData as soon as the event is built, before it is queued. When
     * processed, it runs updateTrans with waiting.
     */
    @SuppressWarnings("synthetic-access")
    class ForceRefreshEvent extends TransOMEventImpl {
        public ForceRefreshEvent(OpVisitSpecification iVisit) {
            super(iVisit, false);
            setForceApplicable(true);
            invalidateVisit(fVisitSpecification);
            setIsEndEvent(true);
        }

        public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans) {
            updateTrans(fVisitSpecification, true);
        }
    }


    protected class PreferencesAction extends AbstractAction {
        public PreferencesAction() {
            super("Preferences...");
            putValue(MNEMONIC_KEY, KeyEvent.VK_O);
            putValue(SHORT_DESCRIPTION, "Edit the preferences that control Orbit Planner functionality.");
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent iEvent) {
            fView.displayPreferencesDialog();
        }

    }

    /**
     * Ordering value reported to Tina through ToolOrderHint.
     */
    public int getOrderHint() {
        return 2;
    }


    /**
     * Returns an empty array rather than null when no visit view can be obtained.
     */
    public final Image[] getOrbitsViews(OpVisitSpecification iVisit) {
        OPVisit lVisitView = getOPVisit(iVisit);
        Image[] lOpViews = null;

        if (lVisitView != null) {
            lOpViews = lVisitView.getOrbitsViews();
        } else {
            lOpViews = new Image[0];
        }

        return lOpViews;
    }



    /**
     * Get an OPVisit object from the current view or the display cache that can be used to draw an orbits view offline.
     *
     * @param iVisit
     * @return The OPVisit, or null if there is no current view and no valid display cache for the visit.
     */
    public OPVisit getOPVisit(OpVisitSpecification iVisit) {
        // For the current visit with a live visit view, that view is reused and a setup is queued
        // so the control buttons refresh. Otherwise a detached servant and visit model are built
        // from a valid display cache, and null is returned when no cache matches.
        OPVisit lVisitView = null;

        //If the visit is being shown now and the view has a visit view, use current view
        if (iVisit == getCurrentVisit() && (fView != null) && (fView.getVisitView() != null)) {
                lVisitView = fView.getVisitView();
                //Queue up an event so that the buttons may be updated (current visit enables them)
                setupForVisitQueued(iVisit);
        } else {
            //Check the display cache for the visit and create an OPVisit from it
            String lVisitId = iVisit.getNumber();
            Document lCache = getDisplayCacheForVisit(iVisit);
            if (lCache != null) {
                OpProposalSpecification lProp = findProposalAncestor(iVisit);
                String lProposalId = getSafePropId(lProp);
                // This servant exists only for drawing, and it uses the same proposal id fallback
                // as initializeTrans.
                OrbitPlannerServantImpl lServant = new OrbitPlannerServantImpl(lProposalId, iVisit, fContext);

                OrbitPlannerVisitImpl lViewModel = new OrbitPlannerVisitImpl(lVisitId, lServant, lCache.getRootElement());
                lVisitView = new OPVisit(lViewModel);
            }
        }

        return lVisitView;
    }
}
