package edu.belsavel.CoSI;

/**
 * A tracked boolean; setting it to the value it has is no change.
 */
public class CosiBoolean extends CosiObject<Boolean> {

    public CosiBoolean(boolean iValue) {
        super(iValue);
        setTest(EquivalenceTest.EQUALITY);
    }

    public static CosiBoolean make(boolean iValue) {
        return new CosiBoolean(iValue);
    }
}
