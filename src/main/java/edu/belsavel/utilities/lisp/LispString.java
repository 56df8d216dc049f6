package edu.belsavel.utilities.lisp;

/**
 * A Lisp string. {@link #stringVal()} gives its content; toString gives it quoted, as it would be
 * written in a file.
 */
public class LispString extends LispToken {

    private final String fValue;

    LispString(String iValue) {
        fValue = iValue;
    }

    public String stringVal() {
        return fValue;
    }

    @Override
    public String toString() {
        return "\"" + fValue.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
