package edu.belsavel.tina.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.tina.undo.TinaUndoManager;
import edu.belsavel.utilities.diagnostics.Severity;
import edu.belsavel.utilities.io.FileUtils;
import edu.belsavel.utilities.io.JarUtils;
import edu.belsavel.utilities.io.NamedInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TinaDocumentTest {

    @TempDir
    File fDir;

    /**
     * A document saved to a proposal JAR loads back with the same fields and children, the fixed
     * folder is not doubled, and an entry a tool put in the JAR survives the save.
     */
    @Test
    void savedDocumentLoadsBackEqual() throws Exception {
        TestDocument lDocument = new TestDocument();
        lDocument.fTitle.setValueFromString("Stars");
        lDocument.fCount.setValueFromString("3");
        TestDocument.Item lItem = (TestDocument.Item) lDocument.getFolder().getCreationActions().get(0).createElement();
        lItem.fName.set("first");
        lDocument.getFolder().getCreationActions().get(0).createElement();
        assertTrue(lDocument.isChanged());

        File lFile = new File(fDir, "test.apt");
        FileUtils.addInputStreams(lFile, new NamedInputStream[] {
            new NamedInputStream("OP-cache/v1.xml", new ByteArrayInputStream("<cache/>".getBytes(StandardCharsets.UTF_8)))
        }, false);
        lDocument.save(lFile);
        assertFalse(lDocument.isChanged());

        TestDocument lLoaded = (TestDocument) TinaDocument.load(lFile);
        assertEquals("Stars", lLoaded.fTitle.get());
        assertEquals(3, lLoaded.fCount.get());
        assertEquals(6, lLoaded.fDoubled.get());
        assertEquals(1, lLoaded.getChildren(TestDocument.Folder.class).size());
        List<TestDocument.Item> lItems = lLoaded.getFolder().getChildren(TestDocument.Item.class);
        assertEquals(2, lItems.size());
        assertEquals("first", lItems.get(0).fName.get());
        assertFalse(lItems.get(1).fName.isSpecified());
        assertEquals(lLoaded, lItems.get(0).getTinaDocument());
        assertFalse(lLoaded.isChanged());
        assertEquals(lFile, lLoaded.getFile());
        assertNotNull(JarUtils.getInputStream(lFile, "OP-cache/v1.xml"));
    }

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
