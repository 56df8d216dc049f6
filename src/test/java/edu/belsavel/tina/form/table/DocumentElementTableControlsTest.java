/*
 * Builds a table of a Parent's FormTestElement children with a row-number column and a Name
 * column. DocumentElementTableControls wraps it, using the parent's creation action, and the test
 * presses the buttons by their text. Two "New Row" clicks add two rows and select the newer one.
 * "Up" moves that row to the front and renumbers it, and "Remove" removes it only while the
 * confirmation hook returns true.
 */
package edu.belsavel.tina.form.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import edu.belsavel.tina.form.FormTestElement;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

class DocumentElementTableControlsTest {

    /**
     * Searches the container tree depth-first for a button with exactly this text and clicks it.
     */
    private static void click(Container iRoot, String iText) {
        for (Component lChild : iRoot.getComponents()) {
            if (lChild instanceof AbstractButton lButton && iText.equals(lButton.getText())) {
                lButton.doClick();
                return;
            }
            if (lChild instanceof Container lContainer) {
                click(lContainer, iText);
            }
        }
    }

    @Test
    void buttonsAddReorderAndRemoveRowsAsTheHookAllows() {
        FormTestElement.Parent lParent = new FormTestElement.Parent();
        DocumentElementRowModel<FormTestElement> lRows = new DocumentElementRowModel<>(lParent, FormTestElement.class,
                DocumentElementColumnModel.makeDocumentElementColumnModel(
                        new DocumentElementColumnModel.SpecialColumn[] {DocumentElementColumnModel.SpecialColumn.ROW_NUMBER},
                        new String[] {"Name"}));
        DocumentElementJTable lTable = new DocumentElementJTable(lRows);
        DocumentElementTableControls lControls = new DocumentElementTableControls(lTable, lParent.fNewChild, null);
        lControls.setShowRemoveButton(true);
        lControls.setShowOrderingButtons(true);
        // A one-element array lets the hook lambda see later changes made by the test, which a
        // plain local variable cannot allow.
        boolean[] lAllow = {false};
        lControls.setConfirmationHook(iElements -> lAllow[0]);

        click(lControls, "New Row");
        click(lControls, "New Row");
        assertEquals(2, lTable.getRowCount());
        FormTestElement lSecond = lParent.getChildren(FormTestElement.class).get(1);
        assertEquals(List.of(lSecond), lTable.getSelectedElements());

        click(lControls, "Up");
        assertSame(lSecond, lParent.getChildren(FormTestElement.class).get(0));
        // Row numbers start at 1, so the moved row shows 1 in column 0.
        assertEquals(1, lTable.getValueAt(0, 0));

        click(lControls, "Remove");
        // The hook returned false, so both children are still there.
        assertEquals(2, lParent.getChildren(FormTestElement.class).size());
        lAllow[0] = true;
        click(lControls, "Remove");
        assertEquals(1, lTable.getRowCount());
        assertEquals(List.of(), lParent.getChildren(FormTestElement.class).stream().filter(e -> e == lSecond).toList());
    }
}
