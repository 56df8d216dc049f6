package edu.belsavel.bot.tool;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import edu.belsavel.apt.model.toolinterfaces.ExposureExtentProvider;
import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureCopy;
import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureSpecification;
import edu.belsavel.apt.model.toolinterfaces.bot.BotFixedTarget;
import edu.belsavel.apt.model.toolinterfaces.bot.BotHstProposalSpecification;
import edu.belsavel.apt.model.toolinterfaces.bot.BotTarget;
import edu.belsavel.apt.model.toolinterfaces.bot.BotVisitSpecification;
import edu.belsavel.bot.brightobjects.Analyzer;
import edu.belsavel.bot.brightobjects.Checker;
import edu.belsavel.bot.images.BotImages;
import edu.belsavel.bot.view.BotMainView;
import edu.belsavel.hst.apt.model.HstConstants;
import edu.belsavel.tina.TinaConstants;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.controller.AbstractTinaToolController;
import edu.belsavel.tina.controller.BatchTool;
import edu.belsavel.tina.controller.Statusable;
import edu.belsavel.tina.controller.TinaAllElementsListener;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.controller.TinaContextListener;
import edu.belsavel.tina.controller.TinaController;
import edu.belsavel.tina.controller.TinaToolController;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.utilities.CollectionFormatter;
import edu.belsavel.utilities.tasks.TaskManager;
import edu.belsavel.utilities.tasks.TaskThread;
import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.MessageLogger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

public class BotTool extends AbstractTinaToolController implements TinaToolController, TinaContextListener, TinaAllElementsListener, PropertyChangeListener, BatchTool, Statusable {

    /**
     * This attempts to implement the Singleton pattern for this Tina Tool
     * controller. It could break down in unit testing when more than one "Tina"
     * session is being run in the same JVM.
     *
     * The use of a static method in this Class is somewhat controversial, since
     * there is no guarantee that an implementation of TinaToolController will
     * use the same pattern to provide a single instance, but I feel that
     * something is needed in order to support the following pattern:
     *
     * BotTool fBotTool = BotTool.getSingleInstance();
     *
     * The use of this static method allows us to call getSingleInstance() from
     * the views in the middle of constructing the BotTool itself.
     */
    protected static BotTool fBotTool = null;

    protected boolean fActive = false;

    // This is a place to keep track of the view so we can clear and
    // update it as necessary
    protected BotMainView fBotMainView = null;
    protected JFrame fBotFrame = null;

    private final BotResultStore fBotResultStore;

    protected ExposureExtentProvider fExtentProvider = null;

    protected final Checker fChecker;

    protected final Analyzer fAnalyzer;

    public final BotTargetRetriever fTargetRetriever;

    private final Gsc2Computer fGsc2Computer;
    private final GalexComputer fGalexComputer;
    private final Map<BotComputationExecutor<? extends BotCatalogResultSummary<? extends BotCatalogResult>, ? extends Object>, String> fComputerExtensions;

    protected static final String BOT_PADDING_PROPERTY = "bot.padding";

    protected static final String BOT_VOTABLE_PROPERTY = "bot.votable";

    protected static final String BOT_GSC2_PROPERTY = "bot.gsc2";
    protected static final String BOT_GALEX_PROPERTY = "bot.galex";

    protected static final String BOT_XMATCH_PROPERTY = "bot.xmatch";

    protected static final String BOT_CATALOG_PROPERTY = "bot.catalog";

    public static BotTool getSingleInstance() {
        synchronized (BotTool.class) {
            // The instance is created lazily under the class lock. The constructor takes the same
            // lock again and records itself, so both assignments refer to the same object.
            if (BotTool.fBotTool == null) {
                BotTool.fBotTool = new BotTool();
            }
            return BotTool.fBotTool;
        }
    }

    private static <R extends BotCatalogResultSummary> R computeResults(BotComputationExecutor<R, ?> iExecutor, BotExposureCopy iCopy, ProgressMonitor iProgressMonitor) {
        // The flag is set only when the computation returns a completed summary, or one for an
        // unsupported exposure, so an exposure whose check failed (the executor throws, or returns
        // a failure summary for a catalog or network failure) is not counted as processed by the
        // status check.
        try {
            R lResult = iExecutor.computeResults(iCopy, iProgressMonitor);
            if (lResult.isCompleted() || !lResult.isSupported()) {
                iCopy.getBotExposureSpec().setProccessedUsingBot(true);
            }
            return lResult;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception is turned into a failure summary, so one bad exposure does not end the
            // loop over the rest.
            return iExecutor.makeFailureSummary(iCopy, false, "Processing Error: " + ex.getMessage());
        }
    }

