package edu.belsavel.mptui.view;

import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.mptui.model.CandidateSets;
import edu.belsavel.tina.adapter.TinaAdapterFactory;
import edu.belsavel.tina.form.FormCellEditorProvider;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.tina.form.TinaFormCellEditorsInfo;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.table.CosiConstrainedSelectionEditor;
import edu.belsavel.tina.table.CosiFieldEditorFromSelection;

import java.awt.Component;

import javax.swing.JList;

/**
 * Form for editing the individual candidate target lists in a Configuration.
 */
public class CandidateSetsFormBuilder extends TinaFormBuilder<CandidateSets> {

    /**
     * Register an Adapter to configure the cell editors in the form.
     */
    static {
        // Registered once when the class loads, so CandidateSetsEditorsInfo supplies this form's
        // cell editors.
        TinaAdapterFactory.registerTinaAdapter(CandidateSetsEditorsInfo.class,
                                               CandidateSetsFormBuilder.class,
                                               FormCellEditorProvider.class);
    }

    /**
     * Provide the conditions under which the form must be recreated; these are the superclass's conditions.
     * @return True if the form must be recreated
     */
    @Override
    protected boolean shouldRebuildForm() {
        if (getFormModel() != null) {
            getFormModel().isMosFsMode();
        }

        return super.shouldRebuildForm();
    }

    /**
     * Add the editors to the form.
     */
    @Override
    protected void appendEditors() {
        appendFieldRow("MSA Catalogs", -1000);

        appendFieldRow("Primary Candidate List", -1000);
        appendFieldRow("Filler Candidate List", -1000);

        // We only add the slit source list when we are in MOS+FS mode.
        if (getFormModel().isMosFsMode()){
            appendFieldRow("Slit Source Candidate List", -1000);
        }
    }

    /**
     * Indents two spaces per nesting level; e.g. level 2 gives four spaces before the name.
     */
    public static String indentCandidateSet(Object iCandidateSet) {

        // Get the nesting level in the tree and construct a string of spaces.
        int lNumSpaces = 2 * candidateSetNestingLevel(iCandidateSet);
        String lName = iCandidateSet.toString();

        // A width of 0 would produce "%0s", which Formatter reads as a zero flag with no width and
        // rejects.
        if (lNumSpaces == 0) { return lName; }

        // Create the indent String by padding an empty string to the required width.
        String lIndent = String.format("%" + lNumSpaces + "s", "");

        return lIndent + lName;
    }

    /**
     * Starting from this node, count the length of the path up to its top-level catalog.
     */
    public static int candidateSetNestingLevel(Object iCandidateSet) {
        return candidateSetNestingLevel(iCandidateSet, 0);
    }

    /**
     * Walks up the parents one level at a time until it reaches a top-level catalog. If the chain
     * reaches anything that is not both a SourceCatalog and a TinaDocumentElement, the result is
     * 0, not the count so far.
     */
    private static int candidateSetNestingLevel(Object iCandidateSet, int iLevelCount) {
        if (iCandidateSet instanceof SourceCatalog && iCandidateSet instanceof TinaDocumentElement) {
            if (((SourceCatalog)iCandidateSet).isTopLevelCatalog()) {
                return iLevelCount;
            }
            TinaDocumentElement lParent = ((TinaDocumentElement)iCandidateSet).getParent();
            return candidateSetNestingLevel(lParent, iLevelCount + 1);
        }

        return 0;
    }

    /**
     * Provide the cell editors for the CandidateSets form.
     */
    public static class CandidateSetsEditorsInfo extends TinaFormCellEditorsInfo<CandidateSetsFormBuilder> {

        /**
         * One indenting renderer is shared by both candidate list fields; only these two fields
         * get it.
         */
        public CandidateSetsEditorsInfo() {
            // Create a custom renderer that inserts spaces.
            CosiFieldEditorFromSelection.DefaultListEntryRenderer<Object> lRenderer = new CosiFieldEditorFromSelection.DefaultListEntryRenderer<Object>("BROKEN LINK TO: ", CosiConstrainedSelectionEditor.DEFAULT_CALCULATOR) {

                @Override
                public Component getValueRenderer(JList list, Object valueToRender, int index, boolean isSelected, boolean cellHasFocus) {
                    return renderStringAsComponent(list, indentCandidateSet(valueToRender), index, isSelected, cellHasFocus);
                }

            };

            setEditorForField(CosiConstrainedSelection.class, "Primary Candidate List",
                iField -> new CosiConstrainedSelectionEditor((CosiConstrainedSelection) iField, lRenderer));

            setEditorForField(CosiConstrainedSelection.class, "Filler Candidate List",
                              iField -> new CosiConstrainedSelectionEditor((CosiConstrainedSelection) iField, lRenderer));

        }

    }
}
