package edu.belsavel.schedulability.model;

/** A schedulability model value was invalid. */
public class StModelException extends Exception {
    public StModelException(String iMessage) {
        super(iMessage);
    }
}
