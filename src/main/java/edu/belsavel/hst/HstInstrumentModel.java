package edu.belsavel.hst;

import gov.nasa.gsfc.sea.expcalc.ExposureCalculatorPreferences;
import gov.nasa.gsfc.sea.overheads.OverheadCalculator;
import gov.nasa.gsfc.sea.science.Filter;
import gov.nasa.gsfc.sea.science.Instrument;
import gov.nasa.gsfc.sea.science.InstrumentModel;
import gov.nasa.gsfc.util.CgiManager;
import gov.nasa.gsfc.util.CgiRequestor;
import gov.nasa.gsfc.util.CgiResponseEvent;
import gov.nasa.gsfc.util.MessageLogger;
import gov.nasa.gsfc.util.resources.DataContainer;

import java.beans.PropertyVetoException;
import java.util.Map;

import jsky.science.Wavelength;
import jsky.science.Wavelength1DModel;

/**
 * <p>This is the HST specific InstrumentModel; it creates HstInstruments.
 **/
public class HstInstrumentModel extends InstrumentModel {

//  __ Static Data Members _____________________________________________________
	
	/** Private long internal id used for serialization.
	 */
	private static final long serialVersionUID = -2079105061650860187L;

//  __ Data Members____________________________________________________________

	/** The configuration property specifying the format for magnitude input to the SynPhot CGI's */
	private String fSynPhotMagForm;

	/** The configuration property specifying the form of spectral element names
	 *	in throughput and bandpass calculation
	 */
	private String fSynPhotSpecElem;

       /** The class to be instantiated for the default
       * overhead time calculations
        */
       private Class fOverheadCalculatorClass;

	/** The name of the default detector to be added to a new instrument
	 */
	private String fDefaultDetector;

	/** False when the model was initialized from an explicit init file.
	 */
	private boolean fAutoInit = true;

	/** The model increment in percent for modifying the model sky
	    spectrum to reflect excess surface brightness
	 */
	private double fSkyModelIncrement;


	private static final String SKYMODELINCREMENT_PROPERTY = "SkyModelIncrement";

	private static final String SYNPHOTMAGFORM_PROPERTY = "SynPhotMagForm";

	private static final String SYNPHOTSPECELEM_PROPERTY = "SynPhotSpecElem";

	private static final String DEFAULTDETECTOR_PROPERTY = "DefaultDetector";

	private static final String OVERHEADCALCULATORCLASS_PROPERTY = "OverheadCalculatorClass";

//  __ Constructor(s) __________________________________________________________

	/** Creates a default HST model without an init file. */
    public HstInstrumentModel()
    {
		// Without an init file, fAutoInit stays true.
		this("HST", null);
    }

	public HstInstrumentModel(String inDirName, String initFile)
	{
		super(inDirName);
		// Defaults are set before the init file is read, so the file can override the 5.0
		// increment.
		pThroughputSupported = true;
		fSkyModelIncrement = 5.0;
		if (initFile != null) {
			fAutoInit = false;
			initFromResources(initFile);
		}
	}



//  __ Methods _________________________________________________________________

    /**
     * Creates a default instance of an Instrument of this model.
     * In the HST case, the instrument is instantiated and
     * a default aperture and filter are selected.
     */
    public Instrument createInstrument()
    {
		// The instrument is created held and released only after the default detector and filters
		// are set.
		HstInstrument newInst = new HstInstrument(this, true);
		setDefaultValues(newInst);
		newInst.setHolding(false);
		return newInst;
    }

    /**
	 * Creates an instrument from the map.
     */
	public Instrument createInstrument(Map data)
	{
		HstInstrument newInst = new HstInstrument(this, true);
		// Same held-then-release pattern as above, with values taken from the map.
		newInst.initializeFromMap(data);
		newInst.setHolding(false);
		return newInst;
	}


    /**
     * Sets some default detector (and aperture) and filter(s), as appropriate for the HST Instrument.
     */
    public void setDefaultValues(Instrument instrument)
    {
		try
		{
			// fDefaultDetector is null when the resources gave no DefaultDetector. A vetoed
			// detector is ignored, and filters are still chosen.
			instrument.setDetector(fDefaultDetector);
		}
		catch (PropertyVetoException e)
		{
			// ignore
		}
		instrument.chooseFilters();
    }

	/**
	   Default is to initialize; returns false when the model was
	   initialized from an explicit init file.
	*/
	public boolean isAutoInitialize()
	{
	    return fAutoInit;
	}

    /**
    * Overrides this to create just the proper class of OverheadCalculator.
    * If none was specified, then an instance of a stub will be returned, as a safety net
    * for the client.
    **/
    public OverheadCalculator createOverheadCalculator()
    {
        if (fOverheadCalculatorClass != null)
        {
            try
            {
                // The configured class needs an accessible no-argument constructor. A class that
                // is not an OverheadCalculator throws ClassCastException here, and that exception
                // is not caught.
                OverheadCalculator temp = (OverheadCalculator)fOverheadCalculatorClass.newInstance();
                MessageLogger.getInstance().writeDebug(this, "Overhead calculator created.");
                return temp;
            }
            catch (InstantiationException | IllegalAccessException e)
            {
            }
        }
        // Reached when no class is configured or instantiation failed, so this method never
        // returns null.
        return new StubLocalOverheadCalculator();
    }


// ===== Package methods ==============================


