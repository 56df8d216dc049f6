/*
 * Computes a preferred width for each column of one table. It renders the header and then each
 * measured row through the table's own renderers, so fonts and formatting count. The widest
 * rendered component, plus a fixed margin, becomes the column's preferred width. Nothing changes
 * until adjustColumns is called, and each call measures afresh.
 */
package edu.belsavel.utilities;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sizes the columns of a table to fit their header and contents.
 */
public class TableColumnAdjuster {

    /**
     * Extra pixels added once per column, after the widest cell is found.
     */
    private static final int SPACING = 6;

    private final JTable fTable;
    /**
     * The default means every row is measured. A zero or negative value measures headers only.
     */
    private int fRowsToConsider = Integer.MAX_VALUE;

    public TableColumnAdjuster(JTable iTable) {
        fTable = iTable;
    }

    /** Only the first iRows rows are measured (all by default). */
    public void setRowsToConsider(int iRows) {
        fRowsToConsider = iRows;
    }

    /** Sets each column's preferred width to the widest of its header and measured cells. */
    public void adjustColumns() {
        for (int lColumn = 0; lColumn < fTable.getColumnCount(); lColumn++) {
            TableColumn lTableColumn = fTable.getColumnModel().getColumn(lColumn);
            int lWidth = headerWidth(lTableColumn, lColumn);
            int lRows = Math.min(fTable.getRowCount(), fRowsToConsider);
            for (int lRow = 0; lRow < lRows; lRow++) {
                TableCellRenderer lRenderer = fTable.getCellRenderer(lRow, lColumn);
                Component lCell = fTable.prepareRenderer(lRenderer, lRow, lColumn);
                // The intercell spacing is added to cells but not to the header. With a header of
                // 40, a widest cell of 55 and a spacing of 1, the width is 56, and 62 once SPACING
                // is added.
                lWidth = Math.max(lWidth, lCell.getPreferredSize().width + fTable.getIntercellSpacing().width);
            }
            lTableColumn.setPreferredWidth(lWidth + SPACING);
        }
    }

    private int headerWidth(TableColumn iColumn, int iIndex) {
        TableCellRenderer lRenderer = iColumn.getHeaderRenderer();
        // A column with no renderer of its own uses the table header's default renderer. With
        // neither, the header counts as 0 wide.
        if (lRenderer == null && fTable.getTableHeader() != null) {
            lRenderer = fTable.getTableHeader().getDefaultRenderer();
        }
        if (lRenderer == null) {
            return 0;
        }
        // Row -1 marks the header to the renderer.
        Component lHeader = lRenderer.getTableCellRendererComponent(fTable, iColumn.getHeaderValue(), false, false, -1, iIndex);
        return lHeader.getPreferredSize().width;
    }
}