    /********************************************************************
     * CONSTRUCTOR:
     */
    public BotTool() {
        // Give the Tool a name
        fToolName = "BOT";
        fToolShortName = "BOT";
        fToolTipText = "Bright Object Tool";

        // Create a new result store for our computations
        fBotResultStore = BotResultStore.getSingleInstance();

        // Create the BotChecker
        fChecker = new Checker();

        // Both catalog computers share this one Analyzer, taken from the Checker, and one target
        // retriever.
        fAnalyzer = fChecker.getAnalyzer();
        fTargetRetriever = new BotTargetRetriever();

        fGsc2Computer = new Gsc2Computer(fAnalyzer, fTargetRetriever);
        fGalexComputer = new GalexComputer(fAnalyzer, fTargetRetriever);

        // The keys are these two executor instances; the values are the VOTable file suffixes used
        // in batch mode. An executor not in the map gets null here, which writeVotFiles turns into
        // ".vot".
        fComputerExtensions = ImmutableMap.of(fGsc2Computer, ".vot", fGalexComputer, "-galex.vot");

        /**
         * Make sure that all subsequent calls to BotTool.getSingleInstance()
         * will return *this* instance.
         */
        synchronized (BotTool.class) {
            // Every call to new BotTool() replaces the shared instance, so later calls to
            // getSingleInstance return the newest one.
            BotTool.fBotTool = this;
        }
    }

    @Override
    public int getTinaToolControllerInterfaceVersion() {
        // getToolVersion reports this same number as text, "3".
        return 3;
    }

    /********************************************************************
     * activate: Tells the tool to become active. Is it called when a new View
     * is chosen or when a new context is selected for a View that is already
     * showing.
     */
    @Override
    public void activate() {
        fActive = true;

        updateDisplay();
    }

    /********************************************************************
     * deactivate: Tells the tool that another tool is becoming active. Is it
     * called when a different View is selected or when a new context is selected
     * for a View that is already fActive.
     */
    @Override
    public void deactivate() {
        fActive = false;

        clearDisplay();
    }

    /********************************************************************
     * getToolName: returns the name of this Tina Tool Controller implementation
     */
    @Override
    public String getToolName() {
        return fToolName;
    }

    /********************************************************************
     * getToolShortName: returns the short name of this Tina Tool Controller
     * implementation
     */
    @Override
    public String getToolShortName() {
        return fToolShortName;
    }

    /********************************************************************
     * getToolVersion: returns the version of this Tina Tool Controller
     * implementation
     */
    @Override
    public String getToolVersion() {
        return (new Integer(getTinaToolControllerInterfaceVersion())).toString();
    }

    /********************************************************************
     * getToolIcon: returns the icon of this Tina Tool Controller implementation.
     */
    @Override
    public Icon getToolIcon() {
        return BotImages.fToolIcon;
    }

    /********************************************************************
     * setContext: as soon as the Tina Tool Controller is given its context, it
     * adds itself as a listener for context changes.
     */
    @Override
    public void setContext(TinaContext iContext) {
        fContext = iContext;
        fContext.addTinaContextListener(this);
        fContext.addAllElementsListener(this);
        fContext.addPropertyChangeListener(BotExposureSpecification.class, this, new Vector<String>());
        fContext.addPropertyChangeListener(BotExposureCopy.class, this, new Vector<String>());
        fContext.addPropertyChangeListener(BotTarget.class, this, new Vector<String>());
    }

    /********************************************************************
     * getContext: returns the Tina Tool Controller's current context.
     */
    @Override
    public TinaContext getContext() {
        return fContext;
    }

    /********************************************************************
     * setTinaController: give the Tina Tool Controller the opportunity to get a
     * reference to the Tina controller.
     */
    @Override
    public void setTinaController(TinaController iController) {
        fController = iController;
    }

    /********************************************************************
     * getTinaController: returns the controller associated with this Tool
     * Controller.
     */
    @Override
    public TinaController getTinaController() {
        return fController;
    }

    /********************************************************************
     * isDocumentTypeSupported: returns true if the document types describe an
     * approved HST document that is not a parallel.
     */
    @Override
    @SuppressWarnings({"PZLC_POSSIBLE_ZERO_LENGTH_COMPARISONS","ES_COMPARING_STRINGS_WITH_EQ"})
    public boolean isDocumentTypeSupported(List<String> iDocumentTypes) {

        // All three conditions must hold: an HST document, marked "Approved document", and not
        // "Parallel". Any other observatory gives false.
        if (iDocumentTypes.contains(TinaDocument.ObservatoryName.HST.toString())) {
            return iDocumentTypes.contains("Approved document")
                    && !iDocumentTypes.contains("Parallel");
        } else {
            return false;
        } // end else
    }

    /********************************************************************
     * getToolButtons: get required buttons to be shown in the tool bar.
     */
    @Override
    public JComponent[] getToolButtons() {
        JComponent[] buttons = new JComponent[]{};

        return buttons;
    }

