package edu.belsavel.utilities;

import java.util.Map;
import java.util.TreeMap;

/**
 * Values by number, looked up by the entry in the vicinity of a number. Search modes: 0 the
 * entry at or below the number, 1 the entry at or above it, 2 the nearest entry (the lower one on
 * a tie). A lookup that finds nothing gives null.
 */
public class DoubleVicinityMap {

    private final TreeMap<Double, Object> fEntries = new TreeMap<>();

    public void put(double iKey, Object iValue) {
        fEntries.put(iKey, iValue);
    }

    public Object get(double iKey, int iSearchMode) {
        Map.Entry<Double, Object> lEntry = VicinitySearch.find(fEntries, iKey, iSearchMode);
        return lEntry == null ? null : lEntry.getValue();
    }
}
