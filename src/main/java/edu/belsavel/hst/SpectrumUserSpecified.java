/*
 * Points a SynPhot spectrum at a user file held on the SynPhot side. initializeFromMap queues a
 * file-transfer command through CgiManager, then polls the volatile waitingForGet flag until
 * cgiResponse, running on another thread, records isValid and error and clears the flag. The
 * remote name that getSynPhotSpectrumParameter and getHTMLLabel use is stored only when a reply
 * arrives within the wait. The inherited processUpdates returns early for this class, so no
 * spectrum request is queued from updates.
 */
package edu.belsavel.hst;

import gov.nasa.gsfc.util.CgiManager;
import gov.nasa.gsfc.util.CgiResponseEvent;

import java.util.ArrayList;
import java.util.Map;

/** User-specified SED: this extends from SynPhot spectrum and refers to a
 * spectrum file transferred to SynPhot.
 */
public class SpectrumUserSpecified extends SpectrumSynPhot {

    private static final long serialVersionUID = -2680313449804680000L;
    
    public static final transient String FILENAME_PROPERTY =
        "LocalFile";
    
    public static final transient String REMOTE_FILENAME_PROPERTY = "RemoteFile";
    
    private transient String remoteFileName;
    
    private volatile boolean waitingForGet = false;
    
    private volatile boolean isValid = false;
    
    private static final String SYNPHOT_PREFIX = "userFiles$";
    
    private Exception error;
    
    // Ctors //******************************************************************

    /** Creates a new instance of SpectrumUserSpecified */
    public SpectrumUserSpecified() {
        super( "User Specified");
    }
    
    // Methods //*********************************************************

    /** Provide the full form of the file parameter for SynPhot, including
     * the 'userFiles$' prefix. */
    public String getSynPhotSpectrumParameter() {
        // With a remote name of "a.dat", this returns "spec(userFiles$a.dat)".
        return "spec(" + SYNPHOT_PREFIX + remoteFileName + ")";
    }

    /**
     * Label including the remote filename, for HTML display
     */
    public String getHTMLLabel() {
        return getName() + " (" + remoteFileName + ")";
    }


    public String getLabel() {
        return getName();
    }
    
    public boolean isValid() {
        System.out.println("[SpectrumUserSpecified.isValid] enter: state is: " + isValid);
        return isValid;
    }
    
    public void initializeFromMap(Map map, char prefix) {
        // A char plus a String concatenates, so prefix 'a' gives the key "aRemoteFile".
        String key = prefix + REMOTE_FILENAME_PROPERTY;
        String temp = (String) map.get(key);
        // The flag is set before queueing, so a fast reply that clears it is not overwritten.
        // While the flag is set, cgiResponse keeps the event from the superclass spectrum
        // handling.
        waitingForGet = true;
        CgiSynPhotFTP transferRequest = new CgiSynPhotFTP(this, temp);
        CgiManager.getInstance().queueCommand(transferRequest);
        // wait up to ten seconds for the transfer response
        int counter;
        // Forty polls of 250 ms make the ten-second limit. The loop ends early once cgiResponse
        // clears the flag, and an interrupt only logs and still counts as one poll.
        for (counter = 40; waitingForGet && counter > 0; counter--) {
            try { Thread.sleep(250); }
            catch (InterruptedException e) {
                System.out.println(
                    "[SpectrumUserSpecified.initializeFromMap] interupt transfering file.");
                e.printStackTrace();
            }
        }
        // The flag is read before it is reset, so later responses go to the superclass handler
        // again.
        boolean timedOut = waitingForGet;
        waitingForGet = false;
        if (timedOut) {
            System.out.println(
                "[SpectrumUserSpecified.initializeFromMap] transfer timed out after ten seconds.");
            // On timeout, neither the remote name nor the error list is changed.
            return;
        }
        if (!isValid) {
            // isValid holds the value cgiResponse stored from the transfer reply.
            addErrorToMap(map);
        }
        remoteFileName = temp;
    }
    
    /**
     * Errors build up in an ArrayList under the "error" key, which is created on first use, so
     * repeated failures append to it.
     */
    private void addErrorToMap(Map map) {
        ArrayList errorList = null;
        if (map.containsKey("error")) {
            errorList = (ArrayList) map.get("error");
        } else {
            errorList = new ArrayList();
            map.put("error", errorList);
        }
        errorList.add(error);
    }
    
    /**
     * A Boolean reply sets validity, and false also stores a fixed exception. Any other reply is
     * stored as the error. Clearing waitingForGet last releases the polling loop.
     */
    public void cgiResponse(CgiResponseEvent event) {
        if (!waitingForGet) {
            super.cgiResponse(event);
        }
        
        Object responseObject = event.getResponse();
        if (responseObject instanceof Boolean) {
            Boolean response = (Boolean) responseObject;
            isValid = response.booleanValue();
            if (!isValid) {
                error = new Exception("File transfer was not accepted by SynPhot.");
            }
        }
        else {
            isValid = false;
            error = (Exception) responseObject;
        }
        waitingForGet = false;
        System.out.println("[SpectrumUserSpecified.cgiResponse] got response " + isValid + ".");
    }

}