	/** Initializes the model from the specified resources.
	    Initialize the listed resources into fields of this
	    model.

	*/
	public void initFromResources(DataContainer inRes)
	{
		// The superclass reads its keys first, then the HST-specific keys are read.
		super.initFromResources(inRes);
		initSynPhotPropertiesFromResources(inRes);
		initDefaultInstrumentPropertiesFromResources(inRes);
        initOverheadCalculatorFromResources(inRes);
		try
		{
			// IllegalArgumentException is passed over silently and any other failure is logged;
			// either way the increment keeps its current value, 5.0 unless set before.
			double incr = inRes.getDataValueAsDouble(SKYMODELINCREMENT_PROPERTY);
			setSkyModelIncrement(incr);
		}
		catch (IllegalArgumentException e)
		{
		}
		catch (Exception e2)
		{
			MessageLogger.getInstance().writeWarning(this, e2.toString());
		}
	}


	private void initSynPhotPropertiesFromResources(DataContainer inRes)
	{
		try
		{
			// Each key is read independently, so one missing value leaves its field null without
			// blocking the other.
			fSynPhotMagForm = inRes.getDataValueAsString(SYNPHOTMAGFORM_PROPERTY);
		}
		catch (IllegalArgumentException e)
		{
		}
		catch (Exception e2)
		{
			MessageLogger.getInstance().writeWarning(this, e2.toString());
		}
		try
		{
			fSynPhotSpecElem = inRes.getDataValueAsString(SYNPHOTSPECELEM_PROPERTY);
		}
		catch (IllegalArgumentException e)
		{
		}
		catch (Exception e2)
		{
			MessageLogger.getInstance().writeWarning(this, e2.toString());
		}
	}

	private void initDefaultInstrumentPropertiesFromResources(DataContainer inRes)
	{
		try
		{
			fDefaultDetector = inRes.getDataValueAsString(DEFAULTDETECTOR_PROPERTY);
		}
		catch (IllegalArgumentException e)
		{
		}
		catch (Exception e2)
		{
			MessageLogger.getInstance().writeWarning(this, e2.toString());
		}
	}

       private void initOverheadCalculatorFromResources(DataContainer inRes)
       {
               try
               {
                       fOverheadCalculatorClass = inRes.getDataValueAsClass(OVERHEADCALCULATORCLASS_PROPERTY);
                       // If the lookup returned null, getName throws, the warning below is logged,
                       // and the field stays null, so the stub calculator is used.
                       MessageLogger.getInstance().writeDebug(this, "Overhead calculator class " + fOverheadCalculatorClass.getName() + " loaded.");
               }
               catch (IllegalArgumentException e)
               {
               }
               catch (Exception e2)
               {
                       MessageLogger.getInstance().writeWarning(this, e2.toString());
               }
       }


	public void calcThroughput(Instrument inst)
	{
			// inst must be an HstInstrument; any other Instrument throws ClassCastException.
			CgiManager.getInstance().
				queueCommand(new CgiSynPhotThroughput((CgiRequestor) inst,
						   (HstInstrument)inst,
						   ExposureCalculatorPreferences.getInstance().getPlotPoints()));
	}

       /* Format the grating name to work with the passed-in wavelength.
           Meant to be overridden for gratings with different prescriptions for behavior
           based on the specified wavelength.
        */
       public String getSynPhotGratingNameSuffix(Filter filt, Wavelength targWL)
	{
		// null means the grating name gets no suffix.
		return null;
	}

	/** Returns the SynPhot name of the element; the wavelength is not used here.
	 */
	public String getSynPhotFilterName(Filter f, Wavelength wl) {
                return getSynPhotFilterName(f);
	 }

	public String getSynPhotFilterName(Filter f) {
                // A null filter gives a null name.
                if (f != null)
                        return f.getName();
                else
                        return null;
	}

	public void calcBandpass(Instrument inst, jsky.science.Wavelength inWL)
	{
	    HstInstrument hInst = (HstInstrument)inst;
	    CgiSynPhotBandpass cgi = new CgiSynPhotBandpass((CgiRequestor)inst, hInst, inWL);
	    Wavelength1DModel throughput = hInst.getThroughputDataSet();
	    // No remote request is made. The passband of the current throughput is delivered straight
	    // to the instrument and routed by the command's key, which must match the "bandpass"
	    // handler.
	    hInst.cgiResponse(new CgiResponseEvent(cgi, throughput.getPassband()));
	}

	/**
	 * <p>Returns the current model sky spectrum increment, in percent.
	 *
	 * @return <p>A double giving the current model sky spectrum increment.
	 */
	public double getSkyModelIncrement()
	{
	    return fSkyModelIncrement;
	}

	/**
	 * <p>Allows the model sky spectrum increment to be set to different
	 *    values.
	 *
	 * @param increment A double giving the new model sky spectrum increment.
	 *
	 */
	protected void setSkyModelIncrement(double increment)
	{
	    // No range check; any value, including a negative one, is stored.
	    fSkyModelIncrement = increment;
	}

	public String getSynPhotMagForm()
	{
		return fSynPhotMagForm;
	}

	public String getSynPhotSpecElem()
	{
		return fSynPhotSpecElem;
	}

}
