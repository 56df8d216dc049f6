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

    public Collection<StSchedulingWindow> getWindowCollection() {
        return Collections.unmodifiableList(fWindows);
    }

    public boolean isEmpty() {
        return fWindows.isEmpty();
    }

    @Override
    public Iterator<StSchedulingWindow> iterator() {
        return getWindowCollection().iterator();
    }
}
