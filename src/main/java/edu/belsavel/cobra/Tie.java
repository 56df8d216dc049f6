package edu.belsavel.cobra;

/**
 * Served object that forwards every call to its operations delegate.
 */
public abstract class Tie<T>
{
    private final T fDelegate;

    protected Tie(T iDelegate)
    {
        fDelegate = iDelegate;
    }

    public T getDelegate()
    {
        return fDelegate;
    }
}
