package edu.belsavel.CoSI;

import java.util.HashSet;
import java.util.Set;

/**
 * A piece of code kept true by the {@link Propagator}: once added it runs, and it runs again
 * whenever a Cosi value it read during its last run changes.
 */
public abstract class Constraint implements Runnable {

    static final int DEFAULT_PRIORITY = 50;

    private final Object fOwner;
    private final String fName;
    private final int fPriority;

    /** The values read during the last run. */
    private final Set<CosiDependency> fReads = new HashSet<>();

    public Constraint(Object iOwner, String iName) {
        this(iOwner, iName, DEFAULT_PRIORITY);
    }

    Constraint(Object iOwner, String iName, int iPriority) {
        fOwner = iOwner;
        fName = iName;
        fPriority = iPriority;
    }

    @Override
    public abstract void run();

    int getPriority() {
        return fPriority;
    }

    synchronized void dependOn(CosiDependency iDependency) {
        if (fReads.add(iDependency)) {
            iDependency.addDependent(this);
        }
    }

    synchronized void forgetReads() {
        for (CosiDependency lDependency : fReads) {
            lDependency.removeDependent(this);
        }
        fReads.clear();
    }

    @Override
    public String toString() {
        return fName + " of " + (fOwner == null ? "null" : fOwner.getClass().getName());
    }
}
