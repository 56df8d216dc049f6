/*
 * A read-only Swing table model that lists, for each NICMOS camera aperture and camera focus, the
 * SIAF aperture name used at that focus. The rows are a fixed constant array, so the table's size
 * and contents never change.
 */
package edu.belsavel.fov.model.apertures;

import javax.swing.table.AbstractTableModel;

/**
 * The NICMOS camera apertures at each camera focus: columns aperture, focus (the CAMERA-FOCUS
 * optional parameter) and the SIAF name of the aperture at that focus.
 */
public class NicFocusTable extends AbstractTableModel {

    private static final String[] COLUMNS = {"Aperture", "Focus", "SIAF Name"};

    /**
     * There are 21 rows: seven focus values, three apertures each. Where an aperture sits at its
     * own focus (NIC1 at 1, NIC2 at 2, NIC3 at 3), the SIAF name is just the aperture name. For
     * example, row 4 is NIC2 at focus 1-2, giving NIC2P12.
     */
    private static final String[][] ROWS = {
        {"NIC1", "1", "NIC1"}, {"NIC2", "1", "NIC2P1"}, {"NIC3", "1", "NIC3P1"},
        {"NIC1", "1-2", "NIC1P12"}, {"NIC2", "1-2", "NIC2P12"}, {"NIC3", "1-2", "NIC3P12"},
        {"NIC1", "2", "NIC1P2"}, {"NIC2", "2", "NIC2"}, {"NIC3", "2", "NIC3P2"},
        {"NIC1", "3", "NIC1P3"}, {"NIC2", "3", "NIC2P3"}, {"NIC3", "3", "NIC3"},
        {"NIC1", "DEFOCUS1", "NIC1FP1D"}, {"NIC2", "DEFOCUS1", "NIC2FP1D"}, {"NIC3", "DEFOCUS1", "NIC3FP1D"},
        {"NIC1", "DEFOCUS2", "NIC1FP2D"}, {"NIC2", "DEFOCUS2", "NIC2FP2D"}, {"NIC3", "DEFOCUS2", "NIC3FP2D"},
        {"NIC1", "DEFOCUS3", "NIC1FP3D"}, {"NIC2", "DEFOCUS3", "NIC2FP3D"}, {"NIC3", "DEFOCUS3", "NIC3FP3D"},
    };

    @Override
    public int getRowCount() {
        return ROWS.length;
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int iColumn) {
        return COLUMNS[iColumn];
    }

    @Override
    public Object getValueAt(int iRow, int iColumn) {
        // Indexes the constant arrays directly, so a row outside 0 to 20 or a column outside 0 to
        // 2 throws ArrayIndexOutOfBoundsException.
        return ROWS[iRow][iColumn];
    }
}
