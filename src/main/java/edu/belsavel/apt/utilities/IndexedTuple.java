package edu.belsavel.apt.utilities;

import java.util.Objects;

/**
 * Immutable Tuple-like class capable of holding a value of type T plus an index value.
 * The index value can distinguish two otherwise identical records.
 */
public class IndexedTuple<T> {

    /**
     * Equality and hashing include the index, so equal values with different indexes are distinct
     * tuples.
     */
    public final int index;

    public final T value;

    public static <T> IndexedTuple<T> of(int iIndex, T iValue) {
        return new IndexedTuple<>(iIndex, iValue);
    }

    public IndexedTuple(int iIndex, T iValue) {
        index = iIndex;
        value = iValue;
    }

    public int index() { return index; }

    public T value() { return value; }

    /**
     * Returns a new tuple and leaves this one unchanged; the same holds for withValue.
     */
    public IndexedTuple<T> withIndex(int iNewIndex) {
        return new IndexedTuple<>(iNewIndex, value);
    }

    public IndexedTuple<T> withValue(T iNewValue) {
        return new IndexedTuple<>(index, iNewValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(index, value);
    }

    @Override
    public boolean equals(Object iOther) {
        // The type parameter is not checked, so tuples with the same index and equal values are
        // equal whatever their declared T. A null value is allowed.
        return (iOther instanceof IndexedTuple &&
                this.index == ((IndexedTuple<?>) iOther).index &&
                Objects.equals(this.value, ((IndexedTuple<?>)iOther).value));
    }

    @Override
    public String toString() {
        return String.format("(%d: %s)", index, Objects.toString(value));
    }

}
