package edu.belsavel.hst;

import gov.nasa.gsfc.sea.expcalc.ExposureCalculatorPreferences;
import gov.nasa.gsfc.sea.science.Aperture;
import gov.nasa.gsfc.sea.science.Instrument;
import gov.nasa.gsfc.sea.science.InstrumentModel;
import gov.nasa.gsfc.util.CgiManager;
import gov.nasa.gsfc.util.CgiRequestor;
import gov.nasa.gsfc.util.CgiResponseEvent;
import gov.nasa.gsfc.util.MessageLogger;
import gov.nasa.gsfc.util.UtilException;
import gov.nasa.gsfc.util.resources.InvalidTypeConversionException;
import gov.nasa.gsfc.util.resources.Resources;
import gov.nasa.gsfc.util.resources.XMLResourcesReader;

import java.beans.PropertyChangeEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import jsky.science.Wavelength1DArray;

/**
 * <P>This is the HST specific subclass of Instrument.
 **/
public class HstInstrument extends Instrument implements CgiRequestor {



//  __ Static Data Members _____________________________________________________

    /** Private long internal id used for serialization. */
    private static final long serialVersionUID = -6096916372895710671L;

//  __ Data Members____________________________________________________________

    /** This field describes an error has occurred during the interaction with the SynPhot.
	Null, if there are no error(s).
    */
    protected String fErrorMessage = null;

    /** A reference to the user preferences, cached as a field.
     */
    private ExposureCalculatorPreferences fPrefs = null;

    /** Handlers for CGI responses, keyed by command name; created lazily.
     */
    private transient HashMap cgiHandlers;

    protected static final String RESOURCE_FILENAME = "/datafiles/HstApertures.dat";

    protected static final String FOCAL_PLANE_LIST_KEY = "FocalPlane";

//  __ Constructor(s) __________________________________________________________

    /**
     * Creates an empty Instrument; used for restoring from the disk.
     **/
    public HstInstrument()
    {
        // Restoring from disk always starts from the HST/ACS model, created in the held state.
        this("HST/ACS", true);
    }

    /**
     * Creates a new instrument for the instrument model of the given name.
     */
    public HstInstrument(String inModelName, boolean hold)
    {
        this(InstrumentModel.getModel(inModelName), hold);
    }

    /**
     * Creates a new instrument from an InstrumentModel and registers it
     * as a listener on the user preferences.
     */
    public HstInstrument(InstrumentModel inModel, boolean hold)
    {
        super(inModel, hold);
        // The throughput data set is installed before this instance registers as a preference
        // listener, so a preference change can never find it missing.
        setThroughputDataSet(new ThroughputDataSet());
        fPrefs = ExposureCalculatorPreferences.getInstance();
		// The shared preferences keep a reference to this instance until reset() removes it.
		fPrefs.addPropertyChangeListener(this);
    }



//  __ Methods _________________________________________________________________

    /**
     * @see Instrument#calcThroughput
     */
    public void calcThroughput()
    {
		// Queues the request and returns at once; the result comes back later through cgiResponse.
		// The point count is read from the preferences when the command is queued.
		CgiManager.getInstance().
			queueCommand(new CgiSynPhotThroughput(this, this,
					   ExposureCalculatorPreferences.getInstance().getPlotPoints()));
    }

    /**
     * @see Instrument#isLocal
     */
    public boolean isLocal()
    {
		return CgiManager.getInstance().isLocal();
    }

    /** Adds a CGI request handler to the map.
    */
    private void addHandler(CgiHandler next)
    {
		// Handlers are keyed by name, so a second handler with the same name replaces the first.
		cgiHandlers.put(next.getName(), next);
    }


    /** Resets the cgiHandlers so that they are re-initialized on next use.
    */
    private void fixHandlers() {cgiHandlers = null;}


    /** Lazy load of the cgi handlers after a clone.
    */
    private void initCgiHandlers()
    {
		// The map is transient, so it is null after deserialization as well as after clone; both
		// cases rebuild it here.
		if (cgiHandlers == null)
		{
			cgiHandlers = new HashMap();

			// These names must match the keys of the commands this instance queues, or cgiResponse
			// finds no handler.
			addHandler(new ThroughputHandler());
                        addHandler(new FirePropertyChangeHandler("bandpass", "Bandpass"));

		}
    }

     public void cgiResponse(CgiResponseEvent inEvent)
    {
		initCgiHandlers();
		// Every command key must have a handler registered above; an unknown key leaves handler
		// null.
		CgiHandler handler =
		    (CgiHandler)cgiHandlers.get(inEvent.getCommand().getKey());
		handler.handleEvent(inEvent);
    }

