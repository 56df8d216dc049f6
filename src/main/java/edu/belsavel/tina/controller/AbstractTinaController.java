package edu.belsavel.tina.controller;

import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.utilities.ExitStatus;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

/**
 * The program's controller, a singleton that tools reach through {@link #getController()}: it
 * owns the context, registers the tools, opens, saves and closes documents (telling the tools
 * that are {@link DocumentIoMonitor}s), runs the {@link BatchTool}s over a document, and quits.
 */
public abstract class AbstractTinaController implements TinaController {

    private static final String PROPOSAL_LIBRARY_VERSION = "1.0";

    private static AbstractTinaController sController = null;
    private static boolean sBatchMode = false;
    private static TinaPreferences sPreferences = null;

    protected final TinaContext fContext = new TinaContext();
    private final List<TinaToolController> fTools = new ArrayList<>();
    private final List<TinaQuitListener> fQuitListeners = new CopyOnWriteArrayList<>();

    /** The new controller becomes the one {@link #getController()} returns. */
    protected AbstractTinaController() {
        sController = this;
    }

    public static AbstractTinaController getController() {
        return sController;
    }

    /** True when the program runs without a window (-batch). */
    public static boolean isBatchMode() {
        return sBatchMode;
    }

    /** Sets batch mode; in batch mode option panes print their message instead of showing it. */
    public static void setBatchMode(boolean iBatchMode) {
        sBatchMode = iBatchMode;
        TinaOptionPane.sIsBatch = iBatchMode;
    }

    /** True for the institution's own staff (-Dbelsavel.mode=true): staff-only actions are offered. */
    public static boolean isBelsavelMode() {
        return Boolean.getBoolean("belsavel.mode");
    }

    public static synchronized TinaPreferences getTinaPreferences() {
        if (sPreferences == null) {
            sPreferences = new TinaPreferences(Preferences.userNodeForPackage(AbstractTinaController.class));
        }
        return sPreferences;
    }

    /** The version of the proposal model, as written into the files sent to the schedulers. */
    public static String getProposalLibraryVersion() {
        return PROPOSAL_LIBRARY_VERSION;
    }

    @Override
    public TinaContext getContext() {
        return fContext;
    }

    /**
     * Adds a tool: it gets the context, then this controller. Tools with a {@link ToolOrderHint}
     * are kept in the order of their hints, before the others.
     */
    public void registerTool(TinaToolController iTool) {
        iTool.setContext(fContext);
        iTool.setTinaController(this);
        int lIndex = fTools.size();
        if (iTool instanceof ToolOrderHint lHint) {
            lIndex = 0;
            while (lIndex < fTools.size() && fTools.get(lIndex) instanceof ToolOrderHint lOther
                    && lOther.getOrderHint() <= lHint.getOrderHint()) {
                lIndex++;
            }
        }
        fTools.add(lIndex, iTool);
    }

    /** The registered tools, in their order. */
    public List<TinaToolController> getTools() {
        return Collections.unmodifiableList(fTools);
    }

    @Override
    public <T> Vector<T> getToolsOfType(Class<T> iType) {
        Vector<T> lTools = new Vector<>();
        for (TinaToolController lTool : fTools) {
            if (iType.isInstance(lTool)) {
                lTools.add(iType.cast(lTool));
            }
        }
        return lTools;
    }

    @Override
    public void addTinaQuitListener(TinaQuitListener iListener) {
        fQuitListeners.add(iListener);
    }

    /**
     * The types of a document that tools check in isDocumentTypeSupported: its observatory's
     * name, and "Approved document" when its proposal phase is approved.
     */
    public List<String> getDocumentTypes(TinaDocument iDocument) {
        List<String> lTypes = new ArrayList<>();
        if (iDocument != null) {
            lTypes.add(String.valueOf(iDocument.getObservatoryName()));
            if (iDocument.getProposalPhase() != null && iDocument.getProposalPhase().isApproved()) {
                lTypes.add("Approved document");
            }
        }
        return lTypes;
    }

    /** Reads a document from its file and adds it to the context. */
    public TinaDocument openDocument(File iFile) throws IOException {
        TinaDocument lDocument = TinaDocument.load(iFile);
        fContext.addDocument(lDocument);
        for (DocumentIoMonitor lMonitor : getToolsOfType(DocumentIoMonitor.class)) {
            lMonitor.documentLoaded(lDocument);
        }
        return lDocument;
    }

    /** Writes the document to iFile, which becomes its file. */
    public void saveDocument(TinaDocument iDocument, File iFile) throws IOException {
        for (DocumentIoMonitor lMonitor : getToolsOfType(DocumentIoMonitor.class)) {
            lMonitor.documentReadyToSave(iDocument);
        }
        iDocument.save(iFile);
        for (DocumentIoMonitor lMonitor : getToolsOfType(DocumentIoMonitor.class)) {
            lMonitor.documentSaved(iDocument);
        }
    }

    /** Removes the document from the context, unless a tool keeps it open; true if it closed. */
    public boolean closeDocument(TinaDocument iDocument) {
        for (DocumentIoMonitor lMonitor : getToolsOfType(DocumentIoMonitor.class)) {
            if (!lMonitor.documentClosing(iDocument, isBatchMode())) {
                return false;
            }
        }
        fContext.removeDocument(iDocument);
        return true;
    }

    /**
     * Runs each enabled batch tool that supports the document over the document's elements
     * (the document first, then its descendants depth first) of the tool's batch classes.
     */
    public void runBatchTools(TinaDocument iDocument) {
        List<String> lTypes = getDocumentTypes(iDocument);
        List<TinaDocumentElement> lAll = new ArrayList<>();
        lAll.add(iDocument);
        lAll.addAll(iDocument.getAllChildren());

        for (TinaToolController lTool : fTools) {
            if (lTool instanceof BatchTool lBatchTool && lTool.isDocumentTypeSupported(lTypes)) {
                lTool.setEnabled(true);
                List<TinaDocumentElement> lElements = new ArrayList<>();
                for (TinaDocumentElement lElement : lAll) {
                    for (Class<?> lClass : lBatchTool.getBatchProcessingClasses()) {
                        if (lClass.isInstance(lElement)) {
                            lElements.add(lElement);
                            break;
                        }
                    }
                }
                lBatchTool.startingBatchProcess(lElements);
                for (TinaDocumentElement lElement : lElements) {
                    lBatchTool.batchProcess(lElement);
                }
                lBatchTool.endingBatchProcess(lElements);
            }
        }
    }

    /**
     * Quits: the tools and quit listeners are told before ({@link TinaQuitListener#tinaWillQuit})
     * and after ({@link TinaQuitListener#tinaDidQuit}) the windows close; the process then ends
     * through {@link ExitStatus}.
     */
    public void quit() {
        Set<TinaQuitListener> lListeners = new LinkedHashSet<>(fTools);
        lListeners.addAll(fQuitListeners);
        for (TinaQuitListener lListener : lListeners) {
            lListener.tinaWillQuit();
        }
        closeWindows();
        for (TinaQuitListener lListener : lListeners) {
            lListener.tinaDidQuit();
        }
        ExitStatus.exit(0);
    }

    /** Closes the program's windows (nothing in batch mode). */
    protected abstract void closeWindows();
}
