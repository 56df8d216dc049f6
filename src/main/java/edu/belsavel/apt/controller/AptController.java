/*
 * Runs the proposal editor either as a Swing window or headless over a list of files, with one
 * AptController per run whose constructor registers the tools. In the window, the shared context
 * fContext is the hub. Lead-element changes rebuild the form. Current-document changes re-enable
 * the tools, retitle the frame and pick the active tool again. Element property changes flag the
 * status line for a refresh. Tool tabs are added in getTools() order, so a tab index is also an
 * index into that list. Save, Close, Quit and the window's close button go through save or
 * askToSave, and save stops any field edit before it writes.
 */
package edu.belsavel.apt.controller;

import edu.belsavel.hst.apt.model.HstProposalSpecification;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.controller.Statusable;
import edu.belsavel.tina.controller.TinaFileChooser;
import edu.belsavel.tina.controller.TinaToolController;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.table.TinaFieldEditor;
import edu.belsavel.tina.tools.TinaDocumentTree;
import edu.belsavel.utilities.ExitStatus;
import edu.belsavel.utilities.FileExtensionFilter;
import edu.belsavel.utilities.tasks.TaskManager;
import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;

/**
 * The program's start and controller. {@code main} opens the main window with the proposal files
 * named on the command line: the document tree on the left, the form of the lead selected element
 * on the right above the views of the tools, and the File, Edit and Tools menus. With
 * {@code -batch} it opens no window: it runs the batch tools over each named file, saves it, and
 * ends through {@link ExitStatus} (0 when every file was processed and saved, 1 otherwise).
 */
public class AptController extends AbstractTinaController {

    private static final String APPLICATION_SHORT_VERSION = "2026.1";
    private static final String TITLE = "APT";
    private static final String PROPOSAL_EXTENSION = "apt";

    static {
        // The document classes register their elements' XML names as they load; files can only be
        // read after that.
        initialize(HstProposalSpecification.class);
        initialize(edu.belsavel.jwst.apt.model.JwstProposalSpecification.class);
        initialize(edu.belsavel.roman.apt.model.RomanProposalSpecification.class);
    }

    /**
     * Stays null in batch mode, where no window is built; closeWindows checks for that.
     */
    private JFrame fFrame = null;
    private TinaDocumentTree fTree = null;
    private JScrollPane fFormPane = null;
    /**
     * Stays null when there are no tools, and activateSelectedTool checks for that before reading
     * the selected index.
     */
    private JTabbedPane fToolTabs = null;
    /**
     * The tool that was last given activate(), or null when the selected tab's tool is disabled or
     * there are no tabs; activateSelectedTool deactivates it before it activates another, so at
     * most one tool is active at a time.
     */
    private TinaToolController fActiveTool = null;

    public AptController() {
        super();
        // Registering here, in the constructor, gives batch mode and window mode the same set of
        // tools.
        registerTools();
    }

    /**
     * The program's tools: this is the one place where they are created and registered, each with
     * {@code registerTool(new SomeTool())}; the window places their views and menus.
     */
    private void registerTools() {
        // The tabs, toolbar buttons and Tools submenus follow the order of getTools(), and a
        // selected tab is mapped back to its tool by that order.
        registerTool(new edu.belsavel.hst.apt.view.pdf.HstPdfViewTool());
        registerTool(new edu.belsavel.aladin.AladinTool());
        registerTool(new edu.belsavel.orbitplanner.OrbitPlanner());
        registerTool(new edu.belsavel.visitplanner.VpTool());
        registerTool(new edu.belsavel.bot.tool.BotTool());
    }

    /** The kinds of proposal File > New makes. */
    private List<Action> getNewDocumentActions() {
        List<Action> lActions = new ArrayList<>();
        // Each constructor reference makes a fresh, empty document of its kind when the menu item
        // is chosen, not when the menu is built.
        lActions.add(newDocumentAction("HST Proposal", HstProposalSpecification::new));
        lActions.add(newDocumentAction("HST Phase I Proposal", edu.belsavel.hst.apt.model.HstPhase1ProposalSpecification::new));
        lActions.add(newDocumentAction("JWST Proposal", edu.belsavel.jwst.apt.model.JwstProposalSpecification::new));
        lActions.add(newDocumentAction("Roman Proposal", edu.belsavel.roman.apt.model.RomanProposalSpecification::new));
        return lActions;
    }

