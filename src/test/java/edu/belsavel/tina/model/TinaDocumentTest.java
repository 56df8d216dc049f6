package edu.belsavel.tina.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.tina.undo.TinaUndoManager;
import edu.belsavel.utilities.diagnostics.Severity;

import org.junit.jupiter.api.Test;

class TinaDocumentTest {

    /**
     * An empty required field holds an ERROR until it gets a value; an out-of-range or unreadable
     * value holds one until a good value replaces it.
     */
    @Test
    void fieldDiagnosticsFollowTheValue() {
        TestDocument lDocument = new TestDocument();
        assertEquals(Severity.ERROR, lDocument.fTitle.getMaximumDiagnosticSeverity());
        assertTrue(lDocument.hasErrors());
        lDocument.fTitle.setValueFromString("Stars");
        assertTrue(lDocument.fTitle.getDiagnostics().isEmpty());
        assertFalse(lDocument.hasErrors());

        lDocument.fCount.setValueFromString("11");
        assertTrue(lDocument.fCount.hasErrors());
        lDocument.fCount.setValueFromString("ten");
        assertEquals(11, lDocument.fCount.get());
        assertEquals(2, lDocument.fCount.getDiagnostics().size());
        lDocument.fCount.setValueFromString("4");
        assertTrue(lDocument.fCount.getDiagnostics().isEmpty());
    }

    /** Unreadable text, then the value the field already holds: the field has no error left. */
    @Test
    void retypingTheHeldValueClearsTheUnreadableTextError() {
        TestDocument lDocument = new TestDocument();
        lDocument.fTitle.setValueFromString("Stars");
        lDocument.fCount.setValueFromString("4");
        lDocument.fCount.setValueFromString("ten");
        assertTrue(lDocument.hasErrors());
        lDocument.fCount.setValueFromString("4");
        assertTrue(lDocument.fCount.getDiagnostics().isEmpty());
        assertFalse(lDocument.hasErrors());
    }

    /**
     * Undo of a field edit restores the old value together with what a constraint derived from
     * it, as one step; redo repeats it. Undo of a creation removes the element.
     */
    @Test
    void undoRevertsAFieldEditAndACreation() {
        TinaUndoManager lUndo = TinaUndoManager.getInstance();
        lUndo.discardAllEdits();
        TestDocument lDocument = new TestDocument();
        lDocument.fCount.set(2);
        lDocument.fCount.set(5);
        assertEquals(10, lDocument.fDoubled.get());

        lUndo.undo();
        assertEquals(2, lDocument.fCount.get());
        assertEquals(4, lDocument.fDoubled.get());
        lUndo.redo();
        assertEquals(5, lDocument.fCount.get());
        assertEquals(10, lDocument.fDoubled.get());

        TestDocument.Item lItem = (TestDocument.Item) lDocument.getFolder().getCreationActions().get(0).createElement();
        assertTrue(lItem.isActive());
        lUndo.undo();
        assertTrue(lDocument.getFolder().getChildren().isEmpty());
        assertFalse(lItem.isActive());
        lUndo.undo();
        assertEquals(2, lDocument.fCount.get());
    }
}
