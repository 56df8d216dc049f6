/*
 * Checked exception raised when a description form or its values fail the parsing or consistency
 * checks.
 */
package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

public class CasmDescriptionException extends Exception
{

    /**
     * Constructor
     * 
     * @param iMessage Message 
     */
    public CasmDescriptionException(String iMessage)
    {
        super(iMessage);
    }
}
