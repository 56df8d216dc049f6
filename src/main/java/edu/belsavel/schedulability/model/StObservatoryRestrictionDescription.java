package edu.belsavel.schedulability.model;

/** An observatory restriction that makes up a constraint (e.g. "Sun Avoidance"). */
public class StObservatoryRestrictionDescription {
    private final String fName;

    public StObservatoryRestrictionDescription(String iName) {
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
