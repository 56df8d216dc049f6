package edu.belsavel.tina.adapter;

/**
 * An object that presents another object (its delegate) through an interface the delegate does
 * not implement. {@link TinaAdapterFactory} makes adapters and gives them their delegate.
 */
public interface TinaAdapter<T> {

    void setDelegate(T iDelegate);

    T getDelegate();
}
