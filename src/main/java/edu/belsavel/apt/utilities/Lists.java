/*
 * Stateless list helpers: splitOn cuts a list into consecutive immutable Guava sublists at
 * elements that match a predicate, and isSorted checks pairwise order under a comparator.
 */
package edu.belsavel.apt.utilities;

import com.google.common.collect.ImmutableList;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class Lists {

    /**
     * Splits a list into sublists whenever the {@code iSplit} predicate is true.
     */
    public static <E> List<List<E>> splitOn(List<E> iList, Predicate<E> iSplit) {

        ImmutableList.Builder<List<E>> lBuilder = ImmutableList.builder();

        if (!iList.isEmpty()) {
            ImmutableList.Builder<E> lCurrent = ImmutableList.builder();
            for (int i = 0; i < iList.size(); i++) {
                lCurrent.add(iList.get(i));
                // The predicate is tested on the next element, so a match starts a new chunk and
                // the first element never splits; [1,0,2,0] split on 0 gives [[1],[0,2],[0]].
                if (i + 1 < iList.size() && iSplit.test(iList.get(i + 1))) {
                    lBuilder.add(lCurrent.build());
                    lCurrent = ImmutableList.builder();
                }
            }
            ImmutableList<E> lLast = lCurrent.build();
            if (!lLast.isEmpty()) {
                lBuilder.add(lLast);
            }
        }

        return lBuilder.build();
    }

    public static <T> boolean isSorted(List<T> iList, Comparator<T> iComparator) {

        // Equal neighbours pass, and lists of zero or one element count as sorted.
        for (int i = 0; i < iList.size() - 1; i++) {
            if (iComparator.compare(iList.get(i), iList.get(i + 1)) > 0) return false;
        }
        return true;

    }


}
