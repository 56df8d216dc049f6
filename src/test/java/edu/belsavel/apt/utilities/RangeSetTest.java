/*
 * Fills a RangeSet with separate ranges and checks that later additions merge them, and that a
 * query counts as contained only when one stored range covers it fully.
 */
package edu.belsavel.apt.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

class RangeSetTest {

    @Test
    void addedRangesMergeAndContainmentNeedsOneRange() {
        RangeSet lSet = new RangeSet();
        lSet.add(Range.of(0.6, 0.8));
        lSet.add(Range.of(1.2, 1.4));
        // 0.7 to 0.9 runs past the end of 0.6 to 0.8, so it is not contained.
        assertFalse(lSet.contains(Range.of(0.7, 0.9)));

        // Touching ends join, and one range can absorb two stored ones.
        lSet.add(Range.of(0.8, 0.9));
        // 0.85 to 1.3 bridges the merged 0.6 to 0.9 and 1.2 to 1.4, leaving the single range 0.6
        // to 1.4.
        lSet.add(Range.of(0.85, 1.3));
        assertEquals(Set.of(Range.of(0.6, 1.4)), lSet.getRanges());
        assertTrue(lSet.containsAll(List.of(Range.of(0.7, 0.9), Range.of(1.0, 1.4))));
        // The query starts below 0.6, so the merged range does not cover it.
        assertFalse(lSet.contains(Range.of(0.5, 0.7)));

        lSet.clear();
        // Even a zero-width range is not contained in an empty set.
        assertFalse(lSet.contains(Range.of(0.7, 0.7)));
    }
}
