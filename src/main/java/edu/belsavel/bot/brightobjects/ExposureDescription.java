package edu.belsavel.bot.brightobjects;

import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.SynonymMap;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds an exposure's properties as string values keyed by name, each with a display title, and
 * reports changes to bound listeners. Every built-in property exists from construction, and
 * setting an unknown name is rejected.
 */
public class ExposureDescription implements BrightObjectExposureInterface, PropertyChangeListener {
	// property names
	public static final String DEFAULT_PROPERTY_VALUE = "";

	public static final String DETECTOR_PROPERTY = "Detector";

	private static final String DETECTOR_PROPERTY_TITLE = "Detector";

	public static final String EXPOSURE_TIME_PROPERTY = "ExposureTime";

	private static final String EXPOSURE_TIME_PROPERTY_TITLE = "Exposure Time (Seconds)";

	public static final String INSTRUMENT_PROPERTY = "Instrument";

	private static final String INSTRUMENT_PROPERTY_TITLE = "Instrument";

	public static final String OBSERVATORY_PROPERTY = "Observatory";

	private static final String OBSERVATORY_PROPERTY_TITLE = "Observatory";

	public static final String SPECTRAL_ELEMENT_PROPERTY = "SpectralElement";

	private static final String SPECTRAL_ELEMENT_PROPERTY_TITLE = "Spectral Element";

	public static final String SUB_EXPOSURE_TIME_PROPERTY = "SubExposureTime";

	private static final String SUB_EXPOSURE_TIME_PROPERTY_TITLE = "Sub-Exposure Time (Seconds)";

	public static final String TELESCOPE_PROPERTY = "Telescope";

	private static final String TELESCOPE_PROPERTY_TITLE = "Telescope";

	public static final String NAME_PROPERTY = "Name";

	private static final String NAME_PROPERTY_TITLE = "Name";

	// property map
	private final SynonymMap fProperties = new SynonymMap();

	// title map
	protected final SynonymMap fPropertyTitles = new SynonymMap();

	// set of names of derived properties
	private final Set fDerivedProperties = new HashSet();

	// property change support
	private final PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(this);

	private Coords fCentralCoordinates = null;

// PUBLIC CONSTRUCTORS

	public ExposureDescription() {
		// Fills both maps before the listener is registered, so these direct puts fire no events.
		initialize();

		// Keeps the sub-exposure time equal to the exposure time. After setExposureTime(30.0) both
		// hold "30.0", and getSubExposureTime returns 30.0.
		addPropertyChangeListener(EXPOSURE_TIME_PROPERTY, this);
	}

	public void setCentralCoordinates(Coords iCoordinates) {
		fCentralCoordinates = iCoordinates;
	}

	public Coords getCentralCoordiantes() {
		return fCentralCoordinates;
	}

	/**
	 * Requires an exact class match, so a subclass instance never equals a base instance. The
	 * central coordinates take no part in equality or in the hash.
	 */
	public boolean equals(Object iCompareObject) {
		boolean lEqualsSoFar = iCompareObject != null && iCompareObject.getClass() == this.getClass();
		if (lEqualsSoFar) {
			ExposureDescription lCompareExposure = (ExposureDescription)iCompareObject;

			lEqualsSoFar = lCompareExposure.getProperties().equals(getProperties())
				&& lCompareExposure.fPropertyTitles.equals(fPropertyTitles)
				&& lCompareExposure.fDerivedProperties.equals(fDerivedProperties);
		}
		return lEqualsSoFar;
	}

	/**
	 * Uses the same three maps as equals, so equal objects hash alike.
	 */
	public int hashCode() {
		return fProperties.hashCode() + fPropertyTitles.hashCode() + fDerivedProperties.hashCode();
	}

