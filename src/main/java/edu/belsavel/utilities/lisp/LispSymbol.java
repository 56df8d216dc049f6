package edu.belsavel.utilities.lisp;

/**
 * A Lisp symbol, kept as written: keywords keep their ":" (":DEFAULT-VIS"), and numbers are
 * symbols too ("25", "-1.5"), as are nil and t.
 */
public class LispSymbol extends LispToken {

    private final String fName;

    LispSymbol(String iName) {
        fName = iName;
    }

    public String stringVal() {
        return fName;
    }

    /**
     * @throws NumberFormatException if the symbol is not an integer
     */
    public int intVal() {
        return Integer.parseInt(fName);
    }

    @Override
    public String toString() {
        return fName;
    }
}
