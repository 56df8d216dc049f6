package edu.belsavel.ocm;

/**
 * An instrument of the constraint data, the value of the attribute named
 * {@link #getAttributeName()}.
 */
public class Instrument extends BaseRelativeConstraintObject {

    private static final String ATTRIBUTE_NAME = "Instrument";

    public Instrument(String iName) {
        super(iName);
    }

    /** The name of the constraint attribute whose values are instruments. */
    public static String getAttributeName() {
        return ATTRIBUTE_NAME;
    }
}
