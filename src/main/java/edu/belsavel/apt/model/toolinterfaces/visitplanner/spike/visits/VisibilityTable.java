/*
 * Parses a Lisp list of the form (type name percentages values-list ...) into a table of integer
 * visibility values indexed by percentage and declination. The constructor splits the list and
 * passes the parts to setType, setName, setPercentages and setValues in that order, because
 * setValues needs the percentage count. Each value is wrapped in a VisibilityTableCell and kept in
 * a HashMap keyed by its VisibilityTableCellReference. getVisibility rounds a requested
 * declination down to a table row with findDeclination, then needs an exact percentage match.
 */
package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits;

import edu.belsavel.utilities.lisp.LispList;
import edu.belsavel.utilities.lisp.LispSymbol;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

class VisibilityTable {

    /**
     * Row declinations, in the order the values lists appear. findDeclination's search returns the
     * greatest row not above the input only when this order is ascending.
     */
    private int[] fDeclinations = null;

    private String fName = null;

    /**
     * Column percentages, taken after the skipped first element of the percentages list. Every
     * values list must supply exactly this many values.
     */
    private int[] fPercentages = null;

    private String fType = null;

    /**
     * One cell per (percentage, declination) pair. A repeated pair, from a duplicate declination
     * row or a duplicate percentage, overwrites the earlier cell.
     */
    private final Map<VisibilityTableCellReference, VisibilityTableCell> fValues = new HashMap<VisibilityTableCellReference, VisibilityTableCell>();

    /**
     * Public constructor.
     *
     * @param iList
     *            a list representing a visibility table
     * @throws IllegalArgumentException
     *             if the list does not represent a visibility table
     */
    public VisibilityTable(LispList iList) throws IllegalArgumentException {
        Iterator lTablesIterator = iList.iterator();
        LispSymbol lName = null;
        LispSymbol lType = null;
        LispList lPercentages = null;
        List<LispList> lValuesLists = new Vector<LispList>();

        // A NoSuchElementException from any of the first four next() calls becomes the single "at
        // least 4" error. A wrong element type gives the message for that position instead.
        try {
            try {
                lType = (LispSymbol) lTablesIterator.next();
            } catch (ClassCastException lClassCastException) {
                throw new IllegalArgumentException("First (type) element must be a LispSymbol!");
            }
            try {
                lName = (LispSymbol) lTablesIterator.next();
            } catch (ClassCastException lClassCastException) {
                throw new IllegalArgumentException("Second (name) element must be LispSymbol!");
            }
            try {
                lPercentages = (LispList) lTablesIterator.next();
            } catch (ClassCastException lClassCastException) {
                throw new IllegalArgumentException("Third (percentages) element must be a LispList!");
            }
            try {
                // The first values list is read without a hasNext check, so a missing fourth
                // element reaches the outer catch. Any later elements are collected as further
                // values lists.
                lValuesLists.add((LispList) lTablesIterator.next());
                while (lTablesIterator.hasNext()) {
                    lValuesLists.add((LispList) lTablesIterator.next());
                }
            } catch (ClassCastException lClassCastException) {
                throw new IllegalArgumentException("Fourth (values) element or later must be a LispList!");
            }
        } catch (NoSuchElementException lNoSuchElementException) {
            throw new IllegalArgumentException("There must be at least 4 elements!");
        }

        // First, set the type, name, and percentages.
        setType(lType);
        setName(lName);
        setPercentages(lPercentages);

        // Next, set the values.
        setValues(lValuesLists);

    }

    /**
     * This method does a linear search through the declinations of the table
     * and returns the greatest table declination not exceeding the absolute
     * value of the requested declination. Requested declinations below the
     * second table entry map to the first entry, and those at or above the
     * last entry map to the last entry.
     *
     * @param iInDeclination
     * @return the matching table declination
     */
    private int findDeclination(int iInDeclination) {
        // With declinations {0, 30, 60}, an input of -45 becomes 45. The loop passes i=1 (45 < 30
        // is false) and stops at i=2 (45 < 60), returning 30. An input of 10 returns 0.
        // Math.abs(Integer.MIN_VALUE) stays negative, so that input maps to the first entry.
        int lInDeclination = Math.abs(iInDeclination);
        // The default covers inputs at or above the last declination, such as 70 giving 60. It is
        // also the result for a one-row table, where the loop does not run.
        int lOutDeclination = fDeclinations[fDeclinations.length - 1];

        for (int i = 1; i < fDeclinations.length; i++) {
            if (lInDeclination < fDeclinations[i]) {
                lOutDeclination = fDeclinations[i - 1];
                break;
            }
        }

        return lOutDeclination;
    }

    public String getName() {
        return fName;
    }

    public String getType() {
        return fType;
    }

