package edu.belsavel.CoSI;

/**
 * Computes a value, typically from Cosi values, so that a constraint calling it depends on them.
 */
@FunctionalInterface
public interface Calculator<T> {

    T calculate();
}
