/*
 * Shows the visits of a MultiVisitViewModel in two JTrees built over the same model. The first
 * tree draws each visit with orbit and overrun counts in its tooltip, a warning icon when it has
 * overruns, and red text when its display is not up to date. The second tree draws a per-visit
 * details marker. Selection runs both ways through the first tree: setLeadSelection selects a
 * root-to-visit path, and its selection listener passes the new lead visit, or null, back to the
 * model. The icons are class-wide statics loaded once, and the renderers read them and query
 * fModel each time a cell is painted.
 */
package edu.belsavel.orbitplanner.view;

import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpTicData;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpVisitSpecification;
import edu.belsavel.orbitplanner.Opms;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class MultiVisitTreeView extends JPanel {

    protected static final String CHECK_ICON_FILE = "/resources/images/check.gif";
    protected static final String QUESTION_MARK_ICON_FILE = "/resources/images/question_mark.gif";
    protected static final String CHECK_WITH_DIAGS_ICON_FILE = "/resources/images/checkWithDiags.gif";
    protected static final String WARNING_ICON_FILE = "/resources/images/WarningIcon.png";

    /**
     * Guards the one-time load in initializeIcons. Being static, it is shared by every instance,
     * so only the first view constructed loads the images.
     */
    protected static boolean sIconsInitialized = false;
    protected static ImageIcon sCheckIcon = null;
    protected static ImageIcon sQuestionMarkIcon = null;
    protected static ImageIcon sCheckWithDiagsIcon = null;
    protected static ImageIcon sWarningIcon = null;


    /**
     * One font object shared by both trees of every instance.
     */
    private static final Font sTreeFont = new Font("Dialog", Font.BOLD, 12);


    private MultiVisitViewModel     fModel;
    private MainJTree               fMainTree;
    private ShowDetailsJTree        fShowDetailsTree;


    public MultiVisitTreeView(MultiVisitViewModel iModel) {
        fModel = iModel;
        // Both trees take the panel's current background, and their renderers get the same colour
        // for non-selected cells, so unselected rows blend into the panel.
        fMainTree = new MainJTree(iModel, this.getBackground());
        // A JTree only shows the tooltips its renderer sets once it is registered with the shared
        // ToolTipManager, so each tree is registered here.
        ToolTipManager.sharedInstance().registerComponent(fMainTree);
        fMainTree.setBackground(this.getBackground());
        fShowDetailsTree = new ShowDetailsJTree(iModel, this.getBackground());
        ToolTipManager.sharedInstance().registerComponent(fShowDetailsTree);
        fShowDetailsTree.setBackground(this.getBackground());

        // Loading the icons after the trees are built works because the renderers only read the
        // static icons when a cell is painted, not at construction.
        initializeIcons();

        add(fMainTree);
        add(fShowDetailsTree);
    }

    protected void initializeIcons() {
        if (!sIconsInitialized) {
            sIconsInitialized = true;
            sCheckIcon = new ImageIcon(this.getClass().getResource(CHECK_ICON_FILE));
            sQuestionMarkIcon = new ImageIcon(this.getClass().getResource(QUESTION_MARK_ICON_FILE));
            sCheckWithDiagsIcon = new ImageIcon(this.getClass().getResource(CHECK_WITH_DIAGS_ICON_FILE));
            sWarningIcon = new ImageIcon(this.getClass().getResource(WARNING_ICON_FILE));
        }
    }

    /**
     * The identity check matters because JTree.setModel discards expansion and selection state, so
     * setting the same model again would lose them. Both trees always get the same model that is
     * kept in fModel, which the renderers query.
     */
    public void setModel(MultiVisitViewModel iModel) {
        if (this.fModel != iModel) {
            this.fModel = iModel;
            this.fMainTree.setModel(iModel);
            this.fShowDetailsTree.setModel(iModel);
        }
    }

    /**
     * Only the main tree is driven; the selection event it fires then reaches the model through
     * fTreeSelectionListener.
     */
    public void setLeadSelection(OpVisitSpecification iVisit) {
        fMainTree.setLeadSelection(iVisit);
    }

    private class MainJTree extends JTree {

        /**
         * Looks up the row under the press, and a row of -1 means no row was hit, so the press is
         * ignored. The first press of a double click reports count 1 and the second reports 2, so
         * a double click runs both handlers in turn.
         */
        private MouseListener fMouseListener = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int selRow = MainJTree.this.getRowForLocation(e.getX(), e.getY());
                TreePath selPath = MainJTree.this.getPathForLocation(e.getX(), e.getY());
                if (selRow != -1) {
                    if (e.getClickCount() == 1) {
                        mySingleClick(selRow, selPath);
                    }
                    else if (e.getClickCount() == 2) {
                        myDoubleClick(selRow, selPath);
                    }
                }
            }
        };

        /**
         * Turns any lead change into a visit or null. A cleared selection, or a lead on a node
         * that is not an OpVisitSpecification, sends null to the model.
         */
        private TreeSelectionListener fTreeSelectionListener = new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                TreePath    lPath = e.getNewLeadSelectionPath();
                Object      lNewLead = null;

                if (lPath != null) {
                    lNewLead = lPath.getLastPathComponent();
                    if (!(lNewLead instanceof OpVisitSpecification)) {
                        lNewLead = null;
                    }
                }

                fModel.setLeadSelection((OpVisitSpecification) lNewLead);
            }
        };


        public MainJTree(TreeModel model, Color iBackground) {
            super(model);
            setLargeModel(true);

            MultiVisitTreeCellRenderer  lRenderer = new MultiVisitTreeCellRenderer();
            MultiVisitTreeCellEditor    lEditor = new MultiVisitTreeCellEditor(this, lRenderer);

            lRenderer.setBackground(iBackground);
            lRenderer.setTextNonSelectionColor(Color.black);
            lRenderer.setBackgroundNonSelectionColor(iBackground);

            setFont(sTreeFont);
            setCellRenderer(lRenderer);
            setEditable(false);
            setCellEditor(lEditor);
            setRootVisible(false);
            setShowsRootHandles(true);
            // Single selection keeps the lead path the only selected path, so the listener sees at
            // most one visit at a time.
            getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

            addMouseListener(fMouseListener);
            addTreeSelectionListener(fTreeSelectionListener);
        }

        /**
         * The path is built as root then visit, so it only matches visits that are direct children
         * of the root. A null visit or a model with no root leaves the current selection
         * unchanged. Selecting fires fTreeSelectionListener, which writes the same visit back into
         * the model.
         */
        public void setLeadSelection(OpVisitSpecification iVisit) {
            if (iVisit != null) {
                Object lRoot = this.getModel().getRoot();
                if (lRoot != null) {
                    TreePath lLeadPath = new TreePath(new Object[] {lRoot, iVisit});

                    this.setSelectionPath(lLeadPath);
                }
            }
        }

        /**
         * Both click handlers only write a debug entry holding the row index and the path.
         */
        private void mySingleClick(int iRow, TreePath iPath) {
            MessageLogger.getInstance().writeDebug(Opms.getSource(), "Single Click in tree " + iRow + ", " + iPath);
        }

        private void myDoubleClick(int iRow, TreePath iPath) {
            MessageLogger.getInstance().writeDebug(Opms.getSource(), "Double Click in tree " + iRow + ", " + iPath);
        }

    }

    private class ShowDetailsJTree extends JTree {


        public ShowDetailsJTree(TreeModel model, Color iBackground) {
            super(model);

            ShowDetailsTreeCellRenderer lRenderer = new ShowDetailsTreeCellRenderer();
            ShowDetailsTreeCellEditor   lEditor = new ShowDetailsTreeCellEditor(this, lRenderer);

            lRenderer.setBackground(iBackground);
            lRenderer.setTextNonSelectionColor(Color.black);
            lRenderer.setBackgroundNonSelectionColor(iBackground);

            setFont(sTreeFont);
            setCellRenderer(lRenderer);
            setEditable(false);
            setCellEditor(lEditor);
            setRootVisible(false);
            setShowsRootHandles(true);

            // Handles presses the same way as the main tree, but this tree has no selection
            // listener, so selecting a row here never changes the model's lead visit.
            MouseListener ml = new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    int selRow = ShowDetailsJTree.this.getRowForLocation(e.getX(), e.getY());
                    TreePath selPath = ShowDetailsJTree.this.getPathForLocation(e.getX(), e.getY());
                    if (selRow != -1) {
                        if (e.getClickCount() == 1) {
                            mySingleClick(selRow, selPath);
                        }
                        else if (e.getClickCount() == 2) {
                            myDoubleClick(selRow, selPath);
                        }
                    }
                }
            };
            addMouseListener(ml);
        }

        private void mySingleClick(int iRow, TreePath iPath) {
            MessageLogger.getInstance().writeDebug(Opms.getSource(), "Single Click in tree " + iRow + ", " + iPath);
        }

        private void myDoubleClick(int iRow, TreePath iPath) {
            MessageLogger.getInstance().writeDebug(Opms.getSource(), "Double Click in tree " + iRow + ", " + iPath);
        }

    }


    private class MultiVisitTreeCellRenderer extends DefaultTreeCellRenderer {

        /**
         * DefaultTreeCellRenderer is a label that returns itself. The super call first applies the
         * default text, icons and selection colours, and the visit branch then overrides them on
         * that same component. Nodes that are not visits keep the defaults.
         */
        public Component getTreeCellRendererComponent(JTree iTree, Object iValue, boolean iSelected, boolean iExpanded, boolean iLeaf, int iRow, boolean iHasFocus) {
            Component lCellView = this;
            super.getTreeCellRendererComponent(iTree, iValue, iSelected, iExpanded, iLeaf, iRow, iHasFocus);

            if (iValue instanceof OpVisitSpecification) {
                OpVisitSpecification lVisitSpec = (OpVisitSpecification) iValue;
                OpTicData lTicData = lVisitSpec.getOpTicData();

                String  lVisitString = lVisitSpec.toString();
                String  lToolTip = "<html>" + lVisitString;
                ImageIcon   lIcon = null;
                // Both counts come from the visit's OpTicData; a count of 0 adds no list item to
                // the tooltip.
                int     lNumOrbits = lTicData.getNumOrbits();
                int     lNumOverruns = lTicData.getNumOverruns();

                // A visit whose display is not up to date gets red text and a red "Not Up To Date"
                // note after its name in the tooltip.
                if (fModel.getDisplayUpToDate(lVisitSpec)) {
                    setForeground(Color.black);
                }
                else {
                    setForeground(Color.red);
                    lIcon = null;
                    lToolTip = lToolTip + "<font color=Red>, Not Up To Date</font>";
                }
                lToolTip += "<ul>";

                // For example, 3 orbits and 1 overrun give the items "3 orbits" and a red "1
                // overrun" plus the warning icon. 1 orbit and 0 overruns give only "1 orbit" and
                // no icon.
                if (lNumOrbits > 0) {
                    lToolTip = lToolTip + "<li>" + lNumOrbits + (lNumOrbits > 1 ? " orbits" : " orbit") + "</li>";
                }
                // The icon depends only on overruns: any positive count shows the warning icon and
                // zero shows none, whatever the up-to-date branch above did.
                if (lNumOverruns > 0) {
                    lIcon = sWarningIcon;
                    lToolTip = lToolTip + "<li><font color=Red>" + lNumOverruns + (lNumOverruns > 1 ? " overruns" : " overrun") + "</font></li>";
                }
                else {
                    lIcon = null;
                }

                setIcon(lIcon);
                // The disabled icon is set as well, so a disabled tree shows the same marker.
                setDisabledIcon(lIcon);
                // With no icon, the name gets one leading and four trailing spaces, so V1 is drawn
                // as " V1    ".
                if (lIcon == null) {
                    lVisitString = " " + lVisitString + "    ";
                }

                setText(lVisitString);

                // The tooltip is HTML, so the list and the document are closed before it is set.
                lToolTip = lToolTip + "</ul></html>";
                setToolTipText(lToolTip);
            }
            return lCellView;
        }

    }


    private class MultiVisitTreeCellEditor extends DefaultTreeCellEditor {

        public MultiVisitTreeCellEditor(JTree iTree, DefaultTreeCellRenderer iRenderer) {
            super(iTree, iRenderer);
        }

        public Component getTreeCellEditorComponent(JTree iTree, Object iValue, boolean iSelected, boolean iExpanded, boolean iLeaf, int iRow) {
            Component lCellView = super.getTreeCellEditorComponent(iTree, iValue, iSelected, iExpanded, iLeaf, iRow);

            if (iValue instanceof OpVisitSpecification) {
            }
            return lCellView;
        }

    }


    private class ShowDetailsTreeCellRenderer extends DefaultTreeCellRenderer {

        /**
         * Draws the marker for the second tree. An up-to-date visit shows the check icon with the
         * text Details; any other visit shows the question mark with empty text, each with its own
         * tooltip. Rows that are not visits keep the default rendering. Since it reads the same
         * fModel as the first renderer, both trees change together for a given visit.
         */
        public Component getTreeCellRendererComponent(JTree iTree, Object iValue, boolean iSelected, boolean iExpanded, boolean iLeaf, int iRow, boolean iHasFocus) {
            Component lCellView = this;
            super.getTreeCellRendererComponent(iTree, iValue, iSelected, iExpanded, iLeaf, iRow, iHasFocus);

            if (iValue instanceof OpVisitSpecification) {
                OpVisitSpecification lVisitSpec = (OpVisitSpecification) iValue;

                if (fModel.getDisplayUpToDate(lVisitSpec)) {
                    setText("Details");
                    setIcon(sCheckIcon);
                    setToolTipText("Click to Display Orbit Packing Details");
                }
                else {
                    setText("");
                    setIcon(sQuestionMarkIcon);
                    setToolTipText("Orbit Packing Details Not Available");
                }
            }
            return lCellView;
        }

    }


    private class ShowDetailsTreeCellEditor extends DefaultTreeCellEditor {

        public ShowDetailsTreeCellEditor(JTree iTree, DefaultTreeCellRenderer iRenderer) {
            super(iTree, iRenderer);
        }

        public Component getTreeCellEditorComponent(JTree iTree, Object iValue, boolean iSelected, boolean iExpanded, boolean iLeaf, int iRow) {
            Component lCellView = super.getTreeCellEditorComponent(iTree, iValue, iSelected, iExpanded, iLeaf, iRow);

            return lCellView;
        }
    }

}
