package edu.belsavel.utilities;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A table whose keys are sets of parameters (name to value). A lookup with a set of parameters
 * finds every entry whose key parameters all have those values; parameters the key does not
 * name don't matter.
 */
public class ParameterMap {

    private final Map<Map<String, ?>, Object> fEntries = new LinkedHashMap<>();

    public void put(Map<String, ?> iKey, Object iValue) {
        fEntries.put(new HashMap<>(iKey), iValue);
    }

    /**
     * The entries (key to value, in the order put) whose every key parameter equals the value of
     * that parameter in iParameters, compared as text. iParameters may be a {@link SynonymMap}.
     */
    public Map get(Map iParameters) {
        Map<Map<String, ?>, Object> lMatches = new LinkedHashMap<>();
        for (Map.Entry<Map<String, ?>, Object> lEntry : fEntries.entrySet()) {
            if (matches(lEntry.getKey(), iParameters)) {
                lMatches.put(lEntry.getKey(), lEntry.getValue());
            }
        }
        return lMatches;
    }

    /** The value of the entry whose key equals iKey, or null. */
    public Object getExactMatch(Map iKey) {
        return fEntries.get(iKey);
    }

    private static boolean matches(Map<String, ?> iKey, Map iParameters) {
        for (Map.Entry<String, ?> lParameter : iKey.entrySet()) {
            Object lValue = iParameters.get(lParameter.getKey());
            if (lValue == null || !String.valueOf(lParameter.getValue()).equals(lValue.toString())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return fEntries.toString();
    }
}
