package edu.belsavel.tina.model;

/**
 * Copies document elements of one class; registered as an adapter of that class, so that
 * {@code TinaAdapterFactory.adaptTo(element, Cloner.class)} finds the cloner of an element.
 */
public interface Cloner<T> {

    /** A new element equal to iToClone, not yet in any parent. */
    T doClone(T iToClone);
}
