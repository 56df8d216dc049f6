package edu.belsavel.utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Turns a collection into text for messages, each element by its toString.
 */
public interface CollectionFormatter {

    /** "a, b, c". */
    CollectionFormatter DEFAULT = iCollection -> {
        StringBuilder lText = new StringBuilder();
        for (Object lElement : iCollection) {
            if (lText.length() > 0) {
                lText.append(", ");
            }
            lText.append(lElement);
        }
        return lText.toString();
    };

    /** "a", "a and b", "a, b and c". */
    CollectionFormatter AND_SEPARATED = iCollection -> {
        List<Object> lElements = new ArrayList<>(iCollection);
        if (lElements.size() < 2) {
            return DEFAULT.format(lElements);
        }
        Object lLast = lElements.remove(lElements.size() - 1);
        return DEFAULT.format(lElements) + " and " + lLast;
    };

    String format(Collection<?> iCollection);
}
