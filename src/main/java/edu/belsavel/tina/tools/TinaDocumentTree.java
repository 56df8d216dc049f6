/*
 * Shows the open documents as a Swing tree and keeps it in step with the model. sync rebuilds the
 * node structure from the documents, reusing the nodes kept in fNodes by element identity, and
 * hooks one shared property listener on every element, so any change queues one later sync. The
 * tree's selection and the context's selection mirror each other, with fSettingSelection keeping
 * each update from echoing back. Creation actions from the popup or a menu run and then select the
 * element that appeared, and drag and drop moves elements and syncs at once.
 */
package edu.belsavel.tina.tools;

import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.tree.AbstractTinaDocumentElementTreeRules;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The document tree of the main window: one top node per open document, below it the elements
 * the tree rules of each element's class show. The tree's selection is the context's selection
 * (both ways). The popup menu (and {@link #fillCreationMenu}) offers the creation actions of the
 * lead selected element; elements may be dragged where the target's rules permit. The tree follows
 * the elements' property changes.
 */
public class TinaDocumentTree extends JTree {

    private static final long serialVersionUID = 1L;

    /**
     * A local-JVM flavour: the dragged list object itself is handed over within the same virtual
     * machine, not a serialized copy.
     */
    private static final DataFlavor ELEMENTS_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.List", "Document elements");

    private final transient TinaContext fContext;
    private final DefaultMutableTreeNode fRoot = new DefaultMutableTreeNode();
    private final DefaultTreeModel fModel = new DefaultTreeModel(fRoot);
    private final List<TinaDocument> fDocuments = new ArrayList<>();
    /**
     * Identity maps key elements by reference, so two elements that are equal by equals still get
     * nodes of their own.
     */
    private final Map<TinaDocumentElement, TinaDocumentTreeNode> fNodes = new IdentityHashMap<>();
    /**
     * The elements that carry fElementListener, kept so that elements leaving the documents can be
     * unhooked.
     */
    private final Set<TinaDocumentElement> fListened = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * A property change of any listened element only queues a sync; changes made in one event are
     * folded into one sync.
     */
    private final transient PropertyChangeListener fElementListener = e -> scheduleSync();
    /**
     * True from scheduleSync until the sync it queued starts; sync clears it first.
     */
    private boolean fSyncPending;
    /**
     * Set while this class writes either selection, so the listener on the other side returns at
     * once instead of writing back.
     */
    private boolean fSettingSelection;

    public TinaDocumentTree(TinaContext iContext) {
        fContext = iContext;
        setModel(fModel);
        setRootVisible(false);
        setShowsRootHandles(true);
        setCellRenderer(new RulesRenderer());
        addTreeSelectionListener(e -> selectionToContext());
        // The context may report changes on another thread; Swing components are touched only on
        // the event thread, so the update is queued there.
        fContext.addTinaContextListener((iRemoved, iAdded) -> {
            if (SwingUtilities.isEventDispatchThread()) {
                contextToSelection();
            } else {
                SwingUtilities.invokeLater(this::contextToSelection);
            }
        });
        addMouseListener(new PopupListener());
        // setDragEnabled throws a HeadlessException without a display, so dragging is switched on
        // only when one exists.
        if (!GraphicsEnvironment.isHeadless()) {
            setDragEnabled(true);
        }
        // ON_OR_INSERT lets a drop land on a node, adding at its end, or between nodes, inserting
        // there; elementIndex handles both.
        setDropMode(DropMode.ON_OR_INSERT);
        setTransferHandler(new ElementTransferHandler());
    }

    /** Shows the document as a new top node, expanded, and selects it. */
    public void addDocument(TinaDocument iDocument) {
        fDocuments.add(iDocument);
        // sync runs at once rather than queued, so the document's node exists for the next line.
        sync();
        TreePath lPath = new TreePath(fNodes.get(iDocument).getPath());
        expandPath(lPath);
        setSelectionPath(lPath);
    }

    public void removeDocument(TinaDocument iDocument) {
        fDocuments.remove(iDocument);
        // sync drops the document's nodes and unhooks the listener from all its elements.
        sync();
    }

    /** The node showing the element, or null if it has none. */
    public TinaDocumentTreeNode getNode(TinaDocumentElement iElement) {
        return fNodes.get(iElement);
    }

    /**
     * The creation actions of the lead selected element, each selecting the element it makes. An
     * action without a container adds to that element.
     */
    public List<Action> getCreationActions() {
        List<Action> lActions = new ArrayList<>();
        TreePath lLead = getLeadSelectionPath();
        // Only the lead path counts; with nothing selected the list is empty.
        if (lLead != null && lLead.getLastPathComponent() instanceof TinaDocumentTreeNode lNode) {
            for (CreationAction<?> lAction : lNode.getElement().getCreationActions()) {
                // An action that already has a container keeps it.
                if (lAction.getContainer() == null) {
                    lAction.setContainer(lNode.getElement());
                }
                lActions.add(new SelectingAction(lAction));
            }
        }
        return lActions;
    }

    /** Replaces the menu's items with the creation actions of the lead selected element. */
    public void fillCreationMenu(JMenu iMenu) {
        iMenu.removeAll();
        List<Action> lActions = getCreationActions();
        for (Action lAction : lActions) {
            iMenu.add(new JMenuItem(lAction));
        }
        // A disabled placeholder, so an empty menu still shows something.
        if (lActions.isEmpty()) {
            JMenuItem lNothing = new JMenuItem("Nothing to add");
            lNothing.setEnabled(false);
            iMenu.add(lNothing);
        }
    }

    private void scheduleSync() {
        // Further changes before the queued sync runs add no second sync.
        if (!fSyncPending) {
            fSyncPending = true;
            SwingUtilities.invokeLater(this::sync);
        }
    }

    /**
     * Brings the nodes in line with the documents: the shown children of every node follow the
     * element's children and their rules, reusing the nodes of elements still shown. Every element
     * of the documents is listened to, shown or not, since a hidden element's change may show it.
     */
    private void sync() {
        fSyncPending = false;
        // Documents are always shown at the top; the visibility rules are asked only for their
        // children.
        syncChildren(fRoot, new ArrayList<>(fDocuments));
        Set<TinaDocumentElement> lAll = Collections.newSetFromMap(new IdentityHashMap<>());
        for (TinaDocument lDocument : fDocuments) {
            lAll.add(lDocument);
            lAll.addAll(lDocument.getAllChildren());
        }
        // A copy is iterated because fListened shrinks inside the loop.
        for (TinaDocumentElement lElement : new ArrayList<>(fListened)) {
            if (!lAll.contains(lElement)) {
                lElement.removePropertyChangeListener(fElementListener);
                fListened.remove(lElement);
            }
        }
        for (TinaDocumentElement lElement : lAll) {
            // add is false for an element already listened to, so each element gets the listener
            // once.
            if (fListened.add(lElement)) {
                lElement.addPropertyChangeListener(fElementListener);
            }
        }
    }

    private void syncChildren(DefaultMutableTreeNode iParent, List<? extends TinaDocumentElement> iShown) {
        // Removal runs backwards so removing a child does not shift the indices still to be
        // checked; each removed node's subtree also leaves fNodes.
        for (int i = iParent.getChildCount() - 1; i >= 0; i--) {
            TinaDocumentTreeNode lNode = (TinaDocumentTreeNode) iParent.getChildAt(i);
            if (!iShown.contains(lNode.getElement())) {
                fModel.removeNodeFromParent(lNode);
                forget(lNode);
            }
        }
        for (int i = 0; i < iShown.size(); i++) {
            TinaDocumentElement lElement = iShown.get(i);
            // Each step puts element i at index i, e.g. shown [A, B, C] over nodes [B, A]: A moves
            // to 0, B stays at 1, C is inserted at 2. A node found under another parent has index
            // -1 here and is moved too.
            TinaDocumentTreeNode lNode = fNodes.get(lElement);
            if (lNode == null) {
                lNode = new TinaDocumentTreeNode(lElement);
                fNodes.put(lElement, lNode);
                fModel.insertNodeInto(lNode, iParent, i);
            } else if (iParent.getIndex(lNode) != i) {
                fModel.removeNodeFromParent(lNode);
                fModel.insertNodeInto(lNode, iParent, i);
            } else {
                // nodeChanged makes the tree repaint the node, so a renamed element shows its new
                // text.
                fModel.nodeChanged(lNode);
            }
            // The recursion walks the whole visible tree on every sync.
            syncChildren(lNode, shownChildren(lNode));
        }
    }

    private List<TinaDocumentElement> shownChildren(TinaDocumentTreeNode iNode) {
        List<TinaDocumentElement> lShown = new ArrayList<>();
        for (TinaDocumentElement lChild : iNode.getElement().getChildren()) {
            TinaDocumentTreeNode lNode = fNodes.get(lChild);
            // An element with no node yet gets fresh rules just to ask whether it is visible.
            AbstractTinaDocumentElementTreeRules<TinaDocumentElement> lRules = lNode != null ? lNode.getRules() : TinaDocumentTreeNode.makeRules(lChild);
            if (lRules.isVisible()) {
                lShown.add(lChild);
            }
        }
        return lShown;
    }

    private void forget(TinaDocumentTreeNode iNode) {
        fNodes.remove(iNode.getElement());
        // The nodes were already detached with their ancestor; only their map entries are cleared
        // here.
        for (int i = 0; i < iNode.getChildCount(); i++) {
            forget((TinaDocumentTreeNode) iNode.getChildAt(i));
        }
    }

    private List<TinaDocumentElement> getSelectedElements() {
        List<TinaDocumentElement> lElements = new ArrayList<>();
        TreePath[] lPaths = getSelectionPaths();
        if (lPaths != null) {
            for (TreePath lPath : lPaths) {
                if (lPath.getLastPathComponent() instanceof TinaDocumentTreeNode lNode) {
                    lElements.add(lNode.getElement());
                }
            }
        }
        return lElements;
    }

    /** The lead selected element goes first. */
    private void selectionToContext() {
        if (fSettingSelection) {
            return;
        }
        List<TinaDocumentElement> lElements = getSelectedElements();
        TreePath lLead = getLeadSelectionPath();
        // The lead is moved to the front only if it is among the selected elements.
        if (lLead != null && lLead.getLastPathComponent() instanceof TinaDocumentTreeNode lNode && lElements.remove(lNode.getElement())) {
            lElements.add(0, lNode.getElement());
        }
        fSettingSelection = true;
        try {
            fContext.setSelections(lElements.toArray(new TinaDocumentElement[0]));
        } finally {
            fSettingSelection = false;
        }
    }

    /** Selects the nodes of the context's selection; the context's lead becomes the lead path. */
    private void contextToSelection() {
        if (fSettingSelection) {
            return;
        }
        List<TreePath> lPaths = new ArrayList<>();
        // Elements without a node, hidden or in a document not shown, are skipped.
        for (TinaDocumentElement lElement : fContext.getCurrentDocumentElements()) {
            TinaDocumentTreeNode lNode = fNodes.get(lElement);
            if (lNode != null) {
                lPaths.add(new TreePath(lNode.getPath()));
            }
        }
        fSettingSelection = true;
        try {
            // This fires the tree selection listener; fSettingSelection makes selectionToContext
            // return without writing back.
            setSelectionPaths(lPaths.toArray(new TreePath[0]));
            TinaDocumentTreeNode lLead = fNodes.get(fContext.getLeadDocumentElement());
            if (lLead != null) {
                setLeadSelectionPath(new TreePath(lLead.getPath()));
            }
        } finally {
            fSettingSelection = false;
        }
    }

    /**
     * Selects the first element of the created class that has a node now and had none before (a
     * folder that has just become visible is passed over), else the first such element.
     */
    private void selectNewElement(Set<TinaDocumentElement> iShownBefore, Class<?> iCreatedClass) {
        // sync runs at once so the new element's node exists before the search.
        sync();
        List<TinaDocumentElement> lNew = new ArrayList<>();
        for (TinaDocument lDocument : fDocuments) {
            for (TinaDocumentElement lElement : lDocument.getAllChildren()) {
                // E.g. an action that adds an item to a folder hidden while empty gives both of
                // them nodes; the class filter then picks the item over the folder.
                if (fNodes.containsKey(lElement) && !iShownBefore.contains(lElement)) {
                    lNew.add(lElement);
                }
            }
        }
        // "First" follows the order getAllChildren returns.
        lNew.stream().filter(iCreatedClass::isInstance).findFirst().or(() -> lNew.stream().findFirst()).ifPresent(lElement -> {
            TreePath lPath = new TreePath(fNodes.get(lElement).getPath());
            scrollPathToVisible(lPath);
            setSelectionPath(lPath);
        });
    }

    /** Runs a creation action, then selects the node of the element it made. */
    private class SelectingAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        private final transient CreationAction<?> fAction;

        SelectingAction(CreationAction<?> iAction) {
            // Name, icon, tool tip and enabled state are copied once, here; later changes to the
            // wrapped action are not followed.
            super((String) iAction.getValue(Action.NAME), (Icon) iAction.getValue(Action.SMALL_ICON));
            putValue(Action.SHORT_DESCRIPTION, iAction.getValue(Action.SHORT_DESCRIPTION));
            setEnabled(iAction.isEnabled());
            fAction = iAction;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Set<TinaDocumentElement> lShownBefore = Collections.newSetFromMap(new IdentityHashMap<>());
            // A snapshot of the elements that have nodes, taken before the action runs.
            lShownBefore.addAll(fNodes.keySet());
            fAction.actionPerformed(e);
            selectNewElement(lShownBefore, fAction.getCreatedClass());
        }
    }

    private class PopupListener extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        private void showPopup(MouseEvent e) {
            // The popup trigger comes on press on some platforms and on release on others, so both
            // events are checked.
            if (!e.isPopupTrigger()) {
                return;
            }
            TreePath lPath = getPathForLocation(e.getX(), e.getY());
            if (lPath == null) {
                return;
            }
            // Right-clicking outside the selection selects that node alone; inside it the multiple
            // selection is kept.
            if (!isPathSelected(lPath)) {
                setSelectionPath(lPath);
            }
            JPopupMenu lPopup = new JPopupMenu();
            for (Action lAction : getCreationActions()) {
                lPopup.add(new JMenuItem(lAction));
            }
            // A popup with no actions is not shown.
            if (lPopup.getComponentCount() > 0) {
                lPopup.show(TinaDocumentTree.this, e.getX(), e.getY());
            }
        }
    }

    /** Shows each node with its rules' icon, when they give one. */
    private static class RulesRenderer extends DefaultTreeCellRenderer {

        private static final long serialVersionUID = 1L;

        @Override
        public Component getTreeCellRendererComponent(JTree iTree, Object iValue, boolean iSelected, boolean iExpanded, boolean iLeaf, int iRow, boolean iHasFocus) {
            // super sets the text and the default icon; the rules' icon, when given, then replaces
            // the icon.
            super.getTreeCellRendererComponent(iTree, iValue, iSelected, iExpanded, iLeaf, iRow, iHasFocus);
            if (iValue instanceof TinaDocumentTreeNode lNode && lNode.getRules().getIcon() != null) {
                setIcon(lNode.getRules().getIcon());
            }
            return this;
        }
    }

    /**
     * Moves the dragged elements (those whose rules permit dragging) to the drop place, when the
     * target's rules permit each of them there.
     */
    private class ElementTransferHandler extends TransferHandler {

        private static final long serialVersionUID = 1L;

        @Override
        public int getSourceActions(JComponent iComponent) {
            // Only moves are offered, never copies.
            return MOVE;
        }

        @Override
        protected Transferable createTransferable(JComponent iComponent) {
            List<TinaDocumentElement> lDragged = new ArrayList<>();
            for (TinaDocumentElement lElement : getSelectedElements()) {
                TinaDocumentTreeNode lNode = fNodes.get(lElement);
                // The whole drag is refused if any selected element has no parent, such as a
                // document, or its rules forbid dragging.
                if (lElement.getParent() == null || !lNode.getRules().isDragPermitted()) {
                    return null;
                }
                lDragged.add(lElement);
            }
            return lDragged.isEmpty() ? null : new ElementsTransferable(lDragged);
        }

        @Override
        public boolean canImport(TransferSupport iSupport) {
            // Only drops that carry the element flavour are accepted, not pastes.
            if (!iSupport.isDrop() || !iSupport.isDataFlavorSupported(ELEMENTS_FLAVOR)) {
                return false;
            }
            JTree.DropLocation lLocation = (JTree.DropLocation) iSupport.getDropLocation();
            if (lLocation.getPath() == null || !(lLocation.getPath().getLastPathComponent() instanceof TinaDocumentTreeNode lTarget)) {
                return false;
            }
            // The drop place is turned into an index among all the element's children, hidden ones
            // included.
            int lIndex = elementIndex(lTarget, lLocation.getChildIndex());
            List<TinaDocumentElement> lDragged = getDragged(iSupport);
            if (lDragged == null) {
                return false;
            }
            for (TinaDocumentElement lElement : lDragged) {
                // Every dragged element must be accepted at that index, else the whole drop is
                // refused.
                if (!lTarget.getRules().canDrop(lElement, lIndex)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean importData(TransferSupport iSupport) {
            if (!canImport(iSupport)) {
                return false;
            }
            JTree.DropLocation lLocation = (JTree.DropLocation) iSupport.getDropLocation();
            TinaDocumentTreeNode lTarget = (TinaDocumentTreeNode) lLocation.getPath().getLastPathComponent();
            TinaDocumentElement lTargetElement = lTarget.getElement();
            int lIndex = elementIndex(lTarget, lLocation.getChildIndex());
            for (TinaDocumentElement lElement : getDragged(iSupport)) {
                TinaDocumentElement lOldParent = lElement.getParent();
                // E.g. children [A, B, C], A dropped before C: index 2 drops to 1 because A sat
                // before it, removing A gives [B, C] and inserting at 1 gives [B, A, C]; then
                // index++ keeps later elements in drag order.
                if (lOldParent == lTargetElement && lOldParent.getChildren().indexOf(lElement) < lIndex) {
                    lIndex--;
                }
                lOldParent.remove(lElement);
                lTargetElement.add(lIndex++, lElement);
            }
            // The tree is synced now rather than waiting for the queued sync, so it is up to date
            // when the drop ends.
            sync();
            return true;
        }

        /** The index among the element's children of the drop place (-1 drops at the end). */
        private int elementIndex(TinaDocumentTreeNode iTarget, int iChildIndex) {
            List<TinaDocumentElement> lChildren = iTarget.getElement().getChildren();
            // A child index of -1 (a drop onto the node) or past the nodes appends at the end of
            // the element's children.
            if (iChildIndex < 0 || iChildIndex >= iTarget.getChildCount()) {
                return lChildren.size();
            }
            // Nodes skip hidden children, so the index goes through the element at that node:
            // children [H, A, B] with H hidden show nodes [A, B], and child index 1 gives
            // indexOf(B) = 2.
            return lChildren.indexOf(((TinaDocumentTreeNode) iTarget.getChildAt(iChildIndex)).getElement());
        }

        @SuppressWarnings("unchecked")
        private List<TinaDocumentElement> getDragged(TransferSupport iSupport) {
            try {
                return (List<TinaDocumentElement>) iSupport.getTransferable().getTransferData(ELEMENTS_FLAVOR);
            } catch (UnsupportedFlavorException | java.io.IOException e) {
                // A failed read counts as no data, so canImport refuses the drop.
                return null;
            }
        }
    }

    private static class ElementsTransferable implements Transferable {

        private final List<TinaDocumentElement> fElements;

        ElementsTransferable(List<TinaDocumentElement> iElements) {
            fElements = iElements;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[]{ELEMENTS_FLAVOR};
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor iFlavor) {
            return ELEMENTS_FLAVOR.equals(iFlavor);
        }

        @Override
        public Object getTransferData(DataFlavor iFlavor) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(iFlavor)) {
                throw new UnsupportedFlavorException(iFlavor);
            }
            // The same list that createTransferable built is returned.
            return fElements;
        }
    }
}
