package edu.belsavel.visitplanner.engine;

/**
 * Thrown when an engine cannot be found or cannot serve a request.
 */
public class VpEngineException extends Exception {

    /**
     * Constructs a <code>VpEngineException</code> with no detail message.
     */
    public VpEngineException() {
        super();
    }

    /**
     * Constructs a <code>VpEngineException</code> with the specified detail message.
     * 
     * @param s the detail message.
     */
    public VpEngineException(String s) {
        super(s);
    }

    /**
     * Constructs a <code>VpEngineException</code> with the specified detail message and cause.
     * 
     * @param s the detail message.
     */
    public VpEngineException(String s, Exception e) {
        // Keeps the underlying exception as the cause.
        super(s, e);
    }
}