	/**
	* Recalculate the derived sub-exposure time whenever the exposure time is changed.
	**/
	public void propertyChange(PropertyChangeEvent iEvent) {
		// we are only listening to changes in properties we own
		if (iEvent.getSource() == this) {
			// Only the exposure time drives the derived value, and its string is copied without
			// parsing.
			if (EXPOSURE_TIME_PROPERTY.equals(iEvent.getPropertyName())) {
				setDerivedProperty(SUB_EXPOSURE_TIME_PROPERTY, getDefinedProperty(EXPOSURE_TIME_PROPERTY));
			}
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener iListener) {
		fPropertyChangeSupport.addPropertyChangeListener(iListener);
	}

	public void addPropertyChangeListener(String iPropertyName, PropertyChangeListener iListener) {
		fPropertyChangeSupport.addPropertyChangeListener(iPropertyName, iListener);
	}

	public void removePropertyChangeListener(PropertyChangeListener iListener) {
		fPropertyChangeSupport.removePropertyChangeListener(iListener);
	}

	public void removePropertyChangeListener(String iPropertyName, PropertyChangeListener iListener) {
		fPropertyChangeSupport.removePropertyChangeListener(iPropertyName, iListener);
	}

// GETTERS

	public String getDetector() { return getDefinedProperty(DETECTOR_PROPERTY); }

	/**
	 * Returns null both for an unknown name and for a property stored as null.
	 */
	protected final String getDefinedProperty(String iPropertyName) {
		String lProperty = null;
		try {
			lProperty = getProperty(iPropertyName);
		} catch (Exception lException) {
			// unknown property: return null
		}
		return lProperty;
	}

	public double getExposureTime() {
		// The initial empty value fails to parse, so it yields NaN.
		double lExposureTime = Double.NaN;
		try {
			String expTimeString = getDefinedProperty(EXPOSURE_TIME_PROPERTY);
			return Double.parseDouble(expTimeString);
		} catch (NumberFormatException lException) {
			// not a number: return NaN
		}

		return lExposureTime;
	}

	public String getInstrument() {
		return getDefinedProperty(INSTRUMENT_PROPERTY);
	}

	public String getName() {
		return getDefinedProperty(NAME_PROPERTY);
	}

	public String getObservatory() {
		return getDefinedProperty(OBSERVATORY_PROPERTY);
	}

	public String getSpectralElement() {
		return getDefinedProperty(SPECTRAL_ELEMENT_PROPERTY);
	}

	public SynonymMap getProperties() { return (SynonymMap)fProperties.clone(); }

	/**
	* Add a property to the property map if it is not already there.
	*
	* @param iPropertyName property name or key
	* @param iPropertyTitle title displayed to user for this property
	* @param iInitialValue the initial value of the property
	**/
	protected final void addProperty(String iPropertyName, String iPropertyTitle, String iInitialValue) {
		// The first registration wins: an existing name keeps its value and title.
		if (!fProperties.containsKey(iPropertyName)) {
			fProperties.put(iPropertyName, iInitialValue);

			fPropertyTitles.put(iPropertyName, iPropertyTitle);
		}
	}

	/**
	* Gets the value associated with
	* supplied property name or key.
	*
	* @param iPropertyName the name or key of the desired property.
	* @return the value set to the property, converted to a string.
	* @throws Exception if property is not found
	**/
	public String getProperty(String iPropertyName) throws Exception {
		String lProperty = (String)fProperties.get(iPropertyName);

		// A null from the map is ambiguous, so the key check separates a property holding null
		// from one that does not exist.
		if (lProperty == null && !fProperties.containsKey(iPropertyName)) {
			throw new Exception("Property name \"" + iPropertyName + "\" not found.");
		}

		return lProperty;
	}

	public String getPropertyTitle(String iPropertyName) throws Exception {
		String lTitle = (String)fPropertyTitles.get(iPropertyName);

		if (lTitle == null && !fPropertyTitles.containsKey(iPropertyName)) {
			throw new Exception("Property name \"" + iPropertyName + "\" not found.");
		}

		return lTitle;
	}

	/**
	* Get this exposure description's sub-exposure time.
	*
	* @return the sub-exposure time parsed from its property value.
	**/
	public double getSubExposureTime() {
		// Unlike getExposureTime, this does not catch the parse failure: an empty value throws
		// NumberFormatException.
		return Double.parseDouble(getDefinedProperty(SUB_EXPOSURE_TIME_PROPERTY));
	}

	public HashMap getSynonyms() { return (HashMap)fProperties.getSynonyms().clone(); }

	public String getTelescope() {
		return getDefinedProperty(TELESCOPE_PROPERTY);
	}

	protected final boolean isPropertyDefined(String iName) {
		Object lValue = getDefinedProperty(iName);
		boolean lItsDefined = false;

		// Defined means non-null and non-empty, so the initial empty default counts as undefined.
		if (lValue != null && lValue.toString().length() > 0) {
			lItsDefined = true;
		}
		return lItsDefined;
	}

// SETTERS

	protected final void setDefinedProperty(String iPropertyName, Object iValue) {
		// Wraps the checked exception in an IllegalArgumentException so the public setters need no
		// throws clause. The stack trace is also printed to standard error.
		try {
			setProperty(iPropertyName, iValue);
		} catch (Exception lException) {
			System.err.println("ExposureDescription Set Defined Property Error");
			lException.printStackTrace();
			throw new IllegalArgumentException("Couldn't set Propoerty: " + iPropertyName + " to " + iValue, lException);
		}
	}

	public void setDetector(Object iDetector) {
		setDefinedProperty(DETECTOR_PROPERTY, iDetector);
	}

	/**
	* Set the exposure time for this exposure description.
	**/
	public void setExposureTime(double iTime) {
		setDefinedProperty(EXPOSURE_TIME_PROPERTY, iTime);
	}

	public void setInstrument(Object iInstrument) {
		setDefinedProperty(INSTRUMENT_PROPERTY, iInstrument);
	}

	public void setName(String iName) {
		setDefinedProperty(NAME_PROPERTY, iName);
	}

	public void setObservatory(Object iObservatory) {
		setDefinedProperty(OBSERVATORY_PROPERTY, iObservatory);
	}

	public void setSpectralElement(Object iSpectralElement) {
		// The value is lowercased before storing, and a null argument throws NullPointerException
		// here.
		setDefinedProperty(SPECTRAL_ELEMENT_PROPERTY, iSpectralElement.toString().toLowerCase());
	}

	/**
	* Sets the value associated with
	* supplied property name or key
	* and notifies the property change listeners.
	*
	* Derived properties cannot be set (they return derived values)
	*
	* @param iPropertyName the name or key of the desired property.
	* @param iNewValue the new value of the property, stored as a String.
	* @throws Exception if the property is unknown or derived
	**/
	public void setProperty(String iPropertyName, Object iNewValue) throws Exception {
		Object lOldValue = null;

		if (fProperties.containsKey(iPropertyName)) {
			if (!fDerivedProperties.contains(iPropertyName)) {
				lOldValue = getProperty(iPropertyName);
				if (iNewValue != null) {
					// Values are stored as their toString(); for example, setExposureTime(12.5)
					// stores "12.5".
					fProperties.put(iPropertyName, iNewValue.toString());
				} else {
					fProperties.put(iPropertyName, null);
				}
				// The old value is the stored string, but the new value is passed as given. A
				// non-String value therefore never equals it and the event always fires, so the
				// exposure-time listener runs even when the time is unchanged.
				fPropertyChangeSupport.firePropertyChange(iPropertyName, lOldValue, iNewValue);
			} else {
				// throw exception that derived properties can't be set
				throw new Exception(iPropertyName + " is a derived property and may not be set.");
			}
		} else {
			throw new Exception(iPropertyName + " is not a bound property if this ExposureDescription");
		}
	}

	/**
	* Sets the value of a derived property and notifies
	* the property change listeners.
	* Unknown property names are ignored.
	*
	* @param iPropertyName name of the derived property.
	* @param iNewValue the new value of the property.
	**/
	protected void setDerivedProperty(String iPropertyName, Object iNewValue) {
		// Skips the derived-property check that setProperty applies, and stores the value as given
		// rather than through toString(). getProperty casts stored values to String.
		if (fProperties.containsKey(iPropertyName)) {
			Object lOldValue = getDefinedProperty(iPropertyName);
			fProperties.put(iPropertyName, iNewValue);
			fPropertyChangeSupport.firePropertyChange(iPropertyName, lOldValue, iNewValue);
		}
	}

	public void setPropertyTitle(String iPropertyName, String iTitle) throws Exception {
		// Only titles already present can be changed; new names need addProperty.
		if (fPropertyTitles.containsKey(iPropertyName)) {
			fPropertyTitles.put(iPropertyName, iTitle);
		} else {
			throw new Exception(iPropertyName + " is not a bound property if this ExposureDescription");
		}
	}

	public void setTelescope(Object iTelescope) {
		setDefinedProperty(TELESCOPE_PROPERTY, iTelescope);
	}

// PRIVATE METHODS

	private void initialize() {
		// Every built-in property starts at the empty default, so isPropertyDefined is false for
		// all of them until they are set.
		fProperties.put(DETECTOR_PROPERTY, DEFAULT_PROPERTY_VALUE);
		fProperties.put(EXPOSURE_TIME_PROPERTY, DEFAULT_PROPERTY_VALUE);
		fProperties.put(INSTRUMENT_PROPERTY, DEFAULT_PROPERTY_VALUE);
		fProperties.put(OBSERVATORY_PROPERTY, DEFAULT_PROPERTY_VALUE);
		fProperties.put(NAME_PROPERTY, DEFAULT_PROPERTY_VALUE);
		fProperties.put(SPECTRAL_ELEMENT_PROPERTY, DEFAULT_PROPERTY_VALUE);
		fProperties.put(SUB_EXPOSURE_TIME_PROPERTY, DEFAULT_PROPERTY_VALUE);
		fProperties.put(TELESCOPE_PROPERTY, DEFAULT_PROPERTY_VALUE);

		fPropertyTitles.put(DETECTOR_PROPERTY, DETECTOR_PROPERTY_TITLE);
		fPropertyTitles.put(EXPOSURE_TIME_PROPERTY, EXPOSURE_TIME_PROPERTY_TITLE);
		fPropertyTitles.put(INSTRUMENT_PROPERTY, INSTRUMENT_PROPERTY_TITLE);
		fPropertyTitles.put(OBSERVATORY_PROPERTY, OBSERVATORY_PROPERTY_TITLE);
		fPropertyTitles.put(SPECTRAL_ELEMENT_PROPERTY, SPECTRAL_ELEMENT_PROPERTY_TITLE);
		fPropertyTitles.put(NAME_PROPERTY, NAME_PROPERTY_TITLE);
		fPropertyTitles.put(SUB_EXPOSURE_TIME_PROPERTY, SUB_EXPOSURE_TIME_PROPERTY_TITLE);
		fPropertyTitles.put(TELESCOPE_PROPERTY, TELESCOPE_PROPERTY_TITLE);
	}

	/**
	 * Registered in both maps so the synonym resolves for values and titles alike.
	 */
	public void addSynonym(String iSynonym, String iPropertyName) throws Exception {
		fProperties.addSynonym(iSynonym, iPropertyName);
		fPropertyTitles.addSynonym(iSynonym, iPropertyName);
	}

	public void addSynonym(String iSynonym, String iPropertyName, String iPropertyTitle) throws Exception {
		addSynonym(iSynonym, iPropertyName);

		// Replaces the property's existing title.
		fPropertyTitles.put(iPropertyName, iPropertyTitle);
		fPropertyTitles.addSynonym(iSynonym, iPropertyName);
	}
}
