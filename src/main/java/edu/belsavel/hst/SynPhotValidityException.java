package edu.belsavel.hst;

import gov.nasa.gsfc.util.CgiException;

/**
 * thrown when SynPhot deems passed data invalid.
 * 
 */

public class SynPhotValidityException extends CgiException {

	public static String ZEROFLUX_MESSAGE = "Cannot renormalize spectrum, flux is zero in passband";

	public SynPhotValidityException(Object source, String reason, String longReason, String property) {
		super(source, reason, longReason, property);
	}

	/**
	 * Creates a new SynPhotValidityException
	 */
	public SynPhotValidityException(Object source, String reason, String property) {
		// Passes null as the long reason.
		this(source, reason, null, property);
	}

    /**
     * Returns a short message that should include proper line breaks, suitable
     * for presentation in a modeless dialog box.
     */
    protected String getErrorDialogMessage() {
    	
    	// The zero-flux case is found by a substring match on toString(), so the reason must
    	// contain ZEROFLUX_MESSAGE verbatim for the longer explanation to appear.
    	String retMessage = toString();
    	
    	if(retMessage.indexOf(ZEROFLUX_MESSAGE) >= 0) {
    		retMessage = 
    			"The flux in the passband from the last request\n" +
    			"is zero.  Some possible causes:\n" +
    			"  (1) a redshift that is too high\n" +
    			"  (2) a filter that does not overlap with the target's emissions\n" +
    			"  (3) invalid or very dim magnitude\n\n" +
    			"while processing " + getKey();
    	}
        //default
    	else {	
    		retMessage = super.getErrorDialogMessage();
    	}
    	
    	return retMessage;
    }

}
