package edu.belsavel.pcg;

/**
 * The PCG server could not be reached or could not compute a result.
 */
public class PcgException extends Exception {

    public PcgException(String iMessage) {
        super(iMessage);
    }

    public PcgException(String iMessage, Throwable iCause) {
        super(iMessage, iCause);
    }
}
