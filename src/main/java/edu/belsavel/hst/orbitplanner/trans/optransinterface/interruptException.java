/*
 * CobraException subtype whose message is a fixed identifier string, optionally followed by two
 * spaces and a reason.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface;

import edu.belsavel.cobra.CobraException;

public final class interruptException extends CobraException
{
    public interruptException( )
    {
        super("interruptExceptionHelper.id()");
    }

    public interruptException(String reason)
    {
        super("interruptExceptionHelper.id()  " + reason);
    }

}
