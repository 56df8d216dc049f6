/*
 * Picks the map entry at or below, at or above, or nearest to a numeric key, using one floor
 * lookup and one ceiling lookup.
 */
package edu.belsavel.utilities;

import java.util.Map;
import java.util.TreeMap;

/**
 * The search of the vicinity maps.
 */
final class VicinitySearch {

    private VicinitySearch() {
    }

    /** Mode 0 floor, 1 ceiling, 2 nearest (lower on a tie); other modes throw. */
    static <K extends Number & Comparable<K>> Map.Entry<K, Object> find(TreeMap<K, Object> iEntries, K iKey, int iMode) {
        Map.Entry<K, Object> lFloor = iEntries.floorEntry(iKey);
        Map.Entry<K, Object> lCeiling = iEntries.ceilingEntry(iKey);
        switch (iMode) {
            case 0:
                return lFloor;
            case 1:
                return lCeiling;
            case 2:
                // Near the map's ends only one neighbour exists and it is returned; an empty map
                // gives null.
                if (lFloor == null) return lCeiling;
                if (lCeiling == null) return lFloor;
                double lBelow = iKey.doubleValue() - lFloor.getKey().doubleValue();
                double lAbove = lCeiling.getKey().doubleValue() - iKey.doubleValue();
                // With keys 10 and 20, key 15 is 5 from each and returns 10, while key 16 gives 4
                // < 6 and returns 20.
                return lAbove < lBelow ? lCeiling : lFloor;
            default:
                throw new IllegalArgumentException("Unknown search mode " + iMode);
        }
    }
}
