package edu.belsavel.utilities;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Values by integer, looked up by the entry in the vicinity of a number, with the search modes
 * of {@link DoubleVicinityMap}.
 */
public class IntegerVicinityMap {

    private final TreeMap<Integer, Object> fEntries = new TreeMap<>();

    public void put(Integer iKey, Object iValue) {
        fEntries.put(iKey, iValue);
    }

    public Set<Integer> keySet() {
        return fEntries.keySet();
    }

    public Object get(int iKey, int iSearchMode) {
        Map.Entry<Integer, Object> lEntry = VicinitySearch.find(fEntries, iKey, iSearchMode);
        return lEntry == null ? null : lEntry.getValue();
    }
}
