/*
 * Checks that FastTreeSet's contains stays in step with the set's contents when elements leave
 * through pollFirst, pollLast or the descending iterator, and that a headSet view refuses to
 * clear.
 */
package edu.belsavel.apt.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Iterator;
import java.util.List;
import org.junit.jupiter.api.Test;

class FastTreeSetTest {

    /** Elements taken out by polling or the descending iterator are no longer contained; views cannot take any out. */
    @Test
    void removalsOutsideRemoveKeepContainsInStep() {
        FastTreeSet<Integer> lSet = new FastTreeSet<>(List.of(1, 2, 3, 4, 5));
        assertEquals(1, lSet.pollFirst());
        // After both polls the set holds 2, 3, 4.
        assertEquals(5, lSet.pollLast());
        Iterator<Integer> lDescending = lSet.descendingIterator();
        assertEquals(4, lDescending.next());
        // Removes 4, the element the iterator last returned, leaving 2 and 3.
        lDescending.remove();
        assertFalse(lSet.contains(1) || lSet.contains(5) || lSet.contains(4));
        // headSet(3) would hold only 2; clear throws, so 2 stays, as the final check confirms.
        assertThrows(UnsupportedOperationException.class, () -> lSet.headSet(3).clear());
        assertEquals(List.of(2, 3), List.copyOf(lSet));
    }
}
