/*
 * Stores the delegate passed to setDelegate and returns it from getDelegate; the delegate is null
 * until set.
 */
package edu.belsavel.tina.adapter;

/**
 * An adapter that keeps its delegate.
 */
public abstract class AbstractTinaAdapter<T> implements TinaAdapter<T> {

    private T fDelegate = null;

    @Override
    public void setDelegate(T iDelegate) {
        fDelegate = iDelegate;
    }

    @Override
    public T getDelegate() {
        return fDelegate;
    }
}
