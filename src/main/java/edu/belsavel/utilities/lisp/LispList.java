package edu.belsavel.utilities.lisp;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A Lisp list. Its elements are {@link LispSymbol}s, {@link LispString}s and nested LispLists.
 */
public class LispList {

    private final List<Object> fElements;

    LispList(List<Object> iElements) {
        fElements = iElements;
    }

    public Iterator<Object> iterator() {
        return Collections.unmodifiableList(fElements).iterator();
    }

    /**
     * The list as Lisp text, e.g. {@code (:a "b" (1 2))}.
     */
    @Override
    public String toString() {
        StringBuilder lText = new StringBuilder("(");
        for (Object lElement : fElements) {
            if (lText.length() > 1) {
                lText.append(' ');
            }
            lText.append(lElement);
        }
        return lText.append(')').toString();
    }
}
