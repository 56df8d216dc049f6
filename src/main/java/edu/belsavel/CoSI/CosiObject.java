package edu.belsavel.CoSI;

import java.util.Objects;

/**
 * A value whose reads and changes are tracked: a constraint that gets it re-runs when it is set
 * to a value that is not equivalent to the old one. By default only the same object counts as
 * equivalent; setTest(EquivalenceTest.EQUALITY) makes equal objects count as well.
 */
public class CosiObject<T> {

    /** When a new value counts as no change. */
    public enum EquivalenceTest {
        IDENTITY {
            @Override
            boolean equivalent(Object iOld, Object iNew) {
                return iOld == iNew;
            }
        },
        EQUALITY {
            @Override
            boolean equivalent(Object iOld, Object iNew) {
                return Objects.equals(iOld, iNew);
            }
        };

        abstract boolean equivalent(Object iOld, Object iNew);
    }

    private final CosiDependency fDependency = new CosiDependency("CosiObject");
    private volatile T fValue;
    private EquivalenceTest fTest = EquivalenceTest.IDENTITY;

    public CosiObject() {
        this(null);
    }

    public CosiObject(T iValue) {
        fValue = iValue;
    }

    public T get() {
        fDependency.read();
        return fValue;
    }

    public void set(T iValue) {
        if (fTest.equivalent(fValue, iValue)) {
            return;
        }
        fValue = iValue;
        fDependency.changed();
    }

    public void setTest(EquivalenceTest iTest) {
        fTest = iTest;
    }

    @Override
    public String toString() {
        return String.valueOf(get());
    }
}
