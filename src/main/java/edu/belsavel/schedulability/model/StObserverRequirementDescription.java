package edu.belsavel.schedulability.model;

/** An observer requirement that makes up a constraint (e.g. "ORIENT"). */
public class StObserverRequirementDescription {
    private final String fName;

    public StObserverRequirementDescription(String iName) {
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