    /**
     * Gets the visibility of a given percentage of a block of time for a given
     * declination. Remember that declination is implicitly a positive value, so
     * negative declination values must be converted to positive values before
     * executing the search.
     *
     * @param iPercentage
     * @param iDeclination
     * @return the visibility value
     */
    public int getVisibility(int iPercentage, int iDeclination) throws IllegalArgumentException {
        // The declination is rounded down to a row, but the percentage must equal a column
        // exactly. For example, 25 against columns {10, 50} finds no cell and throws.
        int lDeclination = findDeclination(iDeclination);
        VisibilityTableCellReference lReference = new VisibilityTableCellReference(iPercentage, lDeclination);
        VisibilityTableCell lCell = fValues.get(lReference);
        if (lCell == null) {
            throw new IllegalArgumentException("There is no visibility value for " + iPercentage + "/" + iDeclination
                                               + "!");
        }
        return lCell.getValue();
    }

    private final void setName(LispSymbol iName) {
        fName = iName.stringVal();
    }

    private final void setPercentages(LispList iPercentages) {
        Iterator lPercentagesIterator = iPercentages.iterator();
        // The first element is skipped and at least one more must follow, so an empty or
        // one-element list is rejected.
        try {
            lPercentagesIterator.next();
        } catch (NoSuchElementException lException) {
            throw new IllegalArgumentException("The percentages element must be a list with at least two elements!");
        }
        if (!lPercentagesIterator.hasNext()) {
            throw new IllegalArgumentException("The percentages element must be a list with at least two elements!");
        }

        // A first pass counts the remaining elements to size the array, and a second pass over a
        // fresh iterator reads them. A four-element list gives three percentages.
        int lPercentagesCount = 0;

        while (lPercentagesIterator.hasNext()) {
            lPercentagesCount++;
            lPercentagesIterator.next();
        }

        fPercentages = new int[lPercentagesCount];
        lPercentagesIterator = iPercentages.iterator();

        // Skip past the first element.
        lPercentagesIterator.next();

        try {
            for (int i = 0; i < fPercentages.length; i++) {
                // Each percentage must be a LispSymbol, and intVal supplies its integer.
                fPercentages[i] = ((LispSymbol) lPercentagesIterator.next()).intVal();
            }
        } catch (ClassCastException lException) {
            throw new IllegalArgumentException("Percentage value must be a LispSymbol integer!");
        }
    }

    private final void setType(LispSymbol iType) {
        fType = iType.stringVal();
    }

    private final void setValues(List<LispList> iValuesLists) {
        if (iValuesLists.size() < 1) {
            throw new IllegalArgumentException("There must be at least one values list!");
        }

        // One declination per values list, in the same order as the list.
        fDeclinations = new int[iValuesLists.size()];

        LispList lValuesList = null;
        Iterator lValuesIterator = null;

        for (int lValuesListsIndex = 0; lValuesListsIndex < iValuesLists.size(); lValuesListsIndex++) {
            lValuesList = iValuesLists.get(lValuesListsIndex);
            lValuesIterator = lValuesList.iterator();

            // This only checks that a declination is present. A list holding just a declination
            // passes here but fails the count check below, since there is always at least one
            // percentage.
            if (!lValuesIterator.hasNext()) {
                throw new IllegalArgumentException("Values lists must have at least two elements!");
            }

            // Read the declination for the list into the declinations array.
            try {
                // The first element of each values list is its row's declination, parsed from the
                // symbol's string.
                fDeclinations[lValuesListsIndex] = Integer.parseInt(((LispSymbol) lValuesIterator.next()).stringVal());
            } catch (NoSuchElementException lNoSuchElementException) {
                throw new IllegalArgumentException("Value lists must have at least two elements!");
            } catch (ClassCastException lClassCastException) {
                throw new IllegalArgumentException("Value list elements must be LispSymbols!");
            } catch (NumberFormatException lNumberFormatException) {
                throw new IllegalArgumentException("Value list elements must be integers!");
            }

            List<Integer> lValues = new Vector<Integer>();

            // Read the list of values.
            try {
                while (lValuesIterator.hasNext()) {
                    lValues.add(Integer.valueOf(((LispSymbol) lValuesIterator.next()).stringVal()));
                }
            } catch (ClassCastException lClassCastException) {
                throw new IllegalArgumentException("Value list elements must be LispSymbols!");
            } catch (NumberFormatException lNumberFormatException) {
                throw new IllegalArgumentException("Value list elements must be integers!");
            }

            // For example, with three percentages a values list needs four elements: its
            // declination and three values.
            if (lValues.size() != fPercentages.length) {
                throw new IllegalArgumentException("Number of values in value list must equal the number of percentages!");
            }

            for (int lValueIndex = 0; lValueIndex < lValues.size(); lValueIndex++) {
                // Value k of a row pairs with percentage k. Percentages {10, 50} with the values
                // list (30 5 7) give cell (10, 30) = 5 and cell (50, 30) = 7.
                VisibilityTableCell lTableCell = new VisibilityTableCell(fPercentages[lValueIndex],
                                                                         fDeclinations[lValuesListsIndex],
                                                                         lValues.get(lValueIndex).intValue());
                fValues.put(lTableCell.getReference(), lTableCell);
            }
        }
    }

}