    public void propertyChange(PropertyChangeEvent e)
    {
        // Only the wavelength range and point count trigger a new throughput request; other
        // preference changes are dropped, and events from other sources go to the superclass.
        if (e.getSource() == fPrefs)
        {
            if (e.getPropertyName().equals("WavelengthMinimum") ||
                e.getPropertyName().equals("WavelengthMaximum") ||
                e.getPropertyName().equals("PlotPoints"))
            {
                updateThroughput();
            }
        }
        else
            super.propertyChange(e);
    }


    /**
     * Create a copy of this instrument.
     */
    public Object clone()
    {
		HstInstrument result = (HstInstrument)super.clone();
		// The handlers are inner classes bound to the instance that created them. Clearing the map
		// makes the clone build its own handlers instead of reusing ones that act on the original.
		result.fixHandlers();
		return result;
    }


    public void reset()
    {
		super.reset();
		// Once fPrefs is null, no event source matches it, so later events all go to the
		// superclass.
		fPrefs.removePropertyChangeListener(this);
		fPrefs = null;
    }

    public boolean equals(Object obj)
    {
		if (obj == this) return true;
		if (!(obj instanceof HstInstrument)) return false;
		// No HST-specific state is compared; equality is the superclass test plus the type check.
		if (!super.equals(obj)) return false;
		return true;
    }

    /**
     * If an error occurred during the SynPhot interaction,
     * return the error message.<p>
     * Return null when there is no error.
     */
    public String getErrorMessage()
    {
		return fErrorMessage;
    }

// ===== Private classes and interfaces ===============

    /** Handles the CGI response for one command, so the various handlers can be created in initCgiHandlers.
     */
    abstract class CgiHandler {
	public abstract String getName();
	public abstract void handleEvent(CgiResponseEvent inEvent);
    }

    class ThroughputHandler extends CgiHandler {
	public String getName() {
	    return "throughput";
	}
	public void handleEvent(CgiResponseEvent event) {
	    Wavelength1DArray ds = (Wavelength1DArray)getThroughputDataSet();
	    // All three branches fall through to clearing the pending flag, so a failed request never
	    // leaves the data set pending.
	    if (event.getResponse() instanceof Exception) {
		ds.setException((Exception)event.getResponse());
	    }
	    else if (event.getResponse() instanceof Wavelength1DArray) {
		Wavelength1DArray response =
		    (Wavelength1DArray)event.getResponse();
		// The data is replaced in place, so anyone holding ds sees the new values.
		ds.replaceDataSet(response);
		firePropertyChange("Throughput", null, ds);
	    }
	    else { // error condition
		ds.setException(new UtilException(this,
						  "Expected Wavelength1DArray, got " +
						  event.getResponse().getClass() +
						  ", ignoring"));
	    }
	    ds.setPending(false);
	}
    }

    class FirePropertyChangeHandler extends CgiHandler {
	private String eventName;
	private String propertyName;

	FirePropertyChangeHandler(String event, String property) {
	    eventName = event;
	    propertyName = property;
	}

	public String getName() {
	    return eventName;
	}
	public void handleEvent(CgiResponseEvent event) {
	    firePropertyChange(propertyName, null, event.getResponse());
	}
    }

    protected void finalize() throws Throwable {
        System.out.println("*** [" + this.getClass() + ".finalize] ****");
    }

    protected void loadApertures() {
	if (apertures == null) {
	    apertures = new HashMap();
	    XMLResourcesReader reader = new XMLResourcesReader();
	    Resources fpResources = new Resources();
	    fpResources = reader.readResources(RESOURCE_FILENAME, fpResources);
	    try {
		Vector focalPlanes = fpResources.getDataValueAsVector(FOCAL_PLANE_LIST_KEY);
		Resources focalPlane = null;
		Aperture next;
		Enumeration focalPlanesEnum = focalPlanes.elements();
		while (focalPlanesEnum.hasMoreElements()) {
		    focalPlane = (Resources)focalPlanesEnum.nextElement();
		    // Each focal-plane entry must convert to an Aperture. Apertures are keyed by name, so
		    // a later duplicate replaces an earlier one.
		    next = (Aperture)focalPlane.getDataValueAsResourceable();
		    apertures.put(next.getName(), next);
		}
	    }
	    catch (InvalidTypeConversionException ex) {
		// apertures is already non-null here, so entries added before the failure stay and loading
		// is not retried.
		MessageLogger.getInstance().writeError("Instrument",
						       "Error parsing resource file: " + ex.toString());
	    }
	}
    }

}
