/*
 * Asks synphot for the wavelengths where an instrument's throughput is above zero. It turns the
 * reply into a passband running from the first to the last listed wavelength. initializeHostQuery
 * adds the tselect parameters and parseHostResponse reads the reply. generateLocalResponse instead
 * supplies a fixed 100 to 1100 nm band.
 */
package edu.belsavel.hst;

import gov.nasa.gsfc.util.CgiRequestor;
import gov.nasa.gsfc.util.UtilException;

import java.io.BufferedReader;
import java.io.StreamTokenizer;
import java.io.StringReader;

import jsky.science.Passband;
import jsky.science.Wavelength;

public class CgiSynPhotBandpass extends CgiSynPhot {

    public static final String KEY = "bandpass";
    HstInstrument fInstrument;
    Wavelength fWavelength;

    @Override
    public String getSynPhotCommand() {
        return KEY;
    }

    public CgiSynPhotBandpass(CgiRequestor req, HstInstrument inst, Wavelength wl) {
        super(req, KEY);
        this.fInstrument = inst;
        this.fWavelength = wl;
    }

    public void initializeHostQuery() throws UtilException {
        // A missing instrument or filter list stops the query by throwing, not by returning an
        // error object.
        if ((fInstrument == null) || (fInstrument.getFilterList() == null)) {
            throw new SynPhotValidityException(this,
                "Instrument and/or Filter are null", KEY);
        } else {
            String wlName = "";
            addParameter("tselect.intable", wlName);
            addParameter("tselect.outtable", "STDOUT");
            addParameter("tselect.expr", quoted("THROUGHPUT > 0."));
            addParameter("tselect.mode", "a");
            addParameter("tselect.nargs", "4");

        }
    }

    protected Object parseHostResponse(String responseString) {
        // Bandpass is a range of wavelengths over which the throughput > 0.
        BufferedReader lReader;
        lReader = new BufferedReader(new StringReader(responseString));
        String retLine = null;
        Double pDouble = null;
        int i = 1;
        double pMin = Double.NaN;
        double pMax = Double.NaN;
        try {
            while ((retLine = lReader.readLine()) != null) {
                // Lines starting with # are skipped, and only the first token of each other line
                // is read.
                if (!retLine.startsWith("#")) {
                    StreamTokenizer tReader = new StreamTokenizer(new StringReader(retLine));
                    int nextT = tReader.nextToken();
                    if (tReader.ttype == StreamTokenizer.TT_NUMBER) {
                        // The first number becomes the low end and every later one the high end.
                        // Rows 3000, 3500 and 4000 therefore give 3000 to 4000 Angstrom, which
                        // holds only if rows are sorted by wavelength.
                        if (Double.isNaN(pMin))
                            pMin = tReader.nval;
                        pMax = tReader.nval;
                    } else {
                        // A row whose first token is not a number ends parsing. nextT is the
                        // StreamTokenizer token type, not the token text.
                        return new SynPhotValidityException(this,
                            "Invalid wavelength value received while parsing,\ntoken = " + nextT + "\nLine=" + retLine, getKey());
                    }
                }
            }
            // With no data rows, both ends are still NaN when the passband is built.
            return new Passband(new Wavelength(pMin, Wavelength.ANGSTROM),
                new Wavelength(pMax, Wavelength.ANGSTROM));
        } catch (Exception e) {
            return new SynPhotValidityException(this, e.toString(), getKey());
        }
    }

    protected Object generateLocalResponse() {
        return new Passband(new Wavelength(100., Wavelength.NANOMETER),
            new Wavelength(1100., Wavelength.NANOMETER));
    }
}
