/*
 * Builds a "calcband" synthetic-photometry request that asks for an HST instrument's throughput.
 * The constructor stores the instrument, its detector, its model and the number of sample points.
 * initializeHostQuery turns these into the obsmode string and an evenly spaced wavelength grid.
 * parseHostResponse reads the reply into a Wavelength1DArray. generateLocalResponse builds a fixed
 * array of the same kind without querying the host.
 */
package edu.belsavel.hst;

import gov.nasa.gsfc.sea.science.Detector;
import gov.nasa.gsfc.util.CgiRequestor;
import gov.nasa.gsfc.util.MessageLogger;

import jsky.science.Wavelength;
import jsky.science.Wavelength1DArray;

public
class CgiSynPhotThroughput extends CgiSynPhot
{

    /** The key string 'throughput' */
    public static final String KEY = "throughput";

    Detector fDetector;
    HstInstrument fInstrument;
    HstInstrumentModel fModel;
    int fPoints;

    public String getSynPhotCommand()
    {
	return "calcband";
    }


    /**
     * Construct a request object for computing throughput.
     */
    public CgiSynPhotThroughput( CgiRequestor req, HstInstrument inInst,
	int nPoints )
    {
	super(req, KEY );


	fInstrument = inInst;
	fDetector = inInst.getDetector();
	fModel = (HstInstrumentModel) inInst.getModel();
	fPoints = nPoints;
    }

    public void initializeHostQuery()
    {
	Wavelength temp;
	double lMinWave, lMaxWave;
	double lDWave;

	temp = fInstrument.getMinimumWavelength();
	lMinWave = temp.getValue( Wavelength.ANGSTROM );
	temp = fInstrument.getMaximumWavelength();
	lMaxWave = temp.getValue( Wavelength.ANGSTROM );
	// The step lets fPoints samples cover both ends of the range. For example, a minimum of 2000,
	// a maximum of 10000 and 5 points give a step of 2000, so the samples are 2000, 4000, 6000,
	// 8000 and 10000.
	lDWave = (lMaxWave - lMinWave)/(fPoints - 1.0);

	// The obsmode joins four parts with commas, in this order: the model's instrument name, the
	// detector name, the spectral element, and the instrument's filters.
	String obsMode =
	    fModel.getSynPhotInstName() + "," +
	    fDetector.getSynPhotName() + "," +
	    fModel.getSynPhotSpecElem() + "," +
	    fInstrument.getSynPhotFilters();
	addParameter( "calcband.obsmode", quoted( obsMode ));
	addParameter( "calcband.cmptbl", quoted("mtab$*_tmc.fits"));
	addParameter( "calcband.grtbl", quoted("mtab$*_tmg.fits"));
	addParameter( "calcband.area", Double.toString(45238.93416));
	addParameter( "calcband.refdata", quoted( "" ));

	addParameter( "genwave.minwave", Double.toString(lMinWave));
	addParameter( "genwave.maxwave", Double.toString(lMaxWave));
	addParameter( "genwave.dwave", Double.toString(lDWave));
	addParameter( "genwave.dvelocity", "INDEF");
	addParameter( "genwave.wavecol", quoted("WAVELENGTH" ));
	addParameter( "tdump.datafile", "STDOUT");
	addParameter( "tdump.pwidth", Integer.toString(80) );
    }

    /**
     * Get the synthetic photometry throughput response.
     * Parse it into a Wavelength1DArray and return that.
     * @return Object		A Wavelength1DArray
     */
    protected Object parseHostResponse(String responseString)
    {
	Wavelength1DArray ds = new Wavelength1DArray();
	Object resp = parseWavelengthArray( responseString, ds );
	// Only an array result is scaled by 100; any other result is returned as it came.
	if(resp instanceof Wavelength1DArray) {
	    ((Wavelength1DArray)resp).multiply(100.0);
	}
	return(resp);
    }

    /**
     * Generate a synthetic photometry response.
     * Generate something like what a real host request might
     * give, with fixed local parameters.
     * @return Object		A Wavelength1DArray
     */
    protected Object generateLocalResponse() {
	double lMinWave = 1000.0;	// Angstroms
	double lMaxWave = 11000.0;
	double lDWave = 50.0;

	MessageLogger.getInstance().
	    writeInfo( this, "LOCALMODE: generating phantom throughput response" );
	// With the fixed values here this is floor(10000/50)*2+2 = 402 entries.
	final int ARRAYLEN = (int)Math.floor((lMaxWave-lMinWave)/lDWave)*2 + 2;
	double wl = lMinWave;
	Wavelength1DArray dataset = new Wavelength1DArray(ARRAYLEN);
	for (int i=0; i<ARRAYLEN; i++ ) {
	    // wl is increased before it is stored, so the first wavelength is 1050. The last is
	    // 1000+402*50 = 21100, and the values (wl/11000) run from about 0.095 to about 1.92.
	    dataset.setWavelengthAtIndex( i, wl+=lDWave );
	    dataset.setValueAtIndex( i, wl/lMaxWave );
	}
	return( dataset );
    }

}
