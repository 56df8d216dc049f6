/*
 * An ordered list of scheduling windows that grows only through add and is read by index, by size
 * or by iteration.
 */
package edu.belsavel.schedulability.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** An ordered list of scheduling windows. */
public class StSchedulingWindowList implements Iterable<StSchedulingWindow> {
    private final List<StSchedulingWindow> fWindows = new ArrayList<>();

    public void add(StSchedulingWindow iWindow) {
        fWindows.add(iWindow);
    }

    /** The windows, as the window class the caller expects (e.g. StDoubleSchedulingWindow for numeric values). */
    @SuppressWarnings("unchecked")
    public <W extends StSchedulingWindow> Collection<W> getWindowCollection() {
        // The cast is unchecked: a W that doesn't match the stored windows fails only later, with
        // ClassCastException, when an element is used as W. The view is read-only but still
        // reflects later adds.
        return (Collection<W>) Collections.unmodifiableList(fWindows);
    }

    public int size() {
        return fWindows.size();
    }

    public StSchedulingWindow getWindow(int iIndex) {
        return fWindows.get(iIndex);
    }

    public boolean isEmpty() {
        return fWindows.isEmpty();
    }

    @Override
    public Iterator<StSchedulingWindow> iterator() {
        // Iterates over the read-only view, so remove on the iterator throws
        // UnsupportedOperationException.
        return getWindowCollection().iterator();
    }
}
