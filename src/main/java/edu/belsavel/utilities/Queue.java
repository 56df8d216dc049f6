package edu.belsavel.utilities;

import java.util.LinkedList;

/**
 * A first-in first-out queue shared between threads: {@link #pull()} waits for an element.
 * <p>
 * The queue also follows event sequences: an element put as a start opens a sequence and one put
 * as an end closes it. {@link #put(Object, boolean, boolean)} reports whether a sequence was open
 * when the element came, so that a new start can interrupt the work of the open one.
 */
public class Queue {

    private final LinkedList<Object> fElements = new LinkedList<>();

    /** 1 while a sequence is open (a start put and its end not yet), else 0. */
    private int fState = 0;

    public synchronized void put(Object iElement) {
        put(iElement, false, false);
    }

    /**
     * Adds iElement at the tail.
     *
     * @return the sequence state before this element: 1 if a sequence was open, else 0
     */
    public synchronized int put(Object iElement, boolean iIsStart, boolean iIsEnd) {
        int lState = fState;
        if (iIsStart) {
            fState = 1;
        }
        if (iIsEnd) {
            fState = 0;
        }
        fElements.addLast(iElement);
        notifyAll();
        return lState;
    }

    /** Removes and returns the head, waiting until there is one. */
    public synchronized Object pull() {
        while (fElements.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                // keep waiting: the queue's reader ends only with the program
            }
        }
        return fElements.removeFirst();
    }

    public synchronized boolean isEmpty() {
        return fElements.isEmpty();
    }

    public synchronized void clear() {
        fElements.clear();
    }
}
