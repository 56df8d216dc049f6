package edu.belsavel.cobra;

/**
 * A communication failure between brokers.
 */
public class CobraException extends RuntimeException
{
    public CobraException(String iMessage)
    {
        super(iMessage);
    }
}
