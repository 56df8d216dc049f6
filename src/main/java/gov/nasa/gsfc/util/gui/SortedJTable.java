package gov.nasa.gsfc.util.gui;

import java.util.List;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * A table whose rows the user sorts by clicking a column header. The model keeps its own row
 * order; {@link #getValueAt(int, int)} answers in the order shown.
 */
public class SortedJTable extends JTable
{
    private static final long serialVersionUID = 1L;

    /** Sort type: ascending. */
    private static final int ASCENDING = 0;

    private final TableRowSorter<TableModel> fSorter;
    private int fSortColumn = -1;
    private int fSortType = ASCENDING;

    public SortedJTable(TableModel iModel)
    {
        super(iModel);
        fSorter = new TableRowSorter<>(iModel);
        fSorter.setSortsOnUpdates(true);
        setRowSorter(fSorter);
    }

    /** The model as given, in its own row order. */
    public TableModel getRealModel()
    {
        return getModel();
    }

    /** Sorts by column iColumn (a model column); -1 leaves the rows in model order. */
    public void setSortColumn(int iColumn)
    {
        fSortColumn = iColumn;
        applySort();
    }

    public int getSortColumn()
    {
        List<? extends RowSorter.SortKey> lKeys = fSorter.getSortKeys();
        return lKeys.isEmpty() ? fSortColumn : lKeys.get(0).getColumn();
    }

    /** 0 sorts ascending, any other value descending. */
    public void setSortType(int iType)
    {
        fSortType = iType;
        applySort();
    }

    public int getSortType()
    {
        List<? extends RowSorter.SortKey> lKeys = fSorter.getSortKeys();
        if (lKeys.isEmpty()) {
            return fSortType;
        }
        return lKeys.get(0).getSortOrder() == SortOrder.DESCENDING ? 1 : ASCENDING;
    }

    /**
     * Switches sorting on updates off (while many rows are added) or back on; switching it on
     * sorts the rows again.
     */
    public void setSortMode(boolean iSort)
    {
        fSorter.setSortsOnUpdates(iSort);
        if (iSort) {
            fSorter.sort();
        }
    }

    private void applySort()
    {
        if (fSortColumn < 0 || fSortColumn >= getModel().getColumnCount()) {
            fSorter.setSortKeys(null);
        } else {
            SortOrder lOrder = fSortType == ASCENDING ? SortOrder.ASCENDING : SortOrder.DESCENDING;
            fSorter.setSortKeys(List.of(new RowSorter.SortKey(fSortColumn, lOrder)));
        }
    }
}