    public static void main(String[] iArgs) {
        boolean lBatch = false;
        List<File> lFiles = new ArrayList<>();
        // Any argument other than -batch is taken as a file path, and -batch may appear anywhere;
        // for example "-batch a.apt b.apt" processes two files without a window, while "a.apt"
        // alone opens it in the window.
        for (String lArg : iArgs) {
            if (lArg.equals("-batch")) {
                lBatch = true;
            } else {
                lFiles.add(new File(lArg));
            }
        }

        if (lBatch) {
            // Batch mode runs on the main thread and builds no Swing components; runBatch's 0 or 1
            // becomes the exit status.
            ExitStatus.exit(runBatch(lFiles));
        } else {
            // The window is built on the event dispatch thread, where Swing components must be
            // created.
            SwingUtilities.invokeLater(() -> new AptController().openWindow(lFiles));
        }
    }

    /**
     * Batch mode: opens each file, runs the batch tools over it and saves it in place.
     *
     * @return the exit status: 0 if every file was processed and saved, else 1
     */
    public static int runBatch(List<File> iFiles) {
        // The flag is set before the controller is constructed, so the controller and its tools
        // are created after batch mode is on.
        setBatchMode(true);
        AptController lController = new AptController();
        int lStatus = 0;
        // Each file is handled on its own: a failure marks the status as 1 but the loop goes on.
        // With three files where the second cannot be read, the first and third are still saved
        // and 1 is returned; an empty list returns 0.
        for (File lFile : iFiles) {
            try {
                TinaDocument lDocument = lController.openDocument(lFile);
                lController.runBatchTools(lDocument);
                // Writes back to the same file it was read from, overwriting it.
                lController.saveDocument(lDocument, lFile);
                MessageLogger.getInstance().writeInfo(lController, "Processed " + lFile);
            } catch (IOException | RuntimeException lException) {
                MessageLogger.getInstance().writeError(lController, "Batch processing of " + lFile + " failed: " + lException, false, lException);
                lStatus = 1;
            }
        }
        return lStatus;
    }

    @Override
    public String getApplicationShortVersion() {
        return APPLICATION_SHORT_VERSION;
    }

