package edu.belsavel.interfaces.proper;

/**
 * Checked exception holding a message and optional cause, thrown by ProPerClient when sending a
 * proposal fails.
 */
public class ProPerException extends Exception {

    public ProPerException(String iMessage) {
        super(iMessage);
    }

    public ProPerException(String iMessage, Throwable iThrowable) {
        super(iMessage, iThrowable);
    }

}
