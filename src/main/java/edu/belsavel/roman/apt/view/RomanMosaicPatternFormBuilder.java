/*
 * Builds a mosaic pattern's form as one row per field, in a fixed order, followed by a tile editor
 * panel bound to the same pattern.
 */
package edu.belsavel.roman.apt.view;

import edu.belsavel.roman.apt.model.RomanMosaicPattern;
import edu.belsavel.tina.form.TinaFormBuilder;

/**
 * The form of a mosaic pattern: its size, overlaps and left-out tiles.
 */
public class RomanMosaicPatternFormBuilder extends TinaFormBuilder<RomanMosaicPattern> {

    @Override
    protected void appendEditors() {
        // Rows appear top to bottom in the order of these calls.
        appendFieldRow(RomanMosaicPattern.NUMBER, -1000);
        appendFieldRow(RomanMosaicPattern.ROWS, -1000);
        appendFieldRow(RomanMosaicPattern.COLUMNS, -1000);
        appendFieldRow(RomanMosaicPattern.ROW_OVERLAP, -1000);
        appendFieldRow(RomanMosaicPattern.COLUMN_OVERLAP, -1000);
        appendFieldRow(RomanMosaicPattern.EXCLUDED_TILES, -1000);
        // tiling panel (M)
        append(new edu.belsavel.apt.mosaic.editor.MosaicPatternTileEditorPanel(getFormModel()), -1000);
        // Ends the row holding the tile panel.
        nextLine();
    }
}
