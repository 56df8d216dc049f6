package edu.belsavel.utilities.swing;

import javax.swing.tree.TreeModel;

/**
 * A tree whose nodes have column values, shown by {@link JTreeTable}. The column whose class is
 * TreeTableModel is the tree column.
 */
public interface TreeTableModel extends TreeModel {

    int getColumnCount();

    String getColumnName(int iColumn);

    Class<?> getColumnClass(int iColumn);

    Object getValueAt(Object iNode, int iColumn);
}
