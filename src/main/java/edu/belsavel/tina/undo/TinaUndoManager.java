package edu.belsavel.tina.undo;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * The program's undo history. Edits added between {@link #beginUpdate(String)} and the matching
 * {@link #endUpdate()} on one thread (updates nest) form one undo step. Edits added while an edit
 * is being undone or redone are dropped, since they are the effects of that edit.
 */
public final class TinaUndoManager extends UndoManager {

    private static final TinaUndoManager sInstance = new TinaUndoManager();

    private final ThreadLocal<Deque<NamedCompoundEdit>> fUpdates = ThreadLocal.withInitial(ArrayDeque::new);
    private volatile Thread fReplaying;

    private TinaUndoManager() {
        setLimit(1000);
    }

    public static TinaUndoManager getInstance() {
        return sInstance;
    }

    /** Starts an undo step named iName; edits until the matching endUpdate belong to it. */
    public void beginUpdate(String iName) {
        fUpdates.get().push(new NamedCompoundEdit(iName));
    }

    /** Ends the innermost step begun on this thread; the outermost one is added if it holds edits. */
    public void endUpdate() {
        Deque<NamedCompoundEdit> lUpdates = fUpdates.get();
        NamedCompoundEdit lUpdate = lUpdates.pop();
        lUpdate.end();
        if (lUpdate.hasEdits()) {
            addEdit(lUpdate);
        }
    }

    @Override
    public boolean addEdit(UndoableEdit iEdit) {
        if (fReplaying == Thread.currentThread()) {
            return false;
        }
        Deque<NamedCompoundEdit> lUpdates = fUpdates.get();
        if (!lUpdates.isEmpty()) {
            return lUpdates.peek().addEdit(iEdit);
        }
        synchronized (this) {
            return super.addEdit(iEdit);
        }
    }

    @Override
    public synchronized void undo() throws CannotUndoException {
        fReplaying = Thread.currentThread();
        try {
            super.undo();
        } finally {
            fReplaying = null;
        }
    }

    @Override
    public synchronized void redo() throws CannotRedoException {
        fReplaying = Thread.currentThread();
        try {
            super.redo();
        } finally {
            fReplaying = null;
        }
    }

    private static final class NamedCompoundEdit extends CompoundEdit {

        private final String fName;

        NamedCompoundEdit(String iName) {
            fName = iName;
        }

        boolean hasEdits() {
            return !edits.isEmpty();
        }

        @Override
        public String getPresentationName() {
            return fName;
        }
    }
}
