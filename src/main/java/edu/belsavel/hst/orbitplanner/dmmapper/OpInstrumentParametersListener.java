/*
 * Forwards changes to instrument-parameter properties from the planner's model into the
 * translation layer's exposure specification. In fPropMethods, each property name maps to a public
 * dispatcher on this class and a trans method on ExposureSpec. Both are looked up by reflection
 * when the constructor builds the map, and names not in the map fall back to doOp and
 * setOptionalParameter. processProperty invokes the dispatcher, which reads the property's value
 * as a string and queues a trans event through OrbitPlanner.putTransEvent. When that queued event
 * runs, its doTransEvent fetches the ExposureSpec and reflectively calls the trans method with the
 * property name and the converted value.
 */
package edu.belsavel.hst.orbitplanner.dmmapper;

import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureSpecification;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpInstrumentParameters;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans;
import edu.belsavel.orbitplanner.Opms;
import edu.belsavel.orbitplanner.OrbitPlanner;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaField;

import gov.nasa.gsfc.util.MessageLogger;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * propertyChange casts every event source to OpInstrumentParameters, so this listener must only be
 * registered on objects of that type.
 */
public class OpInstrumentParametersListener extends DmMapperChangeListener
{
	/** The hash table of property names to the trans methods and dispatch methods for that property name. */
	protected Hashtable fPropMethods = new Hashtable(110);
	/** The "default" dispatcher (doOp), used for properties without an explicit dispatcher. */
	protected Method fDefaultDispatchMethod = null;
	/** The "default" trans method, which is setOptionalParameter in ExposureSpec. */
	protected Method fDefaultTransMethod = null;


	public OpInstrumentParametersListener()
	{
		// Built here so that every later change finds the map already filled. Because the lookups
		// use getClass(), public dispatchers with the required signature that a subclass declares
		// are found as well.
		setupPropertyMap();
	}


	/**
	 * Pairs one property's dispatcher with the ExposureSpec method its trans event will call.
	 * Either may be null when its name was given as null or when its lookup failed.
	 */
	protected class OpMethods
	{
		Method fTransMethod;

		Method fDispatchMethod;
		public OpMethods(Method iDispatchMethod, Method iTransMethod)
		{
			fDispatchMethod = iDispatchMethod;
			fTransMethod = iTransMethod;
		}

		public Method getTransMethod()
		{ return fTransMethod; }

		public Method getDispatchMethod()
		{ return fDispatchMethod; }
	}


