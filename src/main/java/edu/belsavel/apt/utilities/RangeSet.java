/*
 * Keeps a mutable set of Range values in which add folds the new range together with each stored
 * range it overlaps.
 */
package edu.belsavel.apt.utilities;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class RangeSet {

    private Set<Range> fRanges = new HashSet<>();

    public void add(Range iRange) {
        Set<Range> lAngleRanges = new HashSet<>();
        for (Range range :  fRanges) {
            if (iRange.overlaps(range)) {
                iRange = iRange.union(range);
            } else {
                lAngleRanges.add(range);
            }
        }
        lAngleRanges.add(iRange);
        fRanges = lAngleRanges;
    }

    public boolean contains(Range iRange) {
        // A range counts as contained only if one stored range holds all of it.
        return fRanges.stream().anyMatch(r -> r.contains(iRange));
    }

    public boolean containsAll(Collection<Range> iRanges) {
        return iRanges.stream().allMatch(this::contains);
    }

    public void clear() {
        fRanges.clear();
    }

    /**
     * add swaps in a new set, so a view taken earlier keeps the old ranges, while clear() shows
     * through it.
     */
    public Set<Range> getRanges() {
        return Collections.unmodifiableSet(fRanges);
    }

}
