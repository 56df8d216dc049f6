package edu.belsavel.utilities.factory;

/**
 * Thrown when a factory can't provide the object asked for.
 */
public class FactoryException extends Exception {

    private static final long serialVersionUID = 1L;

    public FactoryException(String iMessage) {
        super(iMessage);
    }
}