    /**
     * The line under the window: what the tools still see to be done on the current document
     * (short texts; Details shows their explanations), asked again when a document changes or
     * becomes the current one and when a task ends; and the long tasks now running (those
     * registered with the TaskManager), with the Stop button that asks them to stop.
     */
    private JComponent createTaskLine() {
        // A single space instead of an empty string keeps the label at its text height while there
        // is nothing to show.
        JLabel lTasks = new JLabel(" ");
        JButton lStop = new JButton("Stop");
        lStop.setEnabled(false);
        lStop.addActionListener(e -> TaskManager.getInstance().interruptTasks());
        JLabel lIssues = new JLabel(" ");
        JButton lDetails = new JButton("Details...");
        lDetails.setEnabled(false);
        // The dialog shows the HTML that showStatusIssues last put in the button's tooltip, so the
        // button needs no state of its own.
        lDetails.addActionListener(e -> TinaOptionPane.showMessageDialog(fFrame, new JLabel(lDetails.getToolTipText()), "Status",
                                                                         JOptionPane.INFORMATION_MESSAGE));
        // Starts true so that the first timer tick computes the status issues.
        AtomicBoolean lChanged = new AtomicBoolean(true);
        // Any property change on a document element marks the status as stale; the timer clears
        // the flag when it reads it.
        fContext.addPropertyChangeListener(TinaDocumentElement.class, e -> lChanged.set(true), new Vector<>());
        fContext.addCurrentDocumentListener((iOld, iNew) -> lChanged.set(true));
        // A one-element array lets the timer lambda update the remembered count, since captured
        // locals must be effectively final.
        int[] lEndedTasks = {TaskManager.getInstance().getEndedTaskCount()};
        // The Swing timer fires on the event dispatch thread every 500 ms. The running-task text
        // and the Stop button are refreshed on every tick, but the tools are asked for issues only
        // when something changed.
        new Timer(500, e -> {
            List<String> lRunning = TaskManager.getInstance().getTaskDescriptions();
            lTasks.setText(lRunning.isEmpty() ? " " : String.join(", ", lRunning));
            lStop.setEnabled(!lRunning.isEmpty());
            // Refreshes when the flag was set or when the count of ended tasks moved. For example,
            // with the flag false and the count going from 3 to 4, the issues are recomputed and 4
            // is remembered, so the next tick stays quiet.
            if (lChanged.getAndSet(false) | lEndedTasks[0] != TaskManager.getInstance().getEndedTaskCount()) {
                lEndedTasks[0] = TaskManager.getInstance().getEndedTaskCount();
                showStatusIssues(lIssues, lDetails);
            }
        }).start();
        // Issues and the Details button sit at the left, running tasks in the middle, and Stop at
        // the right.
        JPanel lStatus = new JPanel(new BorderLayout(5, 0));
        lStatus.add(lIssues, BorderLayout.CENTER);
        lStatus.add(lDetails, BorderLayout.EAST);
        JPanel lLine = new JPanel(new BorderLayout(10, 0));
        lLine.add(lStatus, BorderLayout.WEST);
        lLine.add(lTasks, BorderLayout.CENTER);
        lLine.add(lStop, BorderLayout.EAST);
        return lLine;
    }

    /**
     * Asks each Statusable tool for the current document what issue it sees: their short texts go
     * to iIssues, their explanations (HTML) to the tooltip of iDetails, which is enabled if any.
     */
    private void showStatusIssues(JLabel iIssues, JButton iDetails) {
        TinaDocument lDocument = fContext.getCurrentDocument();
        List<String> lShort = new ArrayList<>();
        StringBuilder lLong = new StringBuilder("<html><body style='width: 400px'>");
        for (TinaToolController lTool : getTools()) {
            // With no current document no tool is asked, so the issue label and the Details button
            // are cleared.
            if (lDocument != null && lTool instanceof Statusable lStatusable && lTool.isDocumentTypeSupported(getDocumentTypes(lDocument))) {
                Statusable.StatusIssue lIssue = lStatusable.getStatusIssue(lDocument);
                if (lIssue != null) {
                    lShort.add(lIssue.getShortMessage());
                    lLong.append("<p><b>").append(lIssue.getShortMessage()).append("</b><br>").append(lIssue.getLongMessage()).append("</p>");
                }
            }
        }
        // Short texts are joined with two spaces: issues "A" and "B" show as "A  B".
        iIssues.setText(lShort.isEmpty() ? " " : String.join("  ", lShort));
        iDetails.setEnabled(!lShort.isEmpty());
        // A null tooltip removes it, so Details shows nothing stale once the issues are gone.
        iDetails.setToolTipText(lShort.isEmpty() ? null : lLong.toString());
    }

