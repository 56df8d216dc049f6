package edu.belsavel.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map in which each value belongs to at most one key, so that a key can be found from its value.
 * Putting a pair drops any earlier pair with the same key or the same value.
 */
public class OneToOneMap<K, V> {

    private final Map<K, V> fValues = new HashMap<>();
    private final Map<V, K> fKeys = new HashMap<>();

    /** Maps iKey to iValue and returns the value iKey had before, or null. */
    public V put(K iKey, V iValue) {
        V lOldValue = remove(iKey);
        K lOldKey = fKeys.remove(iValue);
        if (lOldKey != null) {
            fValues.remove(lOldKey);
        }
        fValues.put(iKey, iValue);
        fKeys.put(iValue, iKey);
        return lOldValue;
    }

    public V get(Object iKey) {
        return fValues.get(iKey);
    }

    public K getKeyForValue(Object iValue) {
        return fKeys.get(iValue);
    }

    /** Removes iKey and its value; returns that value, or null. */
    public V remove(Object iKey) {
        V lValue = fValues.remove(iKey);
        if (lValue != null) {
            fKeys.remove(lValue);
        }
        return lValue;
    }

    /** Read-only view of the keys; it follows later changes. */
    public Set<K> keySet() {
        return Collections.unmodifiableSet(fValues.keySet());
    }
}
