package edu.belsavel.CoSI;

/**
 * A tracked string, initially null; setting it to an equal string is no change.
 */
public class CosiString extends CosiObject<String> {

    public CosiString() {
        setTest(EquivalenceTest.EQUALITY);
    }
}