    /** Builds and shows the main window, then opens iFiles in it. */
    public void openWindow(List<File> iFiles) {
        fFrame = new JFrame(TITLE);
        // Closing the window does nothing by itself, so every close request goes through
        // askAndQuit, where the user may cancel.
        fFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        fFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent iEvent) {
                askAndQuit();
            }
        });

        fTree = new TinaDocumentTree(fContext);
        // The factory gets the context before showForm builds any form.
        FormFactory.setContext(fContext);
        fFormPane = new JScrollPane(new JPanel());
        // These listeners are registered before any file is opened, so opening files updates the
        // form and the tools.
        fContext.addLeadElementListener((iOld, iNew) -> showForm(iNew));
        fContext.addCurrentDocumentListener((iOld, iNew) -> currentDocumentChanged());

        JToolBar lToolBar = new JToolBar();
        lToolBar.setFloatable(false);
        JMenu lToolsMenu = new JMenu("Tools");
        lToolsMenu.setMnemonic(KeyEvent.VK_T);
        // Without tools, the form pane alone fills the right side.
        JComponent lRight = fFormPane;
        List<TinaToolController> lTools = getTools();
        if (!lTools.isEmpty()) {
            fToolTabs = new JTabbedPane();
            for (int i = 0; i < lTools.size(); i++) {
                TinaToolController lTool = lTools.get(i);
                // Each tool's view is created with its tab index.
                fToolTabs.addTab(lTool.getToolShortName(), lTool.getToolIcon(), lTool.getNewView(i), lTool.getToolTipText());
                for (JComponent lButton : lTool.getToolButtons()) {
                    lToolBar.add(lButton);
                }
                JMenu lToolMenu = new JMenu(lTool.getToolName());
                for (JComponent lItem : lTool.getToolMenus()) {
                    lToolMenu.add(lItem);
                }
                lToolsMenu.add(lToolMenu);
            }
            // The listener is added after all tabs exist, so the selection change from adding the
            // first tab activates no tool; activation first happens in currentDocumentChanged.
            fToolTabs.addChangeListener(e -> activateSelectedTool());
            JSplitPane lFormAndTools = new JSplitPane(JSplitPane.VERTICAL_SPLIT, fFormPane, fToolTabs);
            // The form gets 60% of any extra height; the divider starts 440 px down.
            lFormAndTools.setResizeWeight(0.6);
            lFormAndTools.setDividerLocation(440);
            lRight = lFormAndTools;
        }

        JSplitPane lMain = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(fTree), lRight);
        lMain.setDividerLocation(320);
        fFrame.getContentPane().add(lToolBar, BorderLayout.NORTH);
        fFrame.getContentPane().add(lMain, BorderLayout.CENTER);
        fFrame.getContentPane().add(createTaskLine(), BorderLayout.SOUTH);
        fFrame.setJMenuBar(createMenuBar(lToolsMenu));
        fFrame.setSize(1200, 800);
        fFrame.setLocationRelativeTo(null);
        fFrame.setVisible(true);

        // Files are opened only after the frame is visible, so a failure dialog has a parent
        // window.
        for (File lFile : iFiles) {
            openAndShow(lFile);
        }
        // Runs even when no file was given or every open failed, so the title and the tool states
        // are always set once.
        currentDocumentChanged();
    }

    @Override
    protected void closeWindows() {
        if (fFrame != null) {
            fFrame.dispose();
        }
    }

    private JMenuBar createMenuBar(JMenu iToolsMenu) {
        // The platform's menu shortcut modifier, e.g. Command on macOS and Ctrl elsewhere.
        int lMask = fFrame.getToolkit().getMenuShortcutKeyMaskEx();
        JMenu lFile = new JMenu("File");
        lFile.setMnemonic(KeyEvent.VK_F);
        JMenu lNew = new JMenu("New");
        for (Action lAction : getNewDocumentActions()) {
            lNew.add(lAction);
        }
        lFile.add(lNew);
        lFile.add(action("Open...", KeyStroke.getKeyStroke(KeyEvent.VK_O, lMask), this::openFromChooser));
        // These actions read the current document at click time; askAndClose and save do nothing
        // when it is null.
        lFile.add(action("Close", null, () -> askAndClose(fContext.getCurrentDocument())));
        lFile.addSeparator();
        lFile.add(action("Save", KeyStroke.getKeyStroke(KeyEvent.VK_S, lMask), () -> save(fContext.getCurrentDocument(), false)));
        lFile.add(action("Save As...", null, () -> save(fContext.getCurrentDocument(), true)));
        lFile.addSeparator();
        lFile.add(action("Quit", KeyStroke.getKeyStroke(KeyEvent.VK_Q, lMask), this::askAndQuit));

        JMenu lEdit = new JMenu("Edit");
        lEdit.setMnemonic(KeyEvent.VK_E);
        JMenu lAdd = new JMenu("Add");
        // The Add submenu is refilled from the tree each time it opens, so its items match the
        // current selection.
        lAdd.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent iEvent) {
                fTree.fillCreationMenu(lAdd);
            }

            @Override
            public void menuDeselected(MenuEvent iEvent) {
            }

            @Override
            public void menuCanceled(MenuEvent iEvent) {
            }
        });
        lEdit.add(lAdd);

        JMenuBar lBar = new JMenuBar();
        lBar.add(lFile);
        lBar.add(lEdit);
        // The Tools menu is left out when no tool added a submenu.
        if (iToolsMenu.getMenuComponentCount() > 0) {
            lBar.add(iToolsMenu);
        }
        return lBar;
    }

    private static Action action(String iName, KeyStroke iKey, Runnable iRun) {
        Action lAction = new AbstractAction(iName) {
            @Override
            public void actionPerformed(ActionEvent iEvent) {
                iRun.run();
            }
        };
        // A null key leaves the action without an accelerator.
        lAction.putValue(Action.ACCELERATOR_KEY, iKey);
        return lAction;
    }

    private Action newDocumentAction(String iName, Supplier<TinaDocument> iMaker) {
        // The new document has no file yet, so its first Save asks for one.
        return action(iName, null, () -> addDocument(iMaker.get()));
    }

    private void addDocument(TinaDocument iDocument) {
        // The document joins the context before it is added to the tree.
        fContext.addDocument(iDocument);
        fTree.addDocument(iDocument);
    }

    private void openFromChooser() {
        TinaFileChooser.setMultipleMode(true);
        try {
            if (TinaFileChooser.showOpenDialog(proposalFilters(), "Open Proposal") == JFileChooser.APPROVE_OPTION) {
                for (File lFile : TinaFileChooser.getSelectedFiles()) {
                    openAndShow(lFile);
                }
            }
        } finally {
            // Multiple selection is switched off in finally, even when opening throws, so later
            // single-file dialogs such as Save As are not affected.
            TinaFileChooser.setMultipleMode(false);
        }
    }

    /**
     * A file that fails is logged and reported in a dialog; the caller's loop goes on with the
     * other files.
     */
    private void openAndShow(File iFile) {
        try {
            fTree.addDocument(openDocument(iFile));
        } catch (IOException | RuntimeException lException) {
            MessageLogger.getInstance().writeError(this, "Could not open " + iFile + ": " + lException, false, lException);
            TinaOptionPane.showMessageDialog(fFrame, "Could not open " + iFile + ":\n" + lException.getMessage(),
                                             "Open", JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Saves the document to its file, or (iAs, or no file yet) to a file the user chooses; true if saved. */
    private boolean save(TinaDocument iDocument, boolean iAs) {
        if (iDocument == null) {
            return false;
        }
        // Commits any field still being edited, so the value being typed is included in the save.
        TinaFieldEditor.stopCurrentEditing();
        File lFile = iDocument.getFile();
        // The chooser appears for Save As and for a document that has never been saved; an
        // existing file is preselected.
        if (iAs || lFile == null) {
            if (lFile != null) {
                TinaFileChooser.setSelectedFile(lFile);
            }
            if (TinaFileChooser.showSaveDialog(proposalFilters(), "Save Proposal") != JFileChooser.APPROVE_OPTION) {
                return false;
            }
            lFile = TinaFileChooser.getSelectedFile();
            // A name without a dot gets the proposal extension: "orion" becomes "orion.apt", while
            // "orion.xml" is kept as it is.
            if (!lFile.getName().contains(".")) {
                lFile = new File(lFile.getPath() + "." + PROPOSAL_EXTENSION);
            }
            // Replacing a file is confirmed only on the chooser path; a plain Save to the
            // document's own file overwrites it without asking.
            if (lFile.exists() && !TinaFileChooser.confirmFileReplace(lFile)) {
                return false;
            }
        }
        try {
            saveDocument(iDocument, lFile);
            // Refreshes the title, which may now show a new file name.
            currentDocumentChanged();
            return true;
        } catch (IOException | RuntimeException lException) {
            MessageLogger.getInstance().writeError(this, "Could not save " + lFile + ": " + lException, false, lException);
            TinaOptionPane.showMessageDialog(fFrame, "Could not save " + lFile + ":\n" + lException.getMessage(),
                                             "Save", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /** Offers to save a changed document; false if the user cancels. */
    private boolean askToSave(TinaDocument iDocument) {
        if (!iDocument.isChanged()) {
            return true;
        }
        int lAnswer = TinaOptionPane.showConfirmDialog(fFrame, "Save the changes to " + documentName(iDocument) + "?",
                                                       "Unsaved Changes", JOptionPane.YES_NO_CANCEL_OPTION);
        // && binds tighter than ||: No returns true, Yes returns whether the save succeeded, and
        // Cancel or a closed dialog returns false.
        return lAnswer == JOptionPane.NO_OPTION || lAnswer == JOptionPane.YES_OPTION && save(iDocument, false);
    }

    private void askAndClose(TinaDocument iDocument) {
        // closeDocument may refuse, and the tree and title are updated only when the document was
        // actually closed.
        if (iDocument != null && askToSave(iDocument) && closeDocument(iDocument)) {
            fTree.removeDocument(iDocument);
            currentDocumentChanged();
        }
    }

    private void askAndQuit() {
        // Documents are asked in turn; the first Cancel or failed save stops the quit, and
        // documents saved before it stay saved.
        for (TinaDocument lDocument : fContext.getDocuments()) {
            if (!askToSave(lDocument)) {
                return;
            }
        }
        quit();
    }

    private void showForm(TinaDocumentElement iElement) {
        // Actions on the form are performed with this controller.
        fFormPane.setViewportView(FormFactory.getForm(iElement, iAction -> iAction.performAction(this)));
    }

    /** Enables the tools that support the current document, and names it in the title. */
    private void currentDocumentChanged() {
        TinaDocument lDocument = fContext.getCurrentDocument();
        List<String> lTypes = getDocumentTypes(lDocument);
        for (TinaToolController lTool : getTools()) {
            // Every tool is disabled when there is no current document.
            lTool.setEnabled(lDocument != null && lTool.isDocumentTypeSupported(lTypes));
        }
        fFrame.setTitle(lDocument == null ? TITLE : TITLE + " - " + documentName(lDocument));
        activateSelectedTool();
    }

    /** The tool whose view is shown is the active one, if it is enabled. */
    private void activateSelectedTool() {
        TinaToolController lSelected = null;
        if (fToolTabs != null && fToolTabs.getSelectedIndex() >= 0) {
            // The tab index is used directly as an index into getTools(), which relies on the tabs
            // having been added in that order.
            lSelected = getTools().get(fToolTabs.getSelectedIndex());
            if (!lSelected.isEnabled()) {
                lSelected = null;
            }
        }
        // Activation changes only when the effective tool changes. Switching from tab 0 to tab 1
        // deactivates tool 0 and then activates tool 1; disabling the shown tool only deactivates
        // it.
        if (lSelected != fActiveTool) {
            if (fActiveTool != null) {
                fActiveTool.deactivate();
            }
            fActiveTool = lSelected;
            if (lSelected != null) {
                lSelected.activate();
            }
        }
    }

    private static String documentName(TinaDocument iDocument) {
        // A document with no file is named "new " plus its observatory name plus " proposal".
        return iDocument.getFile() != null ? iDocument.getFile().getName() : "new " + iDocument.getObservatoryName() + " proposal";
    }

    private static FileFilter[] proposalFilters() {
        return new FileFilter[]{new FileExtensionFilter(PROPOSAL_EXTENSION, "Proposal files (*." + PROPOSAL_EXTENSION + ")")};
    }

    private static void initialize(Class<?> iClass) {
        try {
            // Passing true runs the class's static initializers now. Since this is called from the
            // static block, the IllegalStateException surfaces as ExceptionInInitializerError the
            // first time AptController is initialized.
            Class.forName(iClass.getName(), true, iClass.getClassLoader());
        } catch (ClassNotFoundException lException) {
            throw new IllegalStateException(lException);
        }
    }
}