    /********************************************************************
     * getNewView: get a new instance of the tool's main viewer. This is only
     * called once when the Tool is activated.
     */
    @Override
    public JComponent getNewView(int iLocation) {

        // The view is built only on the first call, whatever iLocation is; later calls return the
        // same main view.
        if (fBotMainView == null) {
            // Create the main view as a container for all of
            // the BOT views
            fBotMainView = new BotMainView(this);
            fBotMainView.setBorder(BorderFactory.createLoweredBevelBorder());
            // fEnabled comes from the superclass and may already have been set by setEnabled
            // before the view existed.
            fBotMainView.setEnabled(fEnabled);
            updateDisplay();
        } // end if

        return fBotMainView.getMainView();
    }

    @Override
    public void setEnabled(boolean iEnabled) {
        super.setEnabled(iEnabled);

        if (fBotMainView != null) {
            fBotMainView.setEnabled(fEnabled);
        } // end if
    }

    /********************************************************************
     * getToolTipText: short message to describe the tool
     */
    @Override
    public String getToolTipText() {
        return fToolTipText;
    }

    /********************************************************************
     * contextChanged: deals with changes to the context and sets the view
     * accordingly.
     *
     * @param iRemoved are the Collection of elements removed from the context.
     * Not used in this method.
     * @param iAdded is the Collection of elements added to the context. Not used
     * in this method.
     */
    @Override
    public final void contextChanged(Set<TinaDocumentElement> iRemoved, Set<TinaDocumentElement> iAdded) {

        // Update the display
        updateDisplay();
    }

    /********************************************************************
     * allElementsChanged: 5 things can cause this: A. New document opened (and
     * added to context) B. number in visitor tree has changed. C. visit has
     * moved up or down in tree D. position of element has moved from elements
     * folder to at the top etc. or the reverse E. Visit is deleted or cut(*)
     */
    @Override
    public void allElementsChanged(Set<TinaDocumentElement> iRemoved, Set<TinaDocumentElement> iAdded) {
        // Results for removed elements are deleted before the redraw, so their stale results are
        // not shown.
        checkForRemovedExposures(iRemoved);
        updateDisplay();
    }

    @Override
    public void propertyChange(PropertyChangeEvent ev) {
        // Is it a tool data property event?
        if (ev.getPropertyName().indexOf("BOT_TOOL_DATA") < 0) {
            // If not we need to set any exposures involved as modified
            setModifiedExposures(ev);
            updateDisplay();
        } // end if
    }

    @Override
    public void tinaWillQuit() {
    }

    @Override
    public void tinaDidQuit() {
    }

    @Override
    public void startingBatchProcess(@SuppressWarnings("rawtypes") List iList) {
        // Nothing to do here
    }

    @Override
    public void batchProcess(TinaDocumentElement iElement) {
        // Are we enabled in batch mode?
        if (isEnabled() && AbstractTinaController.isBatchMode()) {
            if (isEnabled()) {
                debug("startingBatchProcess(): iElement = " + iElement);

                if (iElement instanceof BotHstProposalSpecification) {
                    BotHstProposalSpecification botProposal = (BotHstProposalSpecification) iElement;
                    batchBrightObjects(botProposal);
                } // end if
            } else {
                debug("skipping batch processing of " + iElement);
            }
        } // end if
    }

    @Override
    public void endingBatchProcess(@SuppressWarnings("rawtypes") List iList) {
        // Nothing to do here
    }

    /********************************************************************
     * Batch Processing Support: These methods and static variables provide
     * support for turning on "batch processing" for this Tool.
     */
    protected static final Class[] sBatchProcessingClasses
            = new Class[]{
                BotHstProposalSpecification.class
            };

    private static final String TURN_ON_PM_AND_CONTINUE = "Turn on PM and Continue";

    private static final String PM_PROBLEM_MESSAGE = "One of the exposures that will be processed has a target with\n"
            + "proper motion. This means that the area of the sky that the BOT\n"
            + "will process does not represent the area that will be observed by HST.\n"
            + "This could result in a dangerous star being in the field of view that\n"
            + "does not appear in the BOT results.\n"
            + "\n"
            + "There is an option in BOT that will adjust for Proper Motion (it uses\n"
            + "an Epoch on 6 months from today for the final position), which\n"
            + "should be used for all targets with proper motions. If you choose\n"
            + "'Turn on PM and Continue', this option will be enabled, and will\n"
            + "remain enabled until you manually turn it off (or restart APT); note\n"
            + "that this option may also be enabled/disabled from the APT Aladin\n"
            + "view.\n"
            + "\n"
            + "Note that if you process multiple exposures, some having targets\n"
            + "with proper motion and some having targets without proper motion,\n"
            + "BOT will only apply the proper motion correction to the appropriate\n"
            + "targets.";

