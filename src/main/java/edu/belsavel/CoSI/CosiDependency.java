package edu.belsavel.CoSI;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The tracking part of a Cosi value: a running constraint that reads the value comes to depend
 * on it, and a change of the value re-runs its dependents.
 */
public final class CosiDependency {

    private final String fName;
    private final Set<Constraint> fDependents = new LinkedHashSet<>();

    public CosiDependency(String iName) {
        fName = iName;
    }

    /** Records that the running constraint, if any, read the value. */
    public void read() {
        Propagator.noteRead(this);
    }

    /** Re-runs the constraints that read the value. */
    public void changed() {
        Propagator.noteChanged(this);
    }

    synchronized void addDependent(Constraint iConstraint) {
        fDependents.add(iConstraint);
    }

    synchronized void removeDependent(Constraint iConstraint) {
        fDependents.remove(iConstraint);
    }

    synchronized List<Constraint> getDependents() {
        return new ArrayList<>(fDependents);
    }

    /** The name given at creation, for debugging. */
    @Override
    public String toString() {
        return fName;
    }
}
