package edu.belsavel.utilities.lisp;

/**
 * An atom read by {@link LispParser}: a symbol or a string. Its text is given by toString.
 */
public abstract class LispToken {

    @Override
    public abstract String toString();
}
