package edu.belsavel.tina.undo;

import edu.belsavel.tina.model.TinaDocument;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An edit of a document: undoing or redoing it marks the document changed. Subclasses call
 * super.undo() / super.redo() and then revert or repeat the change.
 */
public abstract class AbstractTinaUndoableEdit extends AbstractUndoableEdit {

    private final TinaDocument fDocument;

    /** iDocument may be null for an edit of something in no document. */
    protected AbstractTinaUndoableEdit(TinaDocument iDocument) {
        fDocument = iDocument;
    }

    public TinaDocument getDocument() {
        return fDocument;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        markChanged();
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        markChanged();
    }

    private void markChanged() {
        if (fDocument != null) {
            fDocument.setChanged(true);
        }
    }
}
