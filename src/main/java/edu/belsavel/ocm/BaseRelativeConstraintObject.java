package edu.belsavel.ocm;

/**
 * A named element of the constraint data (an instrument, or one of an instrument's configs,
 * apertures or spectral elements), as a constraint context offers it.
 */
public abstract class BaseRelativeConstraintObject {

    private final String fName;

    protected BaseRelativeConstraintObject(String iName) {
        fName = iName;
    }

    public String getName() {
        return fName;
    }

    @Override
    public String toString() {
        return fName;
    }
}
