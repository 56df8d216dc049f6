/*
 * Wraps a DocumentElementJTable in a scroll pane, with a column of buttons on its east side. Each
 * setShow... call and each custom action setter rebuilds the buttons through layOutButtons. Every
 * selection change and table model change re-runs updateEnabled, which enables an action only when
 * the selected elements allow it. Duplicate, Remove, Up and Down change the parent's children
 * through ChildrenEdit, inside one TinaUndoManager beginUpdate/endUpdate bracket each.
 * ChildrenEdit applies the change, marks the document changed and records itself for undo. After
 * Add, Duplicate or a move, select() re-selects the element's row if it has one and can start
 * editing it.
 */
package edu.belsavel.tina.form.table;

import edu.belsavel.tina.adapter.TinaAdapterFactory;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.form.ConfirmationHook;
import edu.belsavel.tina.model.Cloner;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.undo.AbstractTinaUndoableEdit;
import edu.belsavel.tina.undo.TinaUndoManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * A table of document elements with buttons beside it: Add (the creation action's new element),
 * Duplicate (through the element's Cloner), Remove, Up and Down (reorder among the parent's
 * children), Edit (makes the selected element the context's selection, so the window shows its
 * form) and any custom actions. Which buttons show is set with the setShow... methods; the
 * buttons follow the table's selection.
 */
public class DocumentElementTableControls extends JPanel {

    /** A button beside the table that runs {@link #customAction}. */
    public abstract static class CustomTableAction extends AbstractAction {

        public CustomTableAction(String iName) {
            // The name becomes the button's text.
            super(iName);
        }

        public abstract void customAction(ActionEvent e);

        @Override
        public void actionPerformed(ActionEvent e) {
            customAction(e);
        }
    }

    private final DocumentElementJTable fTable;
    private final CreationAction<?> fCreationAction;
    private final TinaContext fContext;
    private final JScrollPane fScrollPane;
    /**
     * The layout has one column, any number of rows and a 3-pixel gap between buttons. Placed at
     * NORTH of the east panel, the buttons keep their preferred height at the top instead of
     * stretching to the table's height.
     */
    private final JPanel fButtons = new JPanel(new GridLayout(0, 1, 0, 3));

    /**
     * By default Add and Duplicate are shown, while Remove, Up/Down and Edit are hidden.
     */
    private boolean fShowInsertButton = true;
    private boolean fShowDuplicateButton = true;
    private boolean fShowRemoveButton = false;
    private boolean fShowOrderingButtons = false;
    private boolean fShowEditButton = false;
    private List<CustomTableAction> fCustomActions = List.of();
    private boolean fStartAutoEdit = false;
    /**
     * A value of -1 means there is no auto edit column. select() skips any value outside the
     * table's columns.
     */
    private int fAutoEditColumn = -1;
    private ConfirmationHook fConfirmationHook = null;

    private final Action fInsertAction;
    private final Action fDuplicateAction = new AbstractAction("Duplicate") {
        @Override
        public void actionPerformed(ActionEvent iEvent) {
            duplicateSelected();
        }
    };
    private final Action fRemoveAction = new AbstractAction("Remove") {
        @Override
        public void actionPerformed(ActionEvent iEvent) {
            removeSelected();
        }
    };
    private final Action fUpAction = new AbstractAction("Up") {
        @Override
        public void actionPerformed(ActionEvent iEvent) {
            // -1 moves the element one place towards the start of the parent's children, and +1
            // moves it one place towards the end.
            moveSelected(-1);
        }
    };
    private final Action fDownAction = new AbstractAction("Down") {
        @Override
        public void actionPerformed(ActionEvent iEvent) {
            moveSelected(1);
        }
    };
    private final Action fEditAction = new AbstractAction("Edit") {
        @Override
        public void actionPerformed(ActionEvent iEvent) {
            List<TinaDocumentElement> lSelected = fTable.getSelectedElements();
            // Acts only on exactly one selection with a context, which is the same rule
            // updateEnabled uses to enable it.
            if (fContext != null && lSelected.size() == 1) {
                fContext.setSelections(new TinaDocumentElement[] {lSelected.get(0)});
            }
        }
    };

    public DocumentElementTableControls(DocumentElementJTable iTable, TinaContext iContext) {
        this(iTable, null, iContext);
    }

    public DocumentElementTableControls(DocumentElementJTable iTable, CreationAction<?> iCreationAction,
            TinaContext iContext) {
        super(new BorderLayout(5, 0));
        fTable = iTable;
        fCreationAction = iCreationAction;
        fContext = iContext;
        // Without a creation action there is no Add action, so no Add button shows whatever
        // setShowInsertButton says.
        fInsertAction = iCreationAction == null ? null : generateAddAction(iCreationAction);
        fScrollPane = new JScrollPane(iTable);
        add(fScrollPane, BorderLayout.CENTER);
        JPanel lEast = new JPanel(new BorderLayout());
        lEast.add(fButtons, BorderLayout.NORTH);
        add(lEast, BorderLayout.EAST);
        iTable.getSelectionModel().addListSelectionListener(iEvent -> updateEnabled());
        // Listening to the model as well as the selection keeps the buttons right when rows change
        // under an unchanged selection, for example after a removal.
        iTable.getModel().addTableModelListener(iEvent -> updateEnabled());
        layOutButtons();
    }

    /**
     * An action that adds a new element with the creation action, selects its row and, if asked
     * for, starts editing it.
     */
    public AbstractAction generateAddAction(CreationAction<?> iCreationAction) {
        // String.valueOf turns a missing NAME into the text "null".
        AbstractAction lAction = new AbstractAction(String.valueOf(iCreationAction.getValue(Action.NAME))) {
            @Override
            public void actionPerformed(ActionEvent iEvent) {
                // select() clears the selection first, so the table ends with no selection if the
                // new element has no row.
                select(iCreationAction.createElement());
            }
        };
        lAction.putValue(Action.SHORT_DESCRIPTION, iCreationAction.getValue(Action.SHORT_DESCRIPTION));
        return lAction;
    }

    public void setTablePreferredSize(int iWidth, int iHeight) {
        fScrollPane.setPreferredSize(new Dimension(iWidth, iHeight));
        // revalidate makes the new preferred size take effect in the layout.
        revalidate();
    }

    public void setShowInsertButton(boolean iShow) {
        fShowInsertButton = iShow;
        layOutButtons();
    }

    public void setShowDuplicateButton(boolean iShow) {
        fShowDuplicateButton = iShow;
        layOutButtons();
    }

    public void setShowRemoveButton(boolean iShow) {
        fShowRemoveButton = iShow;
        layOutButtons();
    }

    public void setShowOrderingButtons(boolean iShow) {
        fShowOrderingButtons = iShow;
        layOutButtons();
    }

    public void setShowEditButton(boolean iShow) {
        fShowEditButton = iShow;
        layOutButtons();
    }

    public void setCustomAction(CustomTableAction iAction) {
        setCustomActions(new CustomTableAction[] {iAction});
    }

    public void setCustomActions(CustomTableAction[] iActions) {
        // List.of copies the array and throws NullPointerException for a null array or a null
        // entry. Custom buttons appear after Add and before Duplicate.
        fCustomActions = List.of(iActions);
        layOutButtons();
    }

    /** With true, a new element's row starts being edited in the auto edit column. */
    public void setStartAutoEdit(boolean iStartAutoEdit) {
        fStartAutoEdit = iStartAutoEdit;
    }

    /**
     * This is a view column index, as editCellAt uses.
     */
    public void setAutoEditColumn(int iColumn) {
        fAutoEditColumn = iColumn;
    }

    /** Asked before elements are removed. */
    public void setConfirmationHook(ConfirmationHook iHook) {
        fConfirmationHook = iHook;
    }

    private void layOutButtons() {
        // New buttons are made on each call, but they share the Action objects, so enabled states
        // and names carry over.
        fButtons.removeAll();
        if (fShowInsertButton && fInsertAction != null) {
            fButtons.add(new JButton(fInsertAction));
        }
        for (CustomTableAction lAction : fCustomActions) {
            fButtons.add(new JButton(lAction));
        }
        if (fShowDuplicateButton) {
            fButtons.add(new JButton(fDuplicateAction));
        }
        if (fShowRemoveButton) {
            fButtons.add(new JButton(fRemoveAction));
        }
        if (fShowOrderingButtons) {
            fButtons.add(new JButton(fUpAction));
            fButtons.add(new JButton(fDownAction));
        }
        if (fShowEditButton) {
            fButtons.add(new JButton(fEditAction));
        }
        updateEnabled();
        revalidate();
        repaint();
    }

    private void updateEnabled() {
        List<TinaDocumentElement> lSelected = fTable.getSelectedElements();
        // Remove needs at least one selected element, and every selected element must have an
        // editable parent.
        boolean lAllEditable = !lSelected.isEmpty() && lSelected.stream().allMatch(this::isRemovable);
        fRemoveAction.setEnabled(lAllEditable);
        fDuplicateAction.setEnabled(lSelected.size() == 1
                && TinaAdapterFactory.canAdapt(lSelected.get(0), Cloner.class) && isRemovable(lSelected.get(0)));
        // The index is taken among all of the parent's children, not the table's rows. A row first
        // in the table but at child index 3 can still move up, past a child the table does not
        // show.
        fUpAction.setEnabled(lSelected.size() == 1 && isRemovable(lSelected.get(0)) && indexOf(lSelected.get(0)) > 0);
        fDownAction.setEnabled(lSelected.size() == 1 && isRemovable(lSelected.get(0))
                && indexOf(lSelected.get(0)) < lSelected.get(0).getParent().getChildren().size() - 1);
        fEditAction.setEnabled(lSelected.size() == 1 && fContext != null);
        if (fInsertAction != null) {
            // Add is disabled only when the creation action has a container that is not editable.
            fInsertAction.setEnabled(fCreationAction.getContainer() == null || fCreationAction.getContainer().isEditable());
        }
    }

    private boolean isRemovable(TinaDocumentElement iElement) {
        // An element without a parent, or with a read-only parent, cannot be removed, duplicated
        // or moved.
        return iElement.getParent() != null && iElement.getParent().isEditable();
    }

    private static int indexOf(TinaDocumentElement iElement) {
        return iElement.getParent().getChildren().indexOf(iElement);
    }

    /** Selects the row of the element and, if set to, starts editing it. */
    private void select(TinaDocumentElement iElement) {
        fTable.clearSelection();
        fTable.addElementToSelection(iElement);
        int lRow = fTable.getSelectedRow();
        if (lRow >= 0) {
            fTable.scrollRectToVisible(fTable.getCellRect(lRow, 0, true));
            // The auto edit runs only when it is switched on and the column index is within the
            // table's columns.
            if (fStartAutoEdit && fAutoEditColumn >= 0 && fAutoEditColumn < fTable.getColumnCount()) {
                // editCellAt is deferred to a later event, so it runs after the current action has
                // returned.
                SwingUtilities.invokeLater(() -> fTable.editCellAt(lRow, fAutoEditColumn));
            }
        }
    }

    private void duplicateSelected() {
        // The action is enabled only with exactly one selected element, so get(0) has an element
        // to return.
        TinaDocumentElement lElement = fTable.getSelectedElements().get(0);
        @SuppressWarnings("unchecked")
        Cloner<TinaDocumentElement> lCloner = TinaAdapterFactory.adaptTo(lElement, Cloner.class);
        if (lCloner == null) {
            return;
        }
        TinaDocumentElement lParent = lElement.getParent();
        // The clone is made outside the undo bracket, so only its insertion is recorded.
        TinaDocumentElement lClone = lCloner.doClone(lElement);
        // The clone goes right after the original among the parent's children. An original at
        // index 2 puts its clone at index 3.
        int lIndex = indexOf(lElement) + 1;
        TinaUndoManager.getInstance().beginUpdate("Duplicate");
        try {
            ChildrenEdit.insert(lParent, lIndex, lClone);
        } finally {
            // endUpdate sits in finally, so the bracket closes even if the insertion throws.
            TinaUndoManager.getInstance().endUpdate();
        }
        select(lClone);
    }

    private void removeSelected() {
        List<TinaDocumentElement> lSelected = new ArrayList<>(fTable.getSelectedElements());
        // A veto from the confirmation hook leaves everything unchanged.
        if (lSelected.isEmpty() || (fConfirmationHook != null && !fConfirmationHook.canRemove(lSelected))) {
            return;
        }
        if (fTable.isEditing()) {
            // Editing is cancelled rather than stopped, so an uncommitted edit is dropped instead
            // of being written into an element that is about to be removed.
            fTable.getCellEditor().cancelCellEditing();
        }
        TinaUndoManager.getInstance().beginUpdate("Remove");
        try {
            for (TinaDocumentElement lElement : lSelected) {
                // Each removal is its own ChildrenEdit inside the one "Remove" update, and each
                // looks up its index when it runs, after the earlier removals.
                ChildrenEdit.remove(lElement.getParent(), lElement);
            }
        } finally {
            TinaUndoManager.getInstance().endUpdate();
        }
    }

    private void moveSelected(int iBy) {
        TinaDocumentElement lElement = fTable.getSelectedElements().get(0);
        TinaDocumentElement lParent = lElement.getParent();
        int lIndex = indexOf(lElement);
        TinaUndoManager.getInstance().beginUpdate("Move");
        try {
            // A move is a removal followed by an insertion at the old index plus iBy, in one
            // update. With [a, b, c], moving b down removes it to give [a, c], then inserts it at
            // 2 to give [a, c, b]. Moving b up inserts it at 0 to give [b, a, c].
            ChildrenEdit.remove(lParent, lElement);
            ChildrenEdit.insert(lParent, lIndex + iBy, lElement);
        } finally {
            TinaUndoManager.getInstance().endUpdate();
        }
        // Re-selecting the moved element keeps it selected so Up or Down can be pressed again.
        select(lElement);
    }

    /** Adding or removing a child at an index, undoably; the document is marked changed. */
    private static final class ChildrenEdit extends AbstractTinaUndoableEdit {

        private final TinaDocumentElement fParent;
        private final int fIndex;
        private final TinaDocumentElement fChild;
        private final boolean fInsert;

        private ChildrenEdit(TinaDocumentElement iParent, int iIndex, TinaDocumentElement iChild, boolean iInsert) {
            super(iParent.getTinaDocument());
            fParent = iParent;
            fIndex = iIndex;
            fChild = iChild;
            fInsert = iInsert;
        }

        static void insert(TinaDocumentElement iParent, int iIndex, TinaDocumentElement iChild) {
            new ChildrenEdit(iParent, iIndex, iChild, true).apply(true);
        }

        static void remove(TinaDocumentElement iParent, TinaDocumentElement iChild) {
            // The index is recorded before the removal, so undo puts the child back where it was.
            new ChildrenEdit(iParent, iParent.getChildren().indexOf(iChild), iChild, false).apply(true);
        }

        private void apply(boolean iRecord) {
            doChange(fInsert);
            if (iRecord) {
                TinaUndoManager.getInstance().addEdit(this);
            }
        }

        private void doChange(boolean iInsert) {
            if (iInsert) {
                // Math.min caps the index at the child count, so an index past the end appends.
                fParent.add(Math.min(fIndex, fParent.getChildren().size()), fChild);
            } else {
                fParent.remove(fChild);
            }
            // A parent without a document is changed without marking anything.
            if (fParent.getTinaDocument() != null) {
                fParent.getTinaDocument().setChanged(true);
            }
        }

        @Override
        public void undo() throws CannotUndoException {
            // super.undo runs before the change, so if it throws, the children stay as they are.
            super.undo();
            // An insert edit undoes by removing the child, and a remove edit undoes by reinserting
            // it at fIndex.
            doChange(!fInsert);
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            doChange(fInsert);
        }

        @Override
        public String getPresentationName() {
            // The name uses the child's toString.
            return (fInsert ? "Add " : "Remove ") + fChild;
        }
    }
}
