/*
 * Exercises TinaContext with a TestDocument, whose constructor already adds one Folder. The first
 * test records each pair of removed and added sets passed to an all-elements listener. Adding the
 * document reports it with its folder, and items added or removed later are reported too. A
 * removed item leaves the selection, the lead and the id lookup. The second test checks the
 * selection rules: anchor ranges, handing the lead on, and clearing by type.
 */
package edu.belsavel.tina.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.tina.model.TestDocument;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class TinaContextTest {

    /**
     * Adds straight to the folder, not through the context, so any report the context sends comes
     * from the document tree itself.
     */
    private static TestDocument.Item addItem(TinaDocumentElement iFolder) {
        TestDocument.Item lItem = new TestDocument.Item();
        iFolder.add(lItem);
        return lItem;
    }

    @Test
    void elementsJoiningAndLeavingADocumentAreReportedAndLeaveTheSelection() {
        TinaContext lContext = new TinaContext();
        TestDocument lDocument = new TestDocument();
        TinaDocumentElement lFolder = lDocument.getChildren(TestDocument.Folder.class).get(0);
        List<Set<TinaDocumentElement>> lRemoved = new ArrayList<>();
        List<Set<TinaDocumentElement>> lAdded = new ArrayList<>();
        // Each listener call appends to both lists, so index n in either list is the n-th call,
        // counting from zero.
        lContext.addAllElementsListener((iRemoved, iAdded) -> {
            lRemoved.add(iRemoved);
            lAdded.add(iAdded);
        });

        lContext.addDocument(lDocument);
        assertEquals(Set.of(lDocument, lFolder), lAdded.get(0));

        TestDocument.Item lItem = addItem(lFolder);
        assertEquals(Set.of(lItem), lAdded.get(1));
        lContext.setSelections(new TinaDocumentElement[]{lItem});
        assertSame(lDocument, lContext.getCurrentDocument());

        lFolder.remove(lItem);
        // Index 2 is the third call: the first was addDocument, the second the item's addition,
        // and the third is this removal.
        assertEquals(Set.of(lItem), lRemoved.get(2));
        assertTrue(lContext.getCurrentDocumentElements().isEmpty());
        assertNull(lContext.getLeadDocumentElement());
        assertNull(lContext.getDocumentElementForId(lItem.getObjectId()));
    }

    @Test
    void selectionRulesKeepTheLeadAndTheAnchorRange() {
        TinaContext lContext = new TinaContext();
        TestDocument lDocument = new TestDocument();
        TinaDocumentElement lFolder = lDocument.getChildren(TestDocument.Folder.class).get(0);
        TestDocument.Item lFirst = addItem(lFolder);
        TestDocument.Item lSecond = addItem(lFolder);
        TestDocument.Item lThird = addItem(lFolder);
        lContext.addDocument(lDocument);

        // A shift-click selects the items between the anchor and the clicked one, not the folder.
        lContext.setSelections(new TinaDocumentElement[]{lFirst});
        lContext.addSelectionsFromAnchor(lThird);
        assertEquals(List.of(lFirst, lSecond, lThird), lContext.getCurrentDocumentElements());
        assertSame(lThird, lContext.getLeadDocumentElement());

        // Deselecting the lead passes the lead to another selected element.
        lContext.toggleSelection(lThird);
        // After the toggle only lFirst is still selected, so it is the only element that can take
        // the lead.
        assertSame(lFirst, lContext.getLeadDocumentElement());

        lContext.addSelections(new TinaDocumentElement[]{lFolder});
        // Of the two items still selected, only lFirst remains after the range toggle; clearing
        // items leaves just the folder, which must then hold the lead.
        lContext.clearSelectionsOfType(TestDocument.Item.class);
        assertEquals(List.of(lFolder), lContext.getCurrentDocumentElements());
        assertSame(lFolder, lContext.getLeadDocumentElement());
    }
}
