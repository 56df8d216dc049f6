package edu.belsavel.cobra;

/**
 * The served object failed while processing a request.
 */
public class RemoteException extends RuntimeException
{
    public RemoteException(String iMessage)
    {
        super(iMessage);
    }
}
