package edu.belsavel.apt.hst.hst.rps2.transdescriptions;

/**
 * Class thrown when an error occurs while reading a TransFile
 */
public class TransDescriptionException extends Exception
{

    /**
     * The message passes unchanged to Exception; being checked, it must be caught or declared.
     */
    public TransDescriptionException(String iMessage)
    {
        super(iMessage);
    }

}
