/*
 * Sends a synphot ftp request naming a file, with a fixed set of countrate and reference-data
 * parameters. It reports whether the reply contains ERROR. generateLocalResponse yields null, so
 * there is no local result.
 */
package edu.belsavel.hst;

import gov.nasa.gsfc.util.CgiRequestor;
import gov.nasa.gsfc.util.UtilException;

public class CgiSynPhotFTP extends CgiSynPhot {

    private static final String KEY = "ftp";

    private String fileName;

    public CgiSynPhotFTP(CgiRequestor requestor, String fileName) {
        super(requestor, KEY);
        this.fileName = fileName;
    }

    @Override
    public String getSynPhotCommand() {
        // The file name follows a comma in the command, so the URL ends in /ftp,name; the name is
        // not escaped.
        return "ftp,"+ fileName;
    }

    protected void initializeHostQuery() throws UtilException {    
        addParameter( "countrate.instrument", quoted( "acs,hrc" ));
        addParameter( "countrate.detector", quoted( " " ));
        addParameter( "countrate.aperture", quoted( " " ));
        addParameter( "countrate.spec_elem", quoted( " " ));
        // Tables and area come from the shared CgiSynPhot constants, the same values the spectrum
        // command sends.
        addParameter( "refdata.cmptbl", quoted( REFDATA_CMPTBL ));
        addParameter( "refdata.grtbl", quoted( REFDATA_GRTBL ));
        addParameter( "refdata.area", Double.toString( REFDATA_AREA ));
        addParameter( "refdata.mode", quoted( "a" ));
        addParameter( "countrate.mode", quoted( "a" ));
        addParameter( "countrate.refdata", quoted( "" ));
        addParameter( "countrate.flux_ref", "INDEF" );
        addParameter( "countrate.flux_tot", "0.0" );
        addParameter( "countrate.verbose", "yes");
        addParameter( "countrate.refwave", "INDEF" );
        addParameter( "countrate.wavecat", quoted( "synphot$data/wavecat.dat" ));
        addParameter( "countrate.form", quoted( "counts" ) );
        addParameter( "countrate.redlaw", "gal1" );
        addParameter( "countrate.reddening", "0.0" );
        addParameter( "countrate.exptime", "1.0" );
        addParameter( "countrate.cenwave", quoted( "INDEF" ));
        addParameter( "countrate.magform", "vegamag" );
        // This blank value is written already quoted by hand instead of going through quoted.
        addParameter( "countrate.magnitude", "\" \"" );
    }

    protected Object parseHostResponse(String response) {
        System.out.println("[CgiSynPhotFTP.parseHostResponse.27] response is: " + response);
        // Any ERROR makes the whole reply the message of a returned Exception; otherwise the
        // result is Boolean true.
        if (response.indexOf("ERROR") > -1) {
            return new Exception(response);
        }
        return true;
    }

    protected Object generateLocalResponse() {
        return null;
    }

}
