package edu.belsavel.utilities;

import java.util.HashMap;

/**
 * Hash map helpers.
 */
public final class HashUtilities {

    private HashUtilities() {
    }

    /** An empty HashMap large enough to take iEntries entries without growing. */
    public static <K, V> HashMap<K, V> makeOptimizedHashMap(int iEntries) {
        return HashMap.newHashMap(Math.max(iEntries, 0));
    }
}
