package edu.belsavel.apt.utilities;

/**
 * A function of three arguments, the three-argument form of {@link java.util.function.BiFunction}.
 */
@FunctionalInterface
public interface TriFunction<A, B, C, V> {

    V apply(A a, B b, C c);
}
