/*
 * Each cell walks the rows above it and adds their repeat counts to find where its own repeat
 * numbers start. The given function supplies each row's repeat count, and the row number shown
 * first is the position plus one.
 */
package edu.belsavel.tina.form.table;

import java.util.List;
import java.util.function.Function;

/**
 * The row number with the numbers of the repeats the row stands for, e.g. for rows repeated 2,
 * 1 and 3 times: "1 (1-2)", "2 (3)", "3 (4-6)".
 */
public class RowNumberColumnWithRepeat<T> extends DocumentElementColumn<T> {

    private final Function<? super T, Integer> fRepeatCount;

    public RowNumberColumnWithRepeat(Function<? super T, Integer> iRepeatCount, String iTitle) {
        super(iTitle);
        fRepeatCount = iRepeatCount;
        setPreferredWidth(70);
    }

    @Override
    public Object getValue(List<? extends T> iRows, int iRow) {
        int lFirst = 1;
        for (int i = 0; i < iRow; i++) {
            lFirst += repeatsOf(iRows.get(i));
        }
        int lLast = lFirst + repeatsOf(iRows.get(iRow)) - 1;
        return (iRow + 1) + " (" + (lLast > lFirst ? lFirst + "-" + lLast : String.valueOf(lFirst)) + ")";
    }

    private int repeatsOf(T iElement) {
        Integer lRepeats = fRepeatCount.apply(iElement);
        // A null or non-positive count counts as 1, so a row with a count of 0 still covers one
        // number.
        return (lRepeats == null || lRepeats < 1) ? 1 : lRepeats;
    }
}
