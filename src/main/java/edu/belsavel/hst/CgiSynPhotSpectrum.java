/*
 * Asks synphot's calcspec to compute a spectrum from a synphot expression over an evenly spaced
 * wavelength grid. It parses the returned table into a SpectrumSynPhot. The grid spans the given
 * passband, or the preference limits when none is given, using the preferred number of plot
 * points. The local response is one randomly filled dataset, built once and cached for all
 * instances.
 */
package edu.belsavel.hst;

import gov.nasa.gsfc.sea.expcalc.ExposureCalculatorPreferences;
import gov.nasa.gsfc.util.CgiRequestor;
import gov.nasa.gsfc.util.MessageLogger;
import gov.nasa.gsfc.util.UtilException;

import jsky.science.Passband;
import jsky.science.Wavelength;
import jsky.science.Wavelength1DArray;

public class CgiSynPhotSpectrum extends CgiSynPhot {

    public static final String KEY= "Spectrum";

    private String spectrumExpression;
    Passband fPassband;

    @Override
    public String getSynPhotCommand() {
        return "calcspec";
    }

    public CgiSynPhotSpectrum(CgiRequestor req, Passband range, String synphotExpression) {
        super(req, KEY);
        spectrumExpression= synphotExpression;
        fPassband= range;
    }

    public void initializeHostQuery() throws UtilException {
        double lMinWave = Double.NaN;
        double lMaxWave = Double.NaN;
        int nPoints = ExposureCalculatorPreferences.getInstance().getPlotPoints();
        if (fPassband == null) {
            lMinWave = ExposureCalculatorPreferences.getInstance().getWavelengthMinimum().getValue(Wavelength.ANGSTROM);
            lMaxWave = ExposureCalculatorPreferences.getInstance().getWavelengthMaximum().getValue(Wavelength.ANGSTROM);
        } else {
            lMinWave = fPassband.getLowWavelength().getValue(Wavelength.ANGSTROM);
            lMaxWave = fPassband.getHighWavelength().getValue(Wavelength.ANGSTROM);
        }
        // Spacing for nPoints samples including both ends: 1000 to 11000 Angstrom with 201 points
        // gives 50.
        double lDWave = (lMaxWave - lMinWave) / (nPoints - 1.);

        addParameter("genwave.minwave", Double.toString(lMinWave));
        addParameter("genwave.maxwave", Double.toString(lMaxWave));
        addParameter("genwave.dwave", Double.toString(lDWave));
        addParameter("genwave.dvelocity", "INDEF");
        addParameter("genwave.wavecol", quoted("WAVELENGTH"));

        addParameter("calcspec.spectrum", quoted(spectrumExpression));
        // Unlike the expression, these table patterns are sent unquoted.
        addParameter("calcspec.cmptbl", REFDATA_CMPTBL);
        addParameter("calcspec.grtbl", REFDATA_GRTBL);
        addParameter("calcspec.area", Double.toString(REFDATA_AREA));
        addParameter("calcspec.form", quoted("photlam"));
        addParameter("calcspec.vzero", quoted(" "));

        addParameter("tdump.datafile", "STDOUT");
        addParameter("tdump.pwidth", Integer.toString(80));
    }

    protected Object parseHostResponse(String responseString) {
        SpectrumSynPhot ds = new SpectrumSynPhot();
        // The whole reply is parsed as the array, with no search for a wavelengtharray marker.
        return parseWavelengthArray(responseString, ds);
    }
    /**
     * Static, so once built it is shared by all instances and returned unchanged by every later
     * local call.
     */
    private static Wavelength1DArray sLocalDataset = null;

    protected Object generateLocalResponse() {
        if (sLocalDataset == null) {
            double lMinWave = 1000;
            double lMaxWave = 11000;
            double lDWave = 50;
            MessageLogger.getInstance().writeInfo(this,
                "LOCALMODE: generating phantom spectrum response");
            // (11000 - 1000) / 50 = 200 steps, times 2 plus 2, gives 402 points.
            final int ARRAYLEN = (int) Math.floor((lMaxWave - lMinWave) / (lDWave)) * 2 + 2;
            double wl = lMinWave;
            sLocalDataset = new Wavelength1DArray(ARRAYLEN);
            for (int i = 0; i < ARRAYLEN; i++) {
                // The add happens before the store, so the first wavelength is 1050 and each one
                // after is 50 larger. Values are random in the range 0 to 50000.
                sLocalDataset.setWavelengthAtIndex(i, wl += lDWave);
                sLocalDataset.setValueAtIndex(i, Math.random() * 50000.);
            }
        }
        return sLocalDataset;
    }
}
