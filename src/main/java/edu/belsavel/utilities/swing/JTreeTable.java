/*
 * Shows a tree table model as a table whose rows are the visible rows of a JTree, which also
 * paints the tree column one row at a time. RowsModel reads its row count and values from that
 * tree, so any change in expansion or root visibility must be followed by fireTableDataChanged for
 * the table to see the new rows. Mouse presses in the tree column are mapped back onto the tree to
 * expand, collapse or toggle a check box node.
 */
package edu.belsavel.utilities.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A table whose tree column (the column of class {@link TreeTableModel}) shows the nodes of a
 * {@link TreeTableModel} as a tree; each row is one visible node. A click left of a node expands
 * or collapses it; a click on the box of a changeable {@link CheckBoxTreeNode} toggles it.
 */
public class JTreeTable extends JTable {

    private static final long serialVersionUID = 1L;

    private final TreeTableModel fTreeTableModel;
    private final TreeRenderer fTree;
    private final RowsModel fRowsModel;

    public JTreeTable(TreeTableModel iModel) {
        fTreeTableModel = iModel;
        fTree = new TreeRenderer(iModel);
        fRowsModel = new RowsModel();
        setModel(fRowsModel);
        setDefaultRenderer(TreeTableModel.class, fTree);
        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
        // Rows are at least as tall as a check box so the box fits in each row.
        setRowHeight(Math.max(getRowHeight(), new JCheckBox().getPreferredSize().height));
        // The tree must use the same row height as the table, since its painting is shifted by row
        // index times this height.
        fTree.setRowHeight(getRowHeight());
        fTree.addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeExpanded(TreeExpansionEvent iEvent) {
                // Expanding adds rows and collapsing removes them, so the table is told to reread
                // its rows.
                fRowsModel.fireTableDataChanged();
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent iEvent) {
                fRowsModel.fireTableDataChanged();
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent iEvent) {
                treeColumnClicked(iEvent);
            }
        });
    }

    public void setRootVisible(boolean iVisible) {
        fTree.setRootVisible(iVisible);
        fRowsModel.fireTableDataChanged();
    }

    public void setShowsRootHandles(boolean iShows) {
        fTree.setShowsRootHandles(iShows);
    }

    /** Expands the nodes down to iLevels below the root. */
    public void expandNodes(int iLevels) {
        // Counts the root as the first level: 1 expands the root only, 2 the root and its
        // children.
        expand(new TreePath(fTreeTableModel.getRoot()), iLevels);
        fRowsModel.fireTableDataChanged();
    }

    private void expand(TreePath iPath, int iLevels) {
        if (iLevels <= 0) {
            return;
        }
        fTree.expandPath(iPath);
        Object lNode = iPath.getLastPathComponent();
        for (int i = 0; i < fTreeTableModel.getChildCount(lNode); i++) {
            // Every child is visited, leaf or not; expanding a leaf path has no effect in JTree.
            expand(iPath.pathByAddingChild(fTreeTableModel.getChild(lNode, i)), iLevels - 1);
        }
    }

    private void treeColumnClicked(MouseEvent iEvent) {
        int lRow = rowAtPoint(iEvent.getPoint());
        int lColumn = columnAtPoint(iEvent.getPoint());
        // Only presses in the tree column act; presses outside any cell give -1 and are ignored.
        if (lRow < 0 || lColumn < 0 || getColumnClass(lColumn) != TreeTableModel.class) {
            return;
        }
        TreePath lPath = fTree.getPathForRow(lRow);
        Rectangle lNodeBounds = fTree.getPathBounds(lPath);
        // Converted to the cell's own x so it can be compared with the node bounds the tree
        // reports.
        int lX = iEvent.getX() - getCellRect(lRow, lColumn, true).x;
        if (lNodeBounds == null) {
            return;
        }
        // A press left of the node's bounds, where the handle is drawn, switches the node between
        // expanded and collapsed; the expansion listener then updates the rows.
        if (lX < lNodeBounds.x) {
            if (fTree.isExpanded(lPath)) {
                fTree.collapsePath(lPath);
            } else {
                fTree.expandPath(lPath);
            }
        } else if (lPath.getLastPathComponent() instanceof CheckBoxTreeNode
                && lX < lNodeBounds.x + fTree.fCheckBox.getPreferredSize().width) {
            ((CheckBoxTreeNode) lPath.getLastPathComponent()).toggle();
            // The toggle may change this node's descendants and ancestors but not the row count,
            // so a repaint is enough.
            repaint();
        }
    }

    /** The table rows: the visible nodes of the tree. */
    private final class RowsModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        @Override
        public int getRowCount() {
            return fTree.getRowCount();
        }

        @Override
        public int getColumnCount() {
            return fTreeTableModel.getColumnCount();
        }

        @Override
        public String getColumnName(int iColumn) {
            return fTreeTableModel.getColumnName(iColumn);
        }

        @Override
        public Class<?> getColumnClass(int iColumn) {
            return fTreeTableModel.getColumnClass(iColumn);
        }

        @Override
        public Object getValueAt(int iRow, int iColumn) {
            TreePath lPath = fTree.getPathForRow(iRow);
            return lPath == null ? null : fTreeTableModel.getValueAt(lPath.getLastPathComponent(), iColumn);
        }
    }

    /** The tree, painted one row at a time into the tree column's cells. */
    private final class TreeRenderer extends JTree implements TableCellRenderer {
        private static final long serialVersionUID = 1L;

        /**
         * Also read by treeColumnClicked: its preferred width sets how far right of the node's
         * left edge a press toggles the node.
         */
        private final JCheckBox fCheckBox = new JCheckBox();
        private int fVisibleRow;

        TreeRenderer(TreeTableModel iModel) {
            super(iModel);
            fCheckBox.setOpaque(false);
            DefaultTreeCellRenderer lLabel = new DefaultTreeCellRenderer();
            JPanel lPanel = new JPanel(new BorderLayout());
            lPanel.setOpaque(false);
            setCellRenderer(new TreeCellRenderer() {
                @Override
                public Component getTreeCellRendererComponent(JTree iTree, Object iValue, boolean iSelected,
                        boolean iExpanded, boolean iLeaf, int iRow, boolean iFocus) {
                    Component lText = lLabel.getTreeCellRendererComponent(iTree, iValue, iSelected, iExpanded, iLeaf,
                            iRow, iFocus);
                    if (!(iValue instanceof CheckBoxTreeNode)) {
                        return lText;
                    }
                    CheckBoxTreeNode lNode = (CheckBoxTreeNode) iValue;
                    // A partly checked node shows a selected box that is also armed and pressed,
                    // which is how the partial state is drawn.
                    fCheckBox.setSelected(lNode.getState() != CheckBoxTreeNode.TRISTATE_CHECKBOX_STATE.UNCHECKED);
                    boolean lPartial = lNode.getState() == CheckBoxTreeNode.TRISTATE_CHECKBOX_STATE.PARTIAL;
                    fCheckBox.getModel().setArmed(lPartial);
                    fCheckBox.getModel().setPressed(lPartial);
                    fCheckBox.setEnabled(lNode.isChangeable());
                    // One panel and one check box serve every node, so the panel is emptied and
                    // refilled on each call.
                    lPanel.removeAll();
                    lPanel.add(fCheckBox, BorderLayout.WEST);
                    lPanel.add(lText, BorderLayout.CENTER);
                    return lPanel;
                }
            });
        }

        @Override
        public void setBounds(int iX, int iY, int iWidth, int iHeight) {
            // The tree is made as tall as the whole table, whatever cell height the table asks
            // for, so any of its rows can be painted.
            super.setBounds(iX, 0, iWidth, JTreeTable.this.getHeight());
        }

        @Override
        public void paint(Graphics iGraphics) {
            // Shifts the tree up by the rows above this one, so the cell shows only the row given
            // by the last getTableCellRendererComponent call; e.g. with 20-pixel rows, row 3 is
            // painted 60 pixels up.
            iGraphics.translate(0, -fVisibleRow * getRowHeight());
            super.paint(iGraphics);
        }

        @Override
        public Component getTableCellRendererComponent(JTable iTable, Object iValue, boolean iSelected,
                boolean iFocus, int iRow, int iColumn) {
            setBackground(iSelected ? iTable.getSelectionBackground() : iTable.getBackground());
            // Remembers which row the next paint must show.
            fVisibleRow = iRow;
            return this;
        }
    }
}