    @Override
    @SuppressWarnings("rawtypes")
    public final Class[] getBatchProcessingClasses() {
        return sBatchProcessingClasses;
    }

    public static boolean getBotVoTableProperty() {
        String sVotTableProperty;
        boolean bVoTable = false;

        sVotTableProperty = System.getProperty(BOT_VOTABLE_PROPERTY);

        if (sVotTableProperty != null) {
            // Only "true", in any letter case, turns this on. The property is off when missing or
            // set to any other value.
            bVoTable = sVotTableProperty.equalsIgnoreCase("True");
        } // end if

        return bVoTable;
    }

    public static boolean getBotPaddingProperty() {
        String sPaddingProperty;
        boolean bPadding = true;

        sPaddingProperty = System.getProperty(BOT_PADDING_PROPERTY);

        if (sPaddingProperty != null) {
            // Padding defaults to on when the property is missing. Any value other than "true",
            // such as "yes", turns it off.
            bPadding = sPaddingProperty.equalsIgnoreCase("True");
        } // end if

        return bPadding;
    }

    public static String getBotCatalogProperty() {
        return System.getProperty(BOT_CATALOG_PROPERTY);
    }

    //----------------------------------------------------------------
    private List<BotExposureCopy> getBotExposuresFromTinaContext() {
        return fBotResultStore.getAllExposuresFromContext(getCurrentContext());
    }

    //----------------------------------------------------------------
    public GalexComputer getGalexComputer() {
        return fGalexComputer;
    }

    public Gsc2Computer getGsc2Computer() {
        return fGsc2Computer;
    }

