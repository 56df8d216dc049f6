package edu.belsavel.hst;

import edu.belsavel.ocm.InferenceResults;
import edu.belsavel.ocm.hst.HstConstraintManager;
import edu.belsavel.ocm.hst.HstExposureConstraintContext;
import edu.belsavel.ocm.hst.InstrumentConfig;
import edu.belsavel.ocm.hst.InstrumentOptionalParameter;
import edu.belsavel.ocm.hst.InstrumentSpectralElement;
import edu.belsavel.utilities.Range;

import gov.nasa.gsfc.sea.science.Instrument;
import gov.nasa.gsfc.sea.science.InstrumentModel;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import jsky.science.Passband;
import jsky.science.ScienceObjectModel;
import jsky.science.ScienceObjectNodeModel;
import jsky.science.Wavelength;
import jsky.util.ReplaceablePropertyChangeListener;
import jsky.util.ReplacementEvent;

/**
 * Constraint context for an HST instrument.  Some unsupported elements
 * (such as the ACS HRC-OCCULT0.8 aperture) are removed from the legal
 * values whenever the context is set.
 */
public class ConstraintContextModel extends HstExposureConstraintContext
    implements ScienceObjectModel, Cloneable
{

    private static HashSet  instrumentSet =null;
    public static final String OBS_WAVELENGTH = "Obs Wavelength";
    public static final String RAMP_WAVELENGTH = "Ramp Wavelength";
    public static final String CENTRAL_WAVELENGTH = "Grating Central Wavelength";
    private static java.util.HashMap unitMap = new java.util.HashMap();
    private static java.util.HashMap nameMap;

    static {
        unitMap.put("NICMOS", Wavelength.MICRON);
        unitMap.put("ACS", Wavelength.ANGSTROM);
        unitMap.put("STIS", Wavelength.ANGSTROM);

        nameMap = new java.util.HashMap();
        nameMap.put("NICMOS", OBS_WAVELENGTH);
        nameMap.put("ACS", RAMP_WAVELENGTH);
        nameMap.put("STIS", CENTRAL_WAVELENGTH);
    }
    
    private Instrument parentObject;
    private java.util.HashMap localComponents = new java.util.HashMap();
    private Vector wheelList;
    private HashMap wheelMap;


    public ConstraintContextModel() {
        super(HstConstraintManager.getInstance());
    }

    public ConstraintContextModel(HstConstraintManager constraintManager)
    {
        super(constraintManager);
    }

    /**
     * return a list of legal instrument names
     * @return String[] list of instrument names
     */
    public String[] getInstrumentList()
    {
	String[] result;
        // Every method in this class locks on the class object, so all instances share one lock.
        // Nested calls such as setSelf into removeUnsupportedElements re-enter it.
        synchronized(ConstraintContextModel.class){
            // The set is static and is built on the first call, from whichever instance makes it.
            // Later instances reuse that set.
            if (instrumentSet == null)
                        initInstruments();
        
            result = new String[instrumentSet.size()];
            instrumentSet.toArray(result);
        }
        
        return result;
    }
    
    private void initInstruments()
    {
        synchronized(ConstraintContextModel.class){
            instrumentSet = new HashSet();
            HashSet values = getAllElements(CONFIG_ATTRIBUTE);
            Iterator iter = values.iterator();
            InstrumentConfig temp;
            String configName;
            int slashPos;
            String nextInstrument;

            while (iter.hasNext())
            {
                temp = (InstrumentConfig)iter.next();
                configName = temp.getName();
                slashPos = configName.indexOf('/');
                // Instrument names are the part of each config name before the first '/'.
                if(slashPos==-1) {
                    // No slash: the config name itself is taken as the
                    // instrument name.
                    instrumentSet.add(configName);
                    continue;
                }
                nextInstrument = configName.substring(0,slashPos);
                instrumentSet.add(nextInstrument);
            }

            Vector modelList = InstrumentModel.getAllModels();
            HashSet modelNames = new HashSet();
            Iterator modelListIter = modelList.iterator();
            InstrumentModel next;
            String name;

            while (modelListIter.hasNext())
            {
                next = (InstrumentModel)modelListIter.next();
                name = next.getName();
                modelNames.add(name);
            }
            // Only names that also have an InstrumentModel of the same name are kept.
            instrumentSet.retainAll(modelNames);
        }
    }
    
    public ScienceObjectNodeModel getParent()
    {
        synchronized(ConstraintContextModel.class){
            return parentObject;
        }
    }
    
    public void setParent(ScienceObjectNodeModel model)
    {
        synchronized(ConstraintContextModel.class){
            // The parent must be an Instrument, or the cast throws. It must be set before
            // setSelfInstrumentModule is called.
            parentObject = (Instrument)model;
        }
    }

    /**
     * The implementation here makes no attempt to link the new instance
     * with the old one; no property listeners are re-linked.
     */

    public Object clone()
    {
        synchronized(ConstraintContextModel.class){
            // Null is returned if super.clone throws.
            Object temp = null;
            try {
                temp = super.clone();
            }
            catch (CloneNotSupportedException e) {}
            return temp;
        }
    }

    /**
     * The ScienceObjectModel methods below are no-ops. Listeners are never stored, names and
     * labels are null, and isValid always reports false.
     */
    public boolean isHolding()
    {
	return false;
    }

    public void setHolding(boolean hold)
    {
    }

    public boolean isTracing()
    {
	return false;
    }

    public void setTracing(boolean trace)
    {
    }

    public void addPropertyChangeListener(ReplaceablePropertyChangeListener listener)
    {
    }

    public void removePropertyChangeListener(ReplaceablePropertyChangeListener listener)
    {
    }

    public void clearAllListeners()
    {
    }

    public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
    {
    }

    public String getName()
    {
	return null;
    }

    public void setName(String name)
    {
    }

    public String getLabel()
    {
	return null;
    }

    public Exception getException()
    {
	return null;
    }

    public void setException(Exception e)
    {
    }

    public boolean isValid()
    {
	return false;
    }

    public void replaceObject(ReplacementEvent e)
    {
    }

    public void propertyChange(PropertyChangeEvent p)
    {
    }

    /**
     * Delegates to setSelf, followed by a call back to the parent
     * instrument to cause its handleContextChange() method to fire.
     */
    public void setSelfInstrumentModule(HashMap attributes)
    {
        synchronized(ConstraintContextModel.class){
            setSelf(attributes);
            // This runs after setSelf, so the parent sees the wheel caches cleared and the
            // unsupported values already removed.
            parentObject.handleContextChange();
        }
    }

    public InstrumentSpectralElement getSpectralElement(String name)
    {
        InstrumentSpectralElement element;
        synchronized(ConstraintContextModel.class){
            // The lookup goes through the shared manager instance, which need not be the manager
            // given to the constructor.
            HstConstraintManager temp = HstConstraintManager.getInstance();
            Object result = temp.getObject(6, fInstrument,
                name);
            element = (InstrumentSpectralElement)result;
        }
        return element;
    }

    private void sortFiltersByWheel()
    {
        synchronized(ConstraintContextModel.class){
            // Builds the wheel caches. wheelMap maps a wheel name to a Vector of filters, and
            // wheelList holds the wheel names.
            wheelMap = new HashMap();
            wheelList = new java.util.Vector();
            String wheelName;

            // Filters without an explicit wheel are handled after the others.
            ArrayList deferList = new ArrayList();

            Set<String> filters = getInferredElements(SPEC_ELEM_ATTRIBUTE);
            Iterator iter = filters.iterator();
            while (iter.hasNext())
            {
                String next = (String)iter.next();
                InstrumentSpectralElement nextFilter = getSpectralElement(next);

                wheelName = nextFilter.getFilterWheel();
                // Filters without a wheel of their own are placed only after every explicit wheel
                // is known. Otherwise the single-wheel test below could not be decided.
                if (wheelName == null)
                {
                    deferList.add(nextFilter);
                }
                else
                {
                    Vector filterList = (Vector) wheelMap.get(wheelName);
                    if (filterList == null)
                        filterList = addWheel(wheelName);
                    // Filters with an explicit wheel are stored by name (String). Deferred filters
                    // are stored as InstrumentSpectralElement objects, so a wheel's Vector can
                    // hold both types.
                    filterList.add(next);
                }
            }
            // Add filters with null wheel.
            for (int i = 0; i < deferList.size(); i++) {
                InstrumentSpectralElement spectralElement =
                    (InstrumentSpectralElement) deferList.get(i);
                List wheelsForFilter = spectralElement.getFilterWheelList();

                // A deferred filter with no wheel list is left out of every wheel.
                if (wheelsForFilter != null) {
                    // When exactly one wheel exists, the filter joins it only if its wheel list
                    // names that wheel. Otherwise the filter goes to the first wheel it lists, and
                    // that wheel is created if needed.
                    if (wheelList.size() == 1) {
                            wheelName = (String)wheelList.firstElement();
                            if (wheelsForFilter.contains(wheelName)) {
                                Vector filtersOnWheel =
                                    (Vector) wheelMap.get(wheelName);
                                filtersOnWheel.add(spectralElement);
                            }
                    } else  {
                        wheelName = (String) wheelsForFilter.get(0);

                        Vector filterList =
                                (Vector) wheelMap.get(wheelName);
                        if (filterList == null)
                                filterList = addWheel(wheelName);
                        filterList.add(spectralElement);
                    }
                }
            }

            // Sort the wheel names.
            Object[] array = wheelList.toArray();
            // Wheel names are sorted in natural String order. Wheel indexes used by the accessors
            // refer to this sorted order, not the order in which wheels were found.
            java.util.Arrays.sort(array);

            // Prune and rebuild the wheelList
            wheelList.clear();
            for (int i=0;i<array.length;i++)
                wheelList.add(array[i]);
        }
    }

    private Vector addWheel(String wheelName)
    {
        synchronized(ConstraintContextModel.class){
            Vector filterList = new Vector();
            // The map and the list are always extended together, so wheelMap.size() equals
            // wheelList.size().
            wheelMap.put(wheelName, filterList);
            wheelList.add(wheelName);
            return filterList;
        }
    }

    /**
     * Returns the number of wheels in this context
     */
    public int getWheelCount()
    {
        synchronized(ConstraintContextModel.class){
            // A null wheelMap means the caches were cleared by setSelf, so they are rebuilt on
            // demand.
            if (wheelMap == null)
                sortFiltersByWheel();
            return wheelMap.size();
        }
    }

    /**
     * Returns the name of the wheel, given the wheel index. This index
     * starts from zero (0)
     */
    public String getWheelName(int wheelIndex)
    {
        synchronized(ConstraintContextModel.class){
            if (wheelMap == null)
                sortFiltersByWheel();
            // An index at or past the end returns null. A negative index throws.
            if (wheelList.size() <= wheelIndex)
                return null;

            return (String)wheelList.elementAt(wheelIndex);
        }
    }
    
    public Vector getWheelList()
    {
        synchronized(ConstraintContextModel.class){
            if (wheelMap == null)
                sortFiltersByWheel();
            // This is the cached Vector itself, so changes made by a caller alter the wheel order
            // seen by every other accessor.
            return wheelList;
        }
    }

    /**
     * Returns the index of the wheel in this instrument. This index starts
     * from zero (0).  If there is no wheel of this name, it returns -1.
     * This is used to map from wheel names to wheel indexes.
     */
    public int getWheelIndex(String wheelName)
    {
        synchronized(ConstraintContextModel.class){
            if (wheelMap == null)
                sortFiltersByWheel();
            for (int wheelIndex = 0; wheelIndex < wheelList.size(); wheelIndex++)
            {
                // wheelName must not be null.
                if (wheelName.equals(wheelList.elementAt(wheelIndex)))
                    return wheelIndex;
            }
            return -1;
        }
    }

    /**
     * Return a vector of the filters associated with a particular wheel
     */
    public Vector getFiltersByWheel(int wheel)
    {
        synchronized(ConstraintContextModel.class){
            if (wheelMap == null)
                sortFiltersByWheel();
            // An index out of range throws rather than returning null.
            String wheelName = (String)wheelList.elementAt(wheel);

            return (Vector)wheelMap.get(wheelName);
        }
    }

    public String getFilterWheel(InstrumentSpectralElement element)
    {
        synchronized(ConstraintContextModel.class){
            if (element.getFilterWheel() != null) {
                return element.getFilterWheel();
            }
            if (wheelList == null) {
                sortFiltersByWheel();
            }
            // If there is only one wheel, assume that the filter is on it.
            // With more than one wheel the filter cannot be resolved, so
            // return null.

            if (wheelList.size() == 1) {
                // With more than one wheel, or none, a filter without its own wheel cannot be
                // assigned, so null is returned.
                return (String) wheelList.firstElement();
            }
            return null;
        }
    }

    /**
     * Override the inherited setSelf(Map) method.  This needs to reset
     * the wheelList and wheelMap variables, because if a change to
     * an attribute has been made, then the mapping between particular
     * filters and particular wheels may also have changed, rendering
     * the wheelList and wheelMap data structures obsolete.
     */
    public void setSelf(Map attributes)
    {    
        synchronized(ConstraintContextModel.class){          
            // The parent applies the attributes first. The caches are then dropped and pruning
            // runs on the results for the new settings. Pruning is repeated on every call, because
            // each setSelf can restore the removed values.
            super.setSelf( attributes);

            wheelList = null;
            wheelMap = null;

            removeUnsupportedElements();
        }
    }

    /**
     * Removes unsupported apertures, spectral elements and optional
     * parameters from the legal values of the current instrument.
     */
    public void removeUnsupportedElements()
    {
        synchronized(ConstraintContextModel.class){
            if(fInstrument == null) return;
            
            InferenceResults results = null;
            if (fInstrument.getName().equals("ACS")) {
                results = getInferenceResults(APERTURE_ATTRIBUTE);
                removeElement(results, "HRC-OCCULT0.8");
            }
            if (fInstrument.getName().equals("NICMOS")) {
                results = getInferenceResults(SPEC_ELEM_ATTRIBUTE);
                removeElement(results, "BLANK");
                results = getInferenceResults(APERTURE_ATTRIBUTE);
                removeElement(results, "NIC1-FIX");
                removeElement(results, "NIC2-FIX");
                removeElement(results, "NIC3-FIX");
            }
            
            // The STIS binning rule is skipped when no config is selected.
            InstrumentConfig config = (InstrumentConfig)getAttributeValue(CONFIG_ATTRIBUTE);
            if ( config != null) {
                if ((fInstrument.getName().equals("STIS"))) {
                    String detectorName = config.getDetectorName();
                    if ( detectorName.equals("FUV-MAMA") ||
                         detectorName.equals("NUV-MAMA")) {
                        // this is an ACCUM mode only detector, so remove legal
                        // values for the BIN optional parameters
                        results = getInferenceResults(OP_PARAM_ATTRIBUTE); 
                        removeElement(results, "BINAXIS1");
                        removeElement(results, "BINAXIS2");
                    }
                }
            }
        }
    }

    /**
     * Remove an element from the legal values of the given results
     */
    private void removeElement(InferenceResults results, String elementName)
    {
        synchronized(ConstraintContextModel.class){
            // The returned set is edited in place, so the removal only affects the results if that
            // set is the one the results hold. Only the first match is removed, and a missing name
            // changes nothing.
            Set valueSet = results.getLegalValues();

            Iterator iterator = valueSet.iterator();
            while (iterator.hasNext())
            {
                String s = (String)iterator.next();
                if (s.equals(elementName))
                {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    public Passband getLegalPassband()
    {
        synchronized(ConstraintContextModel.class){
            InferenceResults results =
                    getInferenceResults("Wavelength");

            Range rangeValue = results.getLegalRange();

            if (rangeValue == null)
                    return null;

            // Units and range name are looked up by instrument name. For an instrument other than
            // NICMOS, ACS or STIS, both are null.
            String units = (String)unitMap.get(fInstrument.getName());
            String rangeType = (String)nameMap.get(fInstrument.getName());
            Wavelength min = new Wavelength(rangeValue.getMinValue(), units);
            Wavelength max = new Wavelength(rangeValue.getMaxValue(), units);
            // The midpoint is the arithmetic mean of the range. For example, 0.8 to 2.5 microns
            // gives 1.65.
            Wavelength mid = new Wavelength((rangeValue.getMaxValue() + rangeValue.getMinValue())/2.0, units);

            return new Passband(rangeType, min, max, mid);
        }
    }
    
    public Set getLegalWavelengthSet() {
        synchronized(ConstraintContextModel.class){
            InferenceResults results = getInferenceResults("Wavelength");

            return results.getLegalValues();
        }
    }
    
    /**
     * Parse one filter specifier clause to extract the wheel # and filter names,
     * adding the wheel number as an Integer key and the filter name as String value
     * to the passed-in result HashMap
     */
    private void parseOneFilterString(String filterString, HashMap result)
    {
        synchronized(ConstraintContextModel.class){
            String temp;
            int wheelNo;
            
            // First parse and extract the wheel number.
            int index = filterString.indexOf("=");
            // The text before the first '=' must parse as an integer, or a NumberFormatException
            // is thrown. If there is no '=', the substring call throws.
            temp = filterString.substring(0,index).trim();
            wheelNo = Integer.parseInt(temp);
            
            
            // Now parse and extract the filter name
            index = filterString.indexOf("=", index+1);
            temp = filterString.substring(index+1, filterString.length());
            // The wheel number is boxed, so the keys are Integer values.
            result.put(wheelNo,temp);
            return;
        }
        
    }
    
    /**
     * Extract the wheel specifier string from the filter context string and return
     * a HashMap containing entries with wheel numbers as Integers key values and
     * filter names as String values.
     */
    private HashMap parseContextFilterString()
    {
        synchronized(ConstraintContextModel.class){
            String filterString = getAttributeValueAsString(SPEC_ELEM_ATTRIBUTE);
            int index1,index2;
            HashMap result = new HashMap();
            String temp;
            
            // Only one or two wheels are parsed. Any other count returns an empty map. Case 2
            // falls through to default, which only breaks.
            switch (getWheelCount())
            {
                case 1:
                // extract the solitary filter from the {} brackets
                index1 = filterString.indexOf("{");
                // The clause is the text between the first '{' and the first '}'.
                index2 = filterString.indexOf("}");
                temp = filterString.substring(index1+1,index2);
                parseOneFilterString(temp, result);
                break;
                
                case 2:
                // Scan for the delimiters and extract each filter in turn.
                index1 = filterString.indexOf("{");
                // The first clause ends at the first ',' after '{', and the second runs to the
                // next '}'. Any leading space on the second clause is removed by the trim of the
                // wheel number.
                index2 = filterString.indexOf(",", index1);
                temp = filterString.substring(index1+1, index2);
                parseOneFilterString(temp, result);
                
                index1 = index2 + 1;
                index2 = filterString.indexOf("}",index1);
                temp = filterString.substring(index1, index2);
                parseOneFilterString(temp, result);
                
                default:
                break;
            }
            
            return result;
        }
    }

    /**
     * getCurrentScienceModeValue puts the current science mode value,
     * as a string, into the settings
     */
    public void getCurrentScienceModeValue(java.util.HashMap settings)
    {
        synchronized(ConstraintContextModel.class){
            String currentValue = getAttributeValueAsString(SCIENCE_MODE_ATTRIBUTE);
            
            settings.put(SCIENCE_MODE_ATTRIBUTE, currentValue);
        }
    }   

    /**
     * getCurrentCoronValue puts the current coronography value,
     * as a string, into the settings
     */
    public void getCurrentCoronValue(java.util.HashMap settings)
    {
        synchronized(ConstraintContextModel.class){
            String currentValue = getAttributeValueAsString(CORONOGRAPHY_ATTRIBUTE);
            
            settings.put(CORONOGRAPHY_ATTRIBUTE, currentValue);
        }
    } 

    /**
     * getCurrentInstrumentModeValue puts the current value
     * of the MODE_ATTRIBUTE in this context into the settings.
     */
    public void getCurrentInstrumentModeValue(java.util.HashMap settings)
    {
        synchronized(ConstraintContextModel.class){
            String currentValue = getAttributeValueAsString(MODE_ATTRIBUTE);
	    settings.put(MODE_ATTRIBUTE, currentValue);
        }
    }


    /**
     * getCurrentConfigValue puts the current value of the
     * CONFIG_ATTRIBUTE in this context into the settings.
     */
    public void getCurrentConfigValue(java.util.HashMap settings)
    {
        synchronized(ConstraintContextModel.class){
            String currentValue = getAttributeValueAsString(CONFIG_ATTRIBUTE);
	    settings.put(CONFIG_ATTRIBUTE, currentValue);
        }
    }
    
    /**
     * Get the current (possibly uncommitted) settings in the context, at the
     * granularity of the inference attributes.
     */
    public void getCurrentSettings(java.util.HashMap settings)
    {
        synchronized(ConstraintContextModel.class){
            getCurrentConfigValue(settings);
            getCurrentCoronValue(settings);
            getCurrentInstrumentModeValue(settings);
            getCurrentScienceModeValue(settings);
        }
    }
    
    /**
     * Same getCurrentSettings, but with a twist: instead of getting the static
     * named SPEC_ELEM_ATTRIBUTE (which is, indeed, a comma-separated list of filter
     * names), this method gets a HashMap of filter names, with wheel numbers as keys.
     */
    public void getCurrentSettingsWithFilters(java.util.HashMap settings)
    {
        synchronized(ConstraintContextModel.class){
            getCurrentSettings(settings); 
            // This replaces the spectral element entry with a map from Integer wheel numbers to
            // filter names, instead of the String written by the other getters.
            settings.put(SPEC_ELEM_ATTRIBUTE, parseContextFilterString());
        }
    }
    
    /**
     * Get the value of an InstrumentOptionalParameter, given the param name
     * as a String key, as a String result.
     */
    public String getOptionalParameterValue(String parameterName)
    {
        synchronized(ConstraintContextModel.class){
            HashMap parameters = getAttributeValueAsHashMap(OP_PARAM_ATTRIBUTE);
            Collection keys = parameters.keySet();
            InstrumentOptionalParameter element;
            String value;

            Iterator iter = keys.iterator();

            while (iter.hasNext())
            {
                // Keys are InstrumentOptionalParameter objects, matched by name. The first match
                // wins, and null is returned when none matches.
                element = (InstrumentOptionalParameter)iter.next();
                if (element.getName().equals(parameterName))
                {
                    value = (String)parameters.get(element);
                    return value;
                }
            }
            return null;
        }
    }
    
    public LocalComponent getLocalComponent(String valueName)
    {
        synchronized(ConstraintContextModel.class){
            return (LocalComponent)localComponents.get(valueName);
        }
    }

    // If the local component already exists, this add operation will replace it.
    public void addLocalComponent(LocalComponent newComponent)
    {
        synchronized(ConstraintContextModel.class){
            localComponents.put(newComponent.getName(), newComponent);
        }
    }
    
}
