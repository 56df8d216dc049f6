/*
 * Builds the form of the mosaic pattern folder as a table of patterns, one column per pattern
 * field, editable in place. Rows are added through the folder's first creation action and can be
 * removed or opened for editing. The nested editors info swaps in a one-decimal editor for the two
 * overlap columns.
 */
package edu.belsavel.roman.apt.view;

import edu.belsavel.apt.view.DocumentModelFormCellEditorsInfo;
import edu.belsavel.roman.apt.model.RomanMosaicPattern;
import edu.belsavel.roman.apt.model.RomanMosaicPatternFolder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.tina.form.table.DocumentElementColumnModel;
import edu.belsavel.tina.form.table.DocumentElementJTable;
import edu.belsavel.tina.form.table.DocumentElementRowModel;
import edu.belsavel.tina.form.table.DocumentElementTableControls;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.table.DefaultTinaCosiFieldEditor;

import java.text.DecimalFormat;

/**
 * The form of the mosaic patterns folder: a table of the patterns, edited in place.
 */
public class RomanMosaicPatternFolderFormBuilder extends TinaFormBuilder<RomanMosaicPatternFolder> {

    @Override
    protected void appendEditors() {
        DocumentElementColumnModel lCols = DocumentElementColumnModel.makeDefaultDocumentElementColumnModel();
        // Column order here is the order shown in the table; the names must match the pattern's
        // field names to resolve.
        lCols.addColumns(new String[] {RomanMosaicPattern.NUMBER, RomanMosaicPattern.ROWS, RomanMosaicPattern.COLUMNS,
            RomanMosaicPattern.ROW_OVERLAP, RomanMosaicPattern.COLUMN_OVERLAP, RomanMosaicPattern.EXCLUDED_TILES});
        DocumentElementRowModel<RomanMosaicPattern> lRows = new DocumentElementRowModel<>(getFormModel(),
                RomanMosaicPattern.class, lCols);
        // Allows cells to be edited directly in the table instead of only through each pattern's
        // own form.
        lRows.setTableAllowsEditing(true);
        DocumentElementTableControls lControls = new DocumentElementTableControls(new DocumentElementJTable(lRows),
                getFormModel().getCreationActions().getFirst(), FormFactory.getContext());
        lControls.setShowRemoveButton(true);
        lControls.setShowEditButton(true);
        lControls.setTablePreferredSize(600, 160);
        append(lControls, -1000);
        nextLine();
    }

    /** The overlaps are shown with one decimal. */
    public static class RomanMosaicPatternEditorsInfo extends DocumentModelFormCellEditorsInfo<RomanMosaicPatternFolderFormBuilder> {

        public RomanMosaicPatternEditorsInfo() {
            // One DecimalFormat is shared by both overlap editors. The pattern "0.0" always shows
            // one decimal: 5 shows as "5.0", 12.34 as "12.3".
            final var lPercentFormat = new DecimalFormat("0.0");
            setEditorForField(CosiConstrainedDouble.class, RomanMosaicPattern.ROW_OVERLAP,
                    f -> new DefaultTinaCosiFieldEditor(lPercentFormat, "0.0"));
            // The column overlap gets the same kind of editor as the row overlap, keyed by its own
            // field name.
            setEditorForField(CosiConstrainedDouble.class, RomanMosaicPattern.COLUMN_OVERLAP,
                    f -> new DefaultTinaCosiFieldEditor(lPercentFormat, "0.0"));
        }
    }
}