	/**
	 * Registers the defaults first, then one entry per known property. "Properties" has no trans
	 * method because doPropertiesChanged only redistributes the field names it carries. NSAMP and
	 * SCAN-SIZE use the integer dispatcher, every other listed name uses the number dispatcher,
	 * and all of them call setOptionalParameter.
	 */
	public void setupPropertyMap()
	{
		setDefaultMethodsForProperty();

		putMethodsForProperty("Properties", "doPropertiesChanged", null);

		putMethodsForProperty("CR-SPLIT", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("FOCUS", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("XTILT", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("YTILT", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SIZEAXIS1", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SIZEAXIS2", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("STEP-SIZE", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("BUFFER-TIME", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("NUM-POS", "doOpNumberIfPossible", "setOptionalParameter");

		putMethodsForProperty("ATD-GAIN", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("AFM1-X", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("AFM1-Y", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("AFM3-X", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("AFM3-Y", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("AFM4-X", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("AFM4-Y", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("POM-X", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("POM-Y", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("BINAXIS1", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("BINAXIS2", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("CENTERAXIS1", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("CENTERAXIS2", "doOpNumberIfPossible", "setOptionalParameter");

		putMethodsForProperty("SLIT-STEP", "doOpNumberIfPossible", "setOptionalParameter");

		putMethodsForProperty("DIFFUSE-CENTER", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("CHECKBOX", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("FOMXPOS", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("FOMYPOS", "doOpNumberIfPossible", "setOptionalParameter");

		putMethodsForProperty("NREAD", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("NSAMP", "doOpIntegerIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME01", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME02", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME03", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME04", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME05", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME06", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME07", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME08", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME09", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME10", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME11", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME12", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME13", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME14", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME15", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME16", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME17", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME18", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME19", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME20", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME21", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME22", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME23", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME24", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SAMP-TIME25", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("FLASHEXP", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("COMPRESSION", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("ACQ-DIST", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("COUNT", "doOpNumberIfPossible", "setOptionalParameter");

		putMethodsForProperty("FES-TIME", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SCANS", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("SCAN-SIZE", "doOpIntegerIfPossible", "setOptionalParameter");
		putMethodsForProperty("LOCAL-THRESHOLD", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("OSM1ROT", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("OSM2ROT", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("XAPER", "doOpNumberIfPossible", "setOptionalParameter");
		putMethodsForProperty("YAPER", "doOpNumberIfPossible", "setOptionalParameter");
	}


	/**
	 * Lookups use exact parameter types: a dispatcher must be public and take
	 * (OpExposureSpecification, OpInstrumentParameters, String, Method, boolean,
	 * PropertyChangeEvent), and a trans method must be public and take (String, Object). A failed
	 * lookup is logged, but the entry is still stored, holding null for the failed method and for
	 * any lookup after it. A repeated property name replaces the earlier entry.
	 */
	protected void putMethodsForProperty(String iPropName, String iDispatchName, String iTransName)
	{
		Class lThisClass = this.getClass();
		Class lSpecClass = ExposureSpec.class;
		Method lDispatchMethod = null;
		Method lTransMethod = null;

		final Class[] lDispatchArgs = new Class[]
		{OpExposureSpecification.class, OpInstrumentParameters.class, String.class, Method.class, boolean.class, PropertyChangeEvent.class};
		final Class[] lTransArgs = new Class[]
		{String.class, Object.class};

		try
		{
			if (iDispatchName != null)
				lDispatchMethod = lThisClass.getMethod(iDispatchName, lDispatchArgs);
			if (iTransName != null)
				lTransMethod = lSpecClass.getMethod(iTransName, lTransArgs);
		}
		catch (NoSuchMethodException e)
		{
			MessageLogger.getInstance().writeError(Opms.getSource(), "Exception in setupPropertyMap in OpExposureListener");
			e.printStackTrace();
		}

		OpMethods lMethods = new OpMethods(lDispatchMethod, lTransMethod);
		fPropMethods.put(iPropName, lMethods);
	}


	/**
	 * Fills the fallback pair used for any property name absent from fPropMethods. If doOp is not
	 * found, the field stays null and processProperty then does nothing for unmapped names.
	 */
	protected void setDefaultMethodsForProperty()
	{
		Class lThisClass = this.getClass();
		Class lSpecClass = ExposureSpec.class;

		final Class[] lDispatchArgs = new Class[]
		{OpExposureSpecification.class, OpInstrumentParameters.class, String.class, Method.class, boolean.class, PropertyChangeEvent.class};
		final Class[] lTransArgs = new Class[]
		{String.class, Object.class};

		try
		{
			fDefaultDispatchMethod = lThisClass.getMethod("doOp", lDispatchArgs);
			fDefaultTransMethod = lSpecClass.getMethod("setOptionalParameter", lTransArgs);
		}
		catch (NoSuchMethodException e)
		{
			MessageLogger.getInstance().writeError(Opms.getSource(), "Exception in setDefaultMethodsForProperty in OpExposureListener");
			e.printStackTrace();
		}
	}


	/**
	 * Every bean notification is treated as a set, never an unset, and carries its event through
	 * to the dispatcher.
	 */
	public void propertyChange(PropertyChangeEvent iEvent)
	{
		processProperty((OpInstrumentParameters)iEvent.getSource(), iEvent.getPropertyName(), false, iEvent);
	}


	/**
	 * iPar's parent must be an OpExposureSpecification, since it is cast and passed on as the
	 * element whose trans-side spec gets updated. The six-element argument array matches the
	 * dispatcher signature registered in putMethodsForProperty, with iUnset boxed to Boolean and
	 * unboxed by Method.invoke. A failure inside a dispatcher is logged with a stack trace, while
	 * an access failure is only logged, and neither stops later properties from being processed.
	 */
	public void processProperty(OpInstrumentParameters iPar, String iPropName, boolean iUnset,
	                            PropertyChangeEvent iEvent)
	{
		// The property name is the hashtable key.
		final OpMethods lMethods = (OpMethods)fPropMethods.get(iPropName);

		OpExposureSpecification lExpSpec = (OpExposureSpecification)iPar.getParent();
		MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "OP property change: " + iPropName + ", from: " + iPar);

		// If there is not an explicit method declared, use the defaults.
		Method lDispatchMethod;
		Method lTransMethod;

		// An unlisted name goes to doOp, so its value reaches setOptionalParameter through
		// getStringObject rather than getNumberIfPossible.
		if (lMethods == null)
		{
			lDispatchMethod = fDefaultDispatchMethod;
			lTransMethod = fDefaultTransMethod;
		}
		else
		{
			lDispatchMethod = lMethods.getDispatchMethod();
			lTransMethod = lMethods.getTransMethod();
		}


		Object[] args =
			{lExpSpec, iPar, iPropName, lTransMethod, iUnset, iEvent};

		// A null dispatcher, left by a failed reflection lookup, makes the change a no-op rather
		// than an error.
		if (lDispatchMethod != null)
		{
			try
			{
				lDispatchMethod.invoke(this, args);
			}
			catch (InvocationTargetException ex)
			{
				MessageLogger.getInstance().writeError(Opms.getSource(), "InvocationTargetException trying to dispatch exposure property: " + iPropName);
				ex.printStackTrace();
			}
			catch (IllegalAccessException ex)
			{
				MessageLogger.getInstance().writeError(Opms.getSource(), "IllegalAccessException trying to dispatch exposure property: " + iPropName);
			}
		}

	}


	/**
	 * Reads the property's current value from the parameters object, not from the event, so it
	 * reflects the state at dispatch time. Boolean values become "YES" or "NO", and any other
	 * value is cast, so it must be a String or null. When iUnset is true the value is never read
	 * and null is returned, which is how a removed property is passed on.
	 */
	protected String computeStringVal(OpInstrumentParameters iSpec, String iPropName, boolean iUnset)
	{
		Object lNewValue = iSpec.getNamedProperty(iPropName);
		String lStringValue = null;

		if (iUnset == false)
		{
			if (lNewValue instanceof Boolean)
			{
				if (((Boolean)lNewValue).booleanValue() == true)
					lStringValue = "YES".intern();
				else
					lStringValue = "NO".intern();
			}
			else
			{
				lStringValue = (String)lNewValue;
			}
		}

		return lStringValue;
	}


	/* Dispatcher used when the property is actually the name of a set of properties that changed.
	 * This basically scans through the list of properties that have been added and the list that have been
	 * removed and then calls processProperty on each element of each list, saying clearly for each list
	 * if the element was added or removed.
	 */
	public void doPropertiesChanged(OpExposureSpecification iExpSpec, OpInstrumentParameters iPar, String iPropName,
		Method iTransMethod, boolean iUnset, PropertyChangeEvent iEvent)
	{
		// The event's old and new values must both be TinaField arrays.
		TinaField[] lOldArray = (TinaField[])iEvent.getOldValue();
		TinaField[] lNewArray = (TinaField[])iEvent.getNewValue();

		List lOldList = Arrays.asList(lOldArray);
		List lNewList = Arrays.asList((TinaField[])iEvent.getNewValue());

		// Set differences by equals. With old {A, B} and new {B, C}, lAdded becomes {C} and
		// lRemoved becomes {A}, and B, present in both, is not reprocessed.
		Vector lAdded = new Vector(lNewList);
		Vector lRemoved = new Vector(lOldList);
		lAdded.removeAll(lOldList);
		lRemoved.removeAll(lNewList);

		// Removals go first, with iUnset true so that each dispatcher sends a null value.
		// Additions follow as ordinary sets.
		doPropertyList(iPar, (TinaField[])lRemoved.toArray(new TinaField[lRemoved.size()]), true);
		doPropertyList(iPar, (TinaField[])lAdded.toArray(new TinaField[lAdded.size()]), false);
	}


	/* Generic dispatcher. Asks OP for the value of the requested property name and then generates a
	 * trans event to push the change to DM.
	 */
	public void doOp(OpExposureSpecification iExpSpec, OpInstrumentParameters iPar, String iPropName,
		Method iTransMethod, boolean iUnset, PropertyChangeEvent iEvent)
	{
		// The value stays a string here; conversion for the trans side happens later, in OpEvent.
		String lStringValue = computeStringVal(iPar, iPropName, iUnset);

		TransOMEvent lTransEvent = new OpEvent(iExpSpec, lStringValue, iPropName, iTransMethod);
		// The change is queued, not applied: the ExposureSpec changes only when the event
		// processor later runs doTransEvent.
		OrbitPlanner.putTransEvent(lTransEvent);
	}


	/* Trans event for dispatcher doOp. Calls the requested trans method on the exposure spec. */
	public class OpEvent extends TransOMEventImpl
	{
		Method fTransMethod;
		String fPropName;

		public OpEvent(OpExposureSpecification iSpec, String iNewValue, String iPropName, Method iTransMethod)
		{
			// fEventsInvalidateDisplay is read at construction, so the value that doAllProperties
			// sets temporarily is the one this event keeps.
			super(iSpec, fEventsInvalidateDisplay, iNewValue);
			fPropName = iPropName;
			fTransMethod = iTransMethod;
		}


		public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
		{
			// The spec is resolved when the event runs, from the trans interface and the object id
			// held by the base event, not when the change was seen.
			ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
			// getStringObject keeps the value in string form, unlike the getNumberIfPossible
			// conversion used by the other two events.
			String lAny = iEventProcessor.getStringObject(fStringVal);
			Object [] lArgs = {fPropName, lAny};

			try
			{
				// Arguments are (property name, value), matching the (String, Object) signature
				// that putMethodsForProperty requires of trans methods.
				fTransMethod.invoke(lSpec, lArgs);
			}
			catch (InvocationTargetException ex)
			{
				MessageLogger.getInstance().writeError(Opms.getSource(),
				                                       "InvocationTargetException trying to dispatch instrument parameter property: " + fPropName);
				ex.printStackTrace();
			}
			catch (IllegalAccessException ex)
			{
				MessageLogger.getInstance().writeError(Opms.getSource(),
				                                       "IllegalAccessException trying to dispatch instrument parameter property: " + fPropName);
			}
		}
	}


	/* Dispatcher for properties whose values should be a number if possible.
	 * Again, this pulls the property value from OP and then sends a trans event to have DM
	 * change the value. The only difference from doOp is that the value is converted to a
	 * number when possible, otherwise the value is the original String.
	 */
	public void doOpNumberIfPossible(OpExposureSpecification iExpSpec, OpInstrumentParameters iPar, String iPropName,
		Method iTransMethod, boolean iUnset, PropertyChangeEvent iEvent)
	{
		String lStringValue = computeStringVal(iPar, iPropName, iUnset);

		// Differs from doOp only in the event type, whose doTransEvent converts the value before
		// calling the trans method.
		TransOMEvent lTransEvent = new OpNumberIfPossibleEvent(iExpSpec, lStringValue, iPropName, iTransMethod);
		OrbitPlanner.putTransEvent(lTransEvent);
	}


	/* Trans event required by doOpNumberIfPossible to store a number local to DM as compared
	 * to a string suitable for OP.
	 */
	protected class OpNumberIfPossibleEvent extends TransOMEventImpl
	{
		Method fTransMethod;
		String fPropName;

		public OpNumberIfPossibleEvent(OpExposureSpecification iSpec, String iNewValue, String iPropname,
			Method iTransMethod)
		{
			super(iSpec, fEventsInvalidateDisplay, iNewValue);
			fTransMethod = iTransMethod;
			fPropName = iPropname;
		}


		public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
		{
			ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
			// Converts the stored string to a number where the processor can, otherwise keeping
			// the string.
			Object lAny = iEventProcessor.getNumberIfPossible(fStringVal);
			Object[] lArgs = {fPropName, lAny};

			try
			{
				fTransMethod.invoke(lSpec, lArgs);
			}
			catch (InvocationTargetException ex)
			{
				MessageLogger.getInstance().writeError(Opms.getSource(), "InvocationTargetException trying to dispatch instrument parameter property: " + fPropName);
				ex.printStackTrace();
			}
			catch (IllegalAccessException ex)
			{
				MessageLogger.getInstance().writeError(Opms.getSource(), "IllegalAccessException trying to dispatch instrument parameter property: " + fPropName);
			}
		}
	}


	/**
	 * Used for NSAMP and SCAN-SIZE. Apart from the event class it queues, it follows the same
	 * steps as doOpNumberIfPossible.
	 */
	public void doOpIntegerIfPossible(OpExposureSpecification iExpSpec, OpInstrumentParameters iPar,
	                                  String iPropName, Method iTransMethod, boolean iUnset, PropertyChangeEvent iEvent)
	{
		String lStringValue = computeStringVal(iPar, iPropName, iUnset);

		TransOMEvent lTransEvent = new OpIntegerIfPossibleEvent(iExpSpec, lStringValue, iPropName, iTransMethod);
		OrbitPlanner.putTransEvent(lTransEvent);
	}


	/* Trans event required by doOpIntegerIfPossible to store a number local to DM as compared
	 * to a string suitable for OP.
	 */
	protected class OpIntegerIfPossibleEvent extends TransOMEventImpl
	{
		Method fTransMethod;
		String fPropName;

		public OpIntegerIfPossibleEvent(OpExposureSpecification iSpec, String iNewValue, String iPropname,
			Method iTransMethod)
		{
			super(iSpec, fEventsInvalidateDisplay, iNewValue);
			fTransMethod = iTransMethod;
			fPropName = iPropname;
		}


		public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
		{
			ExposureSpec lSpec = iEventProcessor.getTransExposureSpec(iTrans, this, fObjectId);
			// Uses the same getNumberIfPossible conversion as OpNumberIfPossibleEvent, so both
			// event types form the value handed to the trans method the same way.
			Object lAny = iEventProcessor.getNumberIfPossible(fStringVal);
			Object[] lArgs = {fPropName, lAny};

			try
			{
				fTransMethod.invoke(lSpec, lArgs);
			}
			catch (InvocationTargetException ex)
			{
				MessageLogger.getInstance().writeError(Opms.getSource(), "InvocationTargetException trying to dispatch instrument parameter property: " + fPropName);
				ex.printStackTrace();
			}
			catch (IllegalAccessException ex)
			{
				MessageLogger.getInstance().writeError(Opms.getSource(), "IllegalAccessException trying to dispatch instrument parameter property: " + fPropName);
			}
		}
	}


	/**
	 * Pushes every property of the element as a set, with fEventsInvalidateDisplay swapped in only
	 * for the loop so that each event built during it records the caller's choice. Events are
	 * constructed synchronously inside doPropertyList, so restoring the saved value afterwards
	 * does not change them. iSpec must be an OpInstrumentParameters, because doPropertyList casts
	 * it.
	 */
	public void doAllProperties(TinaDocumentElement iSpec, boolean iEventsInvalidateDisplay)
	{
		boolean lSaveValue = fEventsInvalidateDisplay;
		fEventsInvalidateDisplay = iEventsInvalidateDisplay;

		doPropertyList(iSpec, iSpec.getProperties(), false);

		fEventsInvalidateDisplay = lSaveValue;
	}


	/**
	 * Each field's name goes through processProperty with a null event, so iSpec must be an
	 * OpInstrumentParameters and any dispatcher reached this way must not need the event. An empty
	 * array only logs a length of 0.
	 */
	public void doPropertyList(TinaDocumentElement iSpec, TinaField[] iList, boolean iUnset)
	{
		MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "IP list length = " + iList.length);
		for (int i = 0; i < iList.length; i++)
		{
			MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "Processing instrument parameter property in list from " + iSpec + ", propname = " + iList[i].getName());
			processProperty((OpInstrumentParameters)iSpec, iList[i].getName(), iUnset, null);
		}
	}


	private static String sFalseString = Boolean.FALSE.toString();
}