    //----------------------------------------------------------------
    public void doBrightObjectCheckingAsynchronously(@SuppressWarnings("rawtypes") final BotComputationExecutor iExecutor) {
        // Ask the user about proper motion before checking
        if (askUserAboutProperMotionForAladin()) {
            // Kick off a new thread to do this work
            // when we get control back to the event loop
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    TaskThread botThread = new BotTaskThread<>(iExecutor, true);
                    botThread.start();
                }
            });
        }
    }

    private boolean askUserAboutProperMotionForAladin() {
        boolean lReturn = true;

        // If any exposure contains pm, alert user about it
        if (!getExtentProvider().getApplyProperMotion() && anyHaveProperMotion(getBotExposuresFromTinaContext())) {
            String lDefault = TURN_ON_PM_AND_CONTINUE;
            String lContinue = "Continue without PM";
            String[] lOptions = new String[]{lDefault, lContinue};
            int lChoiceIndex = TinaOptionPane.showOptionDialog(null,
                    PM_PROBLEM_MESSAGE,
                    "Results may not be accurate",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    TinaConstants.WARNINGICON,
                    lOptions,
                    lDefault);

            // A result of -1 means the dialog closed without a choice; returning false then
            // cancels the whole check, and no thread is started.
            if (lChoiceIndex == -1) {
                lReturn = false;
            } else {
                String lChoice = lOptions[lChoiceIndex];

                // This identity comparison matches only because lOptions holds the constant
                // itself, not an equal copy of its text; building the options from new strings
                // would stop the proper motion option from ever being switched on.
                if (lChoice == TURN_ON_PM_AND_CONTINUE) {
                    getExtentProvider().setApplyProperMotion(true);
                }
            }
        }

        return lReturn;
    }

    private boolean anyHaveProperMotion(List<BotExposureCopy> botExposuresFromTinaContext) {
        for (BotExposureCopy lCopy : botExposuresFromTinaContext) {
            BotTarget lTarget = lCopy.getBotExposureSpec().getBotTarget();
            if (lTarget instanceof BotFixedTarget && ((BotFixedTarget) lTarget).hasPM()) {
                return true;
            }
        }

        return false;
    }

    //----------------------------------------------------------------
    /**
     * During batch mode we won't have an interactive display of progress so
     * we'll process everything on the current thread in a more straightforward
     * way.
     *
     * @param iProposal the document we are checking
     */
    public void batchBrightObjects(BotHstProposalSpecification iProposal) {

        // When batching we do one proposal at a time
        debug("batchBrightObjects(): iProposal = " + iProposal);

        // A proposal that is not also a document element is skipped without any output.
        if (iProposal instanceof TinaDocumentElement) {
            List<TinaDocumentElement> lTempContext = new Vector<>();
            lTempContext.add((TinaDocumentElement) iProposal);

            // Exposures are gathered from this one proposal only, not from the current context.
            List<BotExposureCopy> lExposures = fBotResultStore.getAllExposuresFromContext(lTempContext);
            List<BotComputationExecutor> lComputers = getCatalogsToBatch();

            for (BotComputationExecutor lComputer : lComputers) {
                batchBrightObjectsForCatalog(iProposal, lComputer, lExposures, fComputerExtensions.get(lComputer));
            }
        }
    }

    private List<BotComputationExecutor> getCatalogsToBatch() {
        // The value is lowercased and matched as a substring. For example, "GSC2,GALEX" runs both
        // catalogs, GSC2 first, while an unrecognized value falls back to GSC2 only. The default
        // is "GSC2".
        String lCatalogsToBatchProcess = System.getProperty("apt.bot.vot.catalogs", "GSC2").toLowerCase();
        List<BotComputationExecutor> lComputers = Lists.newArrayList();

        if (lCatalogsToBatchProcess.contains("gsc2")) {
            lComputers.add(getGsc2Computer());
        }
        if (lCatalogsToBatchProcess.contains("galex")) {
            lComputers.add(getGalexComputer());
        }
        if (lComputers.isEmpty()) {
            lComputers.add(getGsc2Computer());
        }

        return lComputers;
    }

    private <S extends BotCatalogResultSummary<R>, R extends BotCatalogResult> void batchBrightObjectsForCatalog(BotHstProposalSpecification iProposal, BotComputationExecutor<S, ?> iCatalog, List<BotExposureCopy> iExposures, String iExtension) {
        // Non-interactive mode: there is no progress monitor, everything runs on the calling
        // thread, and nothing in the loop can cancel it.
        BotTaskThread<S, R> lTaskThread = new BotTaskThread<>(iCatalog, false);
        Map<BotExposureCopy, S> lResultsMap;
        lResultsMap = lTaskThread.computeResultsOnCallingThread(iExposures);
        lTaskThread.writeVotFiles(iProposal, lResultsMap, iExtension);
        // This can open a message dialog even during batch processing.
        checkResultsForNoStars(lResultsMap.values());
    }

    /**
     * Builds "<proposal path without its last extension>.<exposure text><suffix>". Example:
     * "/work/prop.apt" with copy "Visit 1/Exp 2" and ".vot" gives "/work/prop.Visit_1-Exp_2.vot".
     * Returns "" when the proposal has no file or nothing is left before the last dot.
     */
    private String getFilename(BotHstProposalSpecification iProposal, BotExposureCopy iExposureCopy, String iSuffix) {

        String sFilename = "";
        if (iProposal.getFile() != null) {
            String sAbsolute = iProposal.getFile().getAbsolutePath();
            if (sAbsolute != null && sAbsolute.length() > 0) {
                // The last dot is searched for in the whole absolute path, not just in the file
                // name.
                if (sAbsolute.contains(".")) {
                    sAbsolute = sAbsolute.substring(0, sAbsolute.lastIndexOf("."));
                } // end if
                if (sAbsolute.length() > 0) {
                    sFilename = iExposureCopy.toString();
                    // Whitespace runs become "_", and both kinds of slash become "-", so the
                    // exposure text cannot add directory levels.
                    sFilename = sFilename.replaceAll("\\s+", "_");
                    sFilename = sFilename.replaceAll("/", "-");
                    sFilename = sFilename.replaceAll("\\\\", "-");
                    sFilename = sAbsolute + "." + sFilename + iSuffix;
                    // This drops an "_" or "-" that sits right before a dot, anywhere in the path.
                    // For example, copy text "Exp " gives "prop.Exp_.vot", which becomes
                    // "prop.Exp.vot".
                    sFilename = sFilename.replaceAll("_\\.", "\\.");
                    sFilename = sFilename.replaceAll("-\\.", "\\.");
                } // end if
            } // end if
        } // end if

        return sFilename;
    }

    //----------------------------------------------------------------
    public ExposureExtentProvider getExtentProvider() {
        // The provider is looked up once and cached, so the listener is added only once. If no
        // provider is found, the field stays null and the lookup is tried again on the next call.
        if (fExtentProvider == null) {
            Vector<ExposureExtentProvider> lProviders = fController.getToolsOfType(ExposureExtentProvider.class);

            if (lProviders != null && lProviders.size() > 0) {
                fExtentProvider = lProviders.get(0);

                // When proper motion is toggled, every exposure with proper motion is marked
                // modified, so older results are not shown as current.
                fExtentProvider.addApplyProperMotionListener(new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        fBotMainView.setApplyProperMotionEnabled(fExtentProvider.getApplyProperMotion(),
                                fExtentProvider.getPmDisplayEpoch());
                        fBotResultStore.setAllExposuresWithProperMotionModified();
                        updateDisplay();
                    }
                });
            }
        }

        return fExtentProvider;
    }

    //----------------------------------------------------------------
    @Override
    public List<TinaDocumentElement> getCurrentContext() {
        // Returns null when no context has been set yet.
        return fContext != null ? fContext.getCurrentDocumentElements() : null;
    } // end getCurrentContext

    //----------------------------------------------------------------
    private void checkForRemovedExposures(Collection<TinaDocumentElement> iRemoved) {
        // Handle removed elements
        List<TinaDocumentElement> removedAllList = new Vector<>(iRemoved);

        // If anything was removed, delete it.
        if (removedAllList.size() > 0) {
            fBotResultStore.deleteResults(removedAllList);
        } // end if();
    } // end checkForRemovedExposures

    //----------------------------------------------------------------
    private void setModifiedExposures(PropertyChangeEvent ev) {
        final Object oSource = ev.getSource();

        if (oSource instanceof BotExposureSpecification) {
            BotExposureSpecification botExposureSpec = (BotExposureSpecification) oSource;
            fBotResultStore.setModifiedExposure(botExposureSpec);
        } else if (oSource instanceof BotExposureCopy) {
            BotExposureCopy botExposureCopy = (BotExposureCopy) oSource;
            fBotResultStore.setModifiedExposure(botExposureCopy);
        } else if (oSource instanceof BotTarget) {
            BotTarget origTarget = (BotTarget) oSource;
            fBotResultStore.setModifiedExposure(origTarget);
        } // end else
    } // end setModifiedExposures

    //----------------------------------------------------------------
    private void updateDisplay() {
        // Does nothing while the tool is inactive or before the view exists. This is why activate
        // sets fActive before calling this.
        if (fActive && fBotMainView != null) {
            fBotMainView.clearDisplay();
            fBotMainView.updateDisplay(getCurrentContext());
            fBotMainView.setApplyProperMotionEnabled(getExtentProvider().getApplyProperMotion(),
                    getExtentProvider().getPmDisplayEpoch());

            // With no exposures in the context, allMovingTargetExposures returns true, so the
            // apply-proper-motion control is disabled.
            if (allMovingTargetExposures()) {
                fBotMainView.setEnabledApplyPM(false);
            } else {
                fBotMainView.setEnabledApplyPM(true);
            }
        }
    }

    //----------------------------------------------------------------
    private boolean allMovingTargetExposures() {
        // Returns false at the first exposure that is not a moving target. An empty list gives
        // true.
        List<BotExposureCopy> lExposures = getBotExposuresFromTinaContext();

        for (BotExposureCopy lTmpExposure : lExposures) {
            if (!lTmpExposure.isMovingTarget()) {
                return false;
            }
        }

        return true;
    }

    //----------------------------------------------------------------
    /**
     * Check to see if you can run a specific catalog. Warn the user if not.
     *
     * @param iCatalogToWarnFor - The catalog we are interested in knowing if we
     * can run it or not.
     */
    private void showGlobalFieldCheckPopup(BotCatalog iCatalogToWarnFor) {
        fBotMainView.showFieldRatePopup(iCatalogToWarnFor);
    }

    //----------------------------------------------------------------
    private void clearDisplay() {
        if (fBotMainView != null) {
            fBotMainView.clearDisplay();
        } // end if
    }

    //----------------------------------------------------------------
    protected void debug(String iDebugString) {
        MessageLogger.getInstance().writeDebug(this, iDebugString);
    }

    //----------------------------------------------------------------
    public List<BotGalexResultSummary> getGalexSummaryResultsForElements(List<TinaDocumentElement> iContext) {
        List<BotGalexResultSummary> lSummaries = new ArrayList<>();

        for (BotExposureCopy lCopy : fBotResultStore.getAllExposuresFromContext(iContext)) {
            lSummaries.add(fBotResultStore.getGalexResult(lCopy));
        }
        return lSummaries;
    }

    //----------------------------------------------------------------
    public List<BotResultSummary> getGsc2SummaryResults(List<TinaDocumentElement> iContext) {
        return fBotResultStore.getGsc2SummaryResults(iContext);
    }

    //----------------------------------------------------------------
    // This method checks recently computed results for the case where
    // the BOT ran fine but found no stars. Without a warning this would
    // look as if the BOT were broken, so the user is told which exposures
    // had no stars and what that could mean.
    private static void checkResultsForNoStars(Collection<? extends BotCatalogResultSummary> results) {
        String sExposures = "";

        for (BotCatalogResultSummary summary : results) {
            // Only summaries that are supported and completed and report zero are listed. Failed
            // or unsupported summaries never add a line.
            if (summary.isSupported() && summary.isCompleted() && summary.getCounts().getConcernCount(null) == 0) {
                sExposures = sExposures + "No Stars Found for [Visit : Config : Exposure] = [ "
                        + summary.getExposureParams().getVisitNumber() + " : "
                        + summary.getExposureParams().getConfig().trim() + " : "
                        + summary.getExposureParams().getExposureName().trim() + " ]<br>";
            }
        }

        // One dialog lists every exposure with no stars. Nothing is shown when all summaries found
        // something.
        if (sExposures.length() > 0) {
            String sText = "<html>" + sExposures
                    + "<br>No stars were found in the BOT search area. This could mean"
                    + " <br>that the field is truly blank, or that there is no coverage"
                    + " <br>of the field in the catalog. Please inspect the field using"
                    + " <br>Aladin with a loaded DSS and/or GALEX image.<br><br></html>";
            TinaOptionPane.showMessageDialog(null, sText);
        } // end if
    }

    //----------------------------------------------------------------
    private final class BotTaskThread<S extends BotCatalogResultSummary<R>, R extends BotCatalogResult> extends TaskThread {

        private final ProgressMonitor fProgressMonitor;
        AtomicBoolean fWasCancelled = new AtomicBoolean(false);
        private final BotComputationExecutor<S, ?> fComputationExecutor;

        public BotTaskThread(BotComputationExecutor<S, ?> iComputationExecutor, boolean iIsInteractiveMode) {
            fComputationExecutor = iComputationExecutor;
            if (iIsInteractiveMode) {
                // The interactive path needs fBotMainView to exist, since it is the monitor's
                // parent. The 0..1 range is replaced by the real exposure count in
                // startProgressMeter.
                fProgressMonitor = new ProgressMonitor(fBotMainView.getMainView(),
                        "Checking Exposures For Bright Objects...     ", "", 0, 1);

                // Zero delays make the monitor appear at once instead of waiting for the task to
                // look slow.
                fProgressMonitor.setMillisToPopup(0);
                fProgressMonitor.setMillisToDecideToPopup(0);
            } // end if
            else {
                fProgressMonitor = null;
            } // end else
        }

        @Override
        public void run() {
            // The task stays registered until the end of run. The catch below makes sure the meter
            // is closed, the display refreshed and the task unregistered even after an exception.
            TaskManager.getInstance().registerTask(this, "Updating BOT Display");

            try {
                clearDisplay();
                runUnProtected();
            } // end try
            // We have a cheesy catch-everything here because this
            // is running on its own thread.  We want to reset things
            // and close the ProgressMeter.
            catch (Exception ex) {
                ex.printStackTrace();
            } // end catch

            endProgressMeter();
            updateDisplay();
            TaskManager.getInstance().unregisterTask(this);

            // Warn the user if the field rate is too high for the catalog
            showGlobalFieldCheckPopup(fComputationExecutor.getCatalog());
        } // end run()

        private void runUnProtected() throws InterruptedException, InvocationTargetException {

            // The exposure list is read from the context on this worker thread, when the
            // computation starts.
            final Map<BotExposureCopy, S> lResultsMap = computeResultsOnCallingThread(getBotExposuresFromTinaContext());

            // We don't want to do the invokeAndWait if we have been canceled.
            if (!fWasCancelled.get()) {

                // Now we fire off the results all at once.
                // Since this is a simple assignment of the results to a HashMap,
                // we don't bother putting it up on a progress meter.
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        for (BotExposureCopy lCopy : lResultsMap.keySet()) {
                            fBotResultStore.storeResult(fComputationExecutor, lCopy, lResultsMap.get(lCopy));
                        }
                        updateDisplay();
                    }
                });

                // We do a check here for the case where the BOT returned results, but
                // found no stars found on which to report.
                checkResultsForNoStars(lResultsMap.values());
            } // end if
        } // end runUnProtected()

        private Map<BotExposureCopy, S> computeResultsOnCallingThread(List<BotExposureCopy> iExposures) {
            // With an empty list the meter shows "0 of 0", and the returned map is empty.
            startProgressMeter(iExposures.size());
            // A linked map keeps the results in exposure order, so stored results and batch files
            // follow the context order.
            LinkedHashMap<BotExposureCopy, S> lResultsMap = Maps.newLinkedHashMap();
            // Cancellation is checked only between exposures. An exposure already being computed
            // runs to completion, and the loop stops before the next one.
            for (int i = 0; (i < iExposures.size()) && (!fWasCancelled.get()); ++i) {
                final BotExposureCopy exposureCopy = iExposures.get(i);

                String lNote = "Processing Exposure [" + (i + 1) + " of "
                        + iExposures.size() + "]";

                if (exposureCopy.isMovingTarget()) {
                    lNote = "Processing Ephemeris for Exposure [" + (i + 1) + " of "
                            + iExposures.size() + "]";
                }

                // The meter is set to i before exposure i is computed, so it shows how many are
                // done. If the user has cancelled, this exposure is skipped and the flag ends the
                // loop.
                if (updateProgressMeter(i, lNote)) {
                    S summary = computeResults(fComputationExecutor, exposureCopy, fProgressMonitor);
                    lResultsMap.put(exposureCopy, summary);
                } else {
                    fWasCancelled.set(true);
                }
            }
            // Finish up the progress meter
            endProgressMeter();
            return lResultsMap;
        }

        private void writeVotFiles(BotHstProposalSpecification iProposal, Map<BotExposureCopy, S> iResultsToWriteOut, String iExtension) {
            // A null extension falls back to the plain GSC2 suffix.
            iExtension = iExtension == null ? ".vot" : iExtension;
            for (BotExposureCopy lCopy : iResultsToWriteOut.keySet()) {
                String sFilename = getFilename(iProposal, lCopy, iExtension);
                fComputationExecutor.writeVotFile(new File(sFilename), iResultsToWriteOut.get(lCopy), "All");
            }
        }

        /**
         * Cancelling only sets the flag; the loop above checks it before starting each exposure.
         */
        @Override
        public void interrupt() {
            fWasCancelled.set(true);
        } // end interrupt();

        private void startProgressMeter(int iHowMany) {
            if (fProgressMonitor != null) {
                fProgressMonitor.setMaximum(iHowMany);
                String lNote = "Processing Exposure [0 of " + iHowMany + "]";

                // Shows "0 of N" before the first exposure begins.
                updateProgressMeter(0, lNote);
            } // end if
        }

        private boolean updateProgressMeter(int iCurrent, String iNote) {
            boolean bContinue = true;

            if (fProgressMonitor != null) {
                fProgressMonitor.setProgress(iCurrent);
                fProgressMonitor.setNote(iNote);
                // Returns false once the user has cancelled the monitor. Without a monitor, as in
                // batch mode, this always returns true.
                bContinue = !fProgressMonitor.isCanceled();
            } // end if()

            return bContinue;
        } // end updateProgressMeter

        private void endProgressMeter() {
            if (fProgressMonitor != null) {
                fProgressMonitor.close();
            }
        }
    } // end class BotTaskThread

    public BotResultStore getResultStore() {
        return fBotResultStore;
    }

    @Override
    public StatusIssue getStatusIssue(TinaDocument iDocument) {
        // No issue is reported for a missing document, an unapproved proposal, or a proposal cycle
        // below 19. Documents of any other type skip the cycle test.
        if (iDocument == null) {
            return null;
        }

        if (!iDocument.getProposalPhase().isApproved()) {
            return null;
        }

        // Only proposals from cycle 19 onwards are checked
        if (iDocument instanceof BotHstProposalSpecification) {
            if (((BotHstProposalSpecification) iDocument).getProposalCycleNumber() < 19) {
                return null;
            }
        }

        return getStatusIssue(iDocument.getChildren(BotVisitSpecification.class, TinaDocumentElement.ALL));
    }

    @Override
    public StatusIssue getStatusIssue(List<BotVisitSpecification> iVisits) {
        List<String> lVisitsThatNeedProcessing = Lists.newArrayList();

        // A visit is flagged only when it has a sensitive exposure on a fixed target and none of
        // those exposures was processed. One processed exposure clears the whole visit.
        for (BotVisitSpecification lVisit : iVisits) {
            boolean visitHasExposureThatWasProcessed = false;
            boolean visitHasSensitiveExposure = false;

            for (BotExposureSpecification lExposure : lVisit.getExposures()) {
                boolean lIsSensitiveConfig = HstConstants.isBrightObjectSensitiveConfig(lExposure.getConfig());
                // Exposures on targets that are not fixed never count toward the visit's status.
                boolean lIsProcessableTarget = lExposure.getBotTarget() instanceof BotFixedTarget;

                if (lIsProcessableTarget && lIsSensitiveConfig) {
                    visitHasSensitiveExposure = true;
                    if (lExposure.wasProcessedUsingBot()) {
                        visitHasExposureThatWasProcessed = true;
                    }
                }
            }

            if (visitHasSensitiveExposure && !visitHasExposureThatWasProcessed) {
                lVisitsThatNeedProcessing.add(lVisit.getNumber());
            }
        }

        if (lVisitsThatNeedProcessing.isEmpty()) {
            return null;
        } else {
            StringBuilder lMessage = new StringBuilder();

            lMessage.append("Visit(s) ");
            lMessage.append(CollectionFormatter.AND_SEPARATED.format(lVisitsThatNeedProcessing));
            lMessage.append(" contain exposures using detectors that could be damaged by bright objects. ")
                    .append("None of the exposures have been processed using the Bright Object Tool. ")
                    .append("Please use the BOT to check a representative sample of exposures in each visit for Health and Safety violations ")
                    .append("before submitting your proposal.");

            return new StatusIssue(BOT_SHORT_PROCESSING_MESSAGE, lMessage.toString());
        }
    }

    public boolean stillNeedsToProcessThroughBot(BotExposureSpecification iExp) {
        // Unlike the visit check above, this does not look at the target type. A moving-target
        // exposure with a sensitive config also counts as still needing processing.
        return !iExp.wasProcessedUsingBot() && HstConstants.isBrightObjectSensitiveConfig(iExp.getConfig());
    }

    public static final String BOT_SHORT_PROCESSING_MESSAGE = "The BOT requires processing.";
}
