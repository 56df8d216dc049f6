/*
 * Serves as the message source passed to the logger, with a log level mask that starts at SEVERE.
 * One shared instance is either created lazily by getSource or installed by setSource. A static
 * sleep helper catches interruption itself.
 */
package edu.belsavel.orbitplanner;

import gov.nasa.gsfc.util.MessageSource;

import java.util.logging.Level;

public class Opms implements MessageSource
{
    private Level fTypeMask;
    private static Opms sInstance = null;

    public Opms()
    {
        super();
        fTypeMask = Level.SEVERE;
    }

    // source
    public void setMessageLogTypes(Level m)
    {
        fTypeMask = m;
    }

    // source
    public Level getMessageLogTypes()
    {
        return fTypeMask;
    }

    /**
     * Replaces whatever instance getSource would return, including one it already created lazily.
     */
    public synchronized void setSource()
    {
        sInstance = this;
    }
    
    public static Opms getSource()
    {
        // Double-checked creation: the lock is taken only while no instance exists, and the second
        // test stops two threads from each creating one.
        if (sInstance == null) {
            synchronized (Opms.class) {
	            if (sInstance == null) {
		            sInstance = new Opms();
	            }
            }
        }
        return sInstance;
    }
    
    public static void sleep(int ms) {
        try {
            // On interruption it prints the stack trace and returns early instead of throwing.
            Thread.sleep(ms);	    
        } catch (InterruptedException ex) {
	        System.err.println("Sleep interruption");
		        ex.printStackTrace();
        }
    }
}
