/*
 * Turns property changes on a visit specification into queued translation events. A change
 * notification's property name is looked up in a map of reflected handler methods. The map is
 * built once, from the first OpVisitSpecification that reaches processProperty. Each public do*
 * handler reads the spec's current values, normalizes them, and passes an inner event object to
 * OrbitPlanner.putTransEvent. When that event is processed, its doTransEvent writes the stored
 * value into the VisitSpec that the event processor resolves for the event's object id.
 * doAllProperties replays every property of a spec while temporarily overriding the inherited
 * display-invalidation flag that each new event copies.
 */
package edu.belsavel.hst.orbitplanner.dmmapper;

import edu.belsavel.hst.apt.model.HstTime;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpOrientRange;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpReadout;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpVisitSpecification;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.VisitSpec;
import edu.belsavel.orbitplanner.Opms;
import edu.belsavel.orbitplanner.OrbitPlanner;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaField;

import gov.nasa.gsfc.util.MessageLogger;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 *  Class to make sure necessary translations get done when properties of
 *  the defining model objects of a TransVisitSpec change.
 *
 */

public class OpVisitListener extends DmMapperChangeListener
{

  /**
   * Maps a property name to the handler Method that processProperty invokes. Several names share
   * one handler, so a change to any of them re-sends the same combined event.
   */
  protected Hashtable fPropMethods = new Hashtable(5);
  /**
   * Set to true after the first setupPropertyMap attempt, so the map is filled at most once per
   * listener, even when later specs arrive.
   */
  protected boolean fInitialized = false;

  /**
   * Receives follow-up work that goes beyond a single translation event, namely re-sorting
   * subexposures and refreshing orbit numbers.
   */
  protected OpExposureCopyListener fExposureCopyListener;

  /**
   * Used only by doNumber, to refresh the displayed label.
   */
  protected OrbitPlanner fOrbitPlanner = null;

  public OpVisitListener(OrbitPlanner iOrbitPlanner, OpExposureCopyListener iExposureCopyListener)
  {
    fExposureCopyListener = iExposureCopyListener;
    fOrbitPlanner = iOrbitPlanner;
  }

  /**
   * Dispatches on the event source and property name; the old and new values in the event are
   * ignored, because handlers re-read the spec.
   */
  public void propertyChange(PropertyChangeEvent iEvent)
  {
    processProperty(iEvent.getSource(), iEvent.getPropertyName());
  }

  /**
   * The map is built only when the source is an OpVisitSpecification; other sources are dispatched
   * against whatever map already exists. Names with no handler are ignored without any message.
   */
  public void processProperty(Object iSpec, String iPropName)
  {
    Object [] lArgs = { iSpec };

    if (iSpec instanceof OpVisitSpecification)
    {
		setupPropertyMap((OpVisitSpecification) iSpec);
    }

	Method lMethod = (Method) fPropMethods.get(iPropName);

	if (lMethod != null)
	{
	  try
	  {
	    // A handler's own exception arrives wrapped in InvocationTargetException; it is logged
	    // with a stack trace and not rethrown, so the remaining listeners and callers carry on.
	    lMethod.invoke(this, lArgs);
	  }
	  catch (InvocationTargetException ex)
	  {
	    MessageLogger.getInstance().writeError(Opms.getSource(), "InvocationTargetException trying to dispatch visit property: " + iPropName);
		ex.printStackTrace();
	  }
	  catch (IllegalAccessException ex)
	  {
	    MessageLogger.getInstance().writeError(Opms.getSource(), "IllegalAccessException trying to dispatch visit property: " + iPropName);
	  }
	}
  }

  /**
   * Keys come from the spec's own property-name getters, except the literal "InMosaic". getMethod
   * finds only public methods, so each handler must stay public and take exactly one
   * OpVisitSpecification. Because getClass() is used, a subclass's overriding handlers are the
   * ones registered.
   */
  public void setupPropertyMap(OpVisitSpecification iVisit)
  {
    Class lThisClass = getClass();
	Class [] lArgs = { OpVisitSpecification.class };

    if (!fInitialized)
    {
      try
      {
        // All puts share one try block, so a missing handler stops every later registration; the
        // flag below is still set, and the map stays partial.
        fPropMethods.put(iVisit.getGyroBiasUpdatePropertyName(), lThisClass.getMethod("doGyroBiasUpdate", lArgs));
        fPropMethods.put(iVisit.getNoTrackPropertyName(),        lThisClass.getMethod("doNoTrack", lArgs));
        fPropMethods.put(iVisit.getDropToGyroPropertyName(),     lThisClass.getMethod("doDropToGyro", lArgs));
        fPropMethods.put(iVisit.getGyroModePropertyName(),       lThisClass.getMethod("doGyroMode", lArgs));
        // No-reacq routes to doDropToGyro because that event carries both flags together.
        fPropMethods.put(iVisit.getNoReacqPropertyName(),        lThisClass.getMethod("doDropToGyro", lArgs));
        fPropMethods.put(iVisit.getNoSingleStarGuidingPropertyName(),
                                                                 lThisClass.getMethod("doNoSingleStarGuiding", lArgs));
        fPropMethods.put(iVisit.getNumberPropertyName(),         lThisClass.getMethod("doNumber", lArgs));
        fPropMethods.put(iVisit.getPcsModePropertyName(),        lThisClass.getMethod("doPcsMode", lArgs));
        fPropMethods.put(iVisit.getSchedulabilityPropertyName(), lThisClass.getMethod("doSchedulability", lArgs));
        fPropMethods.put(iVisit.getCvzPropertyName(),            lThisClass.getMethod("doCvz", lArgs));
        fPropMethods.put(iVisit.getOrientRangesPropertyName(),   lThisClass.getMethod("doOrientRanges", lArgs));
        fPropMethods.put(iVisit.getOrientFromPropertyName(),     lThisClass.getMethod("doOrientFrom", lArgs));
        // The orient-from, min and max names all route to doOrientFrom, which sends only whether
        // an orient-from reference exists.
        fPropMethods.put(iVisit.getOrientFromMinPropertyName(),  lThisClass.getMethod("doOrientFrom", lArgs));
        fPropMethods.put(iVisit.getOrientFromMaxPropertyName(),  lThisClass.getMethod("doOrientFrom", lArgs));
        fPropMethods.put(iVisit.getSameOrientAsPropertyName(),   lThisClass.getMethod("doSameOrientAs", lArgs));
        fPropMethods.put(iVisit.getVisibilityIntervalPropertyName(),
                                                                 lThisClass.getMethod("doVisibilityInterval", lArgs));
        // Coron shares the visibility-interval handler, because a coron setting replaces the
        // interval in the translation.
        fPropMethods.put(iVisit.getCoronPropertyName(),          lThisClass.getMethod("doVisibilityInterval", lArgs));
        fPropMethods.put(iVisit.getCoronSlewPropertyName(),      lThisClass.getMethod("doCoronSlew", lArgs));
		fPropMethods.put("InMosaic",                             lThisClass.getMethod("doInMosaic", lArgs));
        fPropMethods.put(iVisit.getBrightEarthAvoidPropertyName(),
                                                                 lThisClass.getMethod("doBrightEarthAvoid", lArgs));
        fPropMethods.put(iVisit.getElementsRenumberedPropertyName(),
                                                                 lThisClass.getMethod("doElementsRenumbered", lArgs));
      }
      catch (NoSuchMethodException e)
      {
        MessageLogger.getInstance().writeError(Opms.getSource(), "Exception in setupPropertyMap in OpVisitListener");
      }
	  fInitialized = true;
	}
  }

  /**
   * Queues the new visit number, then refreshes the label at once, before the queued event has
   * been processed.
   */
  public void doNumber(OpVisitSpecification iSpec)
  {
    TransOMEvent lTransEvent = new NumberEvent(iSpec, iSpec.getNumber());

    OrbitPlanner.putTransEvent(lTransEvent);
    fOrbitPlanner.refreshLabel();
  }

  protected class NumberEvent extends TransOMEventImpl
  {
	public NumberEvent(OpVisitSpecification iSpec, String iNewValue)
	{
	  super(iSpec, fEventsInvalidateDisplay, iNewValue);
	}

    /**
     * Resolves the visit spec for this event's object id and sets its number from the stored
     * string.
     */
    public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
	{
   	  VisitSpec lSpec = iEventProcessor.getTransVisitSpec(iTrans, this, fObjectId);

      lSpec.visitNumber(iEventProcessor.getStringObject(fStringVal));
	}
  }

  public void doElementsRenumbered(OpVisitSpecification iSpec)
  {
    //
    // All of the subexposures could have changed, resort them
    //

	fExposureCopyListener.reorderSubexposuresForVisit(iSpec);
  }


  /**
   * Keeps only the first character of the PCS mode, so "Fine" becomes "F". A null or empty mode
   * passes through unchanged.
   */
  public void doPcsMode(OpVisitSpecification iSpec)
  {
    String lTransPcsMode = iSpec.getPcsMode();

    if ((lTransPcsMode != null) && (lTransPcsMode.length() != 0))
    {
	  lTransPcsMode = lTransPcsMode.substring(0, 1);
	}
    TransOMEvent lTransEvent = new PcsModeEvent(iSpec, lTransPcsMode);

    OrbitPlanner.putTransEvent(lTransEvent);
  }

  protected class PcsModeEvent extends TransOMEventImpl
  {
	public PcsModeEvent(OpVisitSpecification iSpec, String iNewValue)
	{
	  super(iSpec, fEventsInvalidateDisplay, iNewValue);
	}

    public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
	{
  	  VisitSpec lSpec = iEventProcessor.getTransVisitSpec(iTrans, this, fObjectId);

      lSpec.srPCSMode(iEventProcessor.getStringObject(fStringVal));
	}
  }

  /**
   * The schedulability Integer is sent on as the visibility percentage.
   */
  public void doSchedulability(OpVisitSpecification iSpec)
  {
    TransOMEvent lTransEvent = new SchedulabilityEvent(iSpec, iSpec.getSchedulability());

    OrbitPlanner.putTransEvent(lTransEvent);
  }

  protected class SchedulabilityEvent extends TransOMEventImpl
  {
	public SchedulabilityEvent(OpVisitSpecification iSpec, Integer iNewValue)
	{
	  super(iSpec, fEventsInvalidateDisplay, iNewValue);
	}

    public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
	{
  	  VisitSpec lSpec = iEventProcessor.getTransVisitSpec(iTrans, this, fObjectId);

      lSpec.srVisibilityPercentage(iEventProcessor.getIntegerObject(fIntegerVal));
	}
  }

  /**
   * Takes a snapshot of the interval in seconds, the coron flag and the prime readouts, all in one
   * event. A missing interval becomes null.
   */
  public void doVisibilityInterval(OpVisitSpecification iSpec)
  {
    HstTime lTime = iSpec.getHstVisibilityInterval();
    Double lVisibilityInterval = null;
    if (lTime != null) {
      lVisibilityInterval = lTime.getValueInUnits("Secs");
    }
    boolean lCoron = computeBooleanVal(iSpec.getCoron());


    TransOMEvent lTransEvent = new VisibilityIntervalEvent(iSpec, lVisibilityInterval, iSpec.getPrimeReadouts(), lCoron);

	OrbitPlanner.putTransEvent(lTransEvent);
  }

  protected class VisibilityIntervalEvent extends TransOMEventImpl
  {
    /**
     * Holds the readout list exactly as the spec returned it, without copying it into a new list.
     */
    List fReadouts = null;
	boolean fCoron;

	public VisibilityIntervalEvent(OpVisitSpecification iSpec, Double iVisibilityInterval, List iReadouts, boolean iCoron)
	{
	  super(iSpec, fEventsInvalidateDisplay, iVisibilityInterval);
	  fCoron = iCoron;
	  fReadouts = iReadouts;
	}

    public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
	{
   	  VisitSpec lSpec = iEventProcessor.getTransVisitSpec(iTrans, this, fObjectId);

	  // When coron is set, the "CORON" keyword replaces the numeric interval, and the readouts are
	  // not sent at all.
	  if (fCoron)
	  {
        lSpec.srVisibilityInterval("CORON");
	  }
	  else
	  {
        // The interval goes through getNonZeroDoubleObject, unlike the other Double values in this
        // class, which use getDoubleObject.
        lSpec.srVisibilityInterval(iEventProcessor.getNonZeroDoubleObject(fDoubleVal));

        // Builds parallel arrays. For example, readouts (10,20) and (30,40) give starts [10,30]
        // and ends [20,40]. A null list gives zero-length arrays, which still get sent.
        int lSize = (fReadouts == null) ? 0 : fReadouts.size();
	    int [] lStarts = new int[lSize];
	    int [] lEnds = new int[lSize];

		if (fReadouts != null)
		{
		  int i = 0;

		  for (Iterator lI = fReadouts.iterator(); lI.hasNext(); )
		  {
		    OpReadout lReadout = (OpReadout) lI.next();

			lStarts[i] = lReadout.getStartTime();
			lEnds[i++] = lReadout.getEndTime();
		  }
	    }
        lSpec.setPrimeReadouts(lStarts, lEnds);
	  }
	}
  }

  /**
   * Queues the spec's coronagraph slew value unchanged; a null value is passed on as null.
   */
  public void doCoronSlew(OpVisitSpecification iSpec)
  {
    Double lCoronSlew = iSpec.getCoronSlew();


    TransOMEvent lTransEvent = new CoronSlewEvent(iSpec, lCoronSlew);

	OrbitPlanner.putTransEvent(lTransEvent);
  }

  protected class CoronSlewEvent extends TransOMEventImpl
  {
	public CoronSlewEvent(OpVisitSpecification iSpec, Double iCoronSlew)
	{
	  super(iSpec, fEventsInvalidateDisplay, iCoronSlew);
	}

    /**
     * Writes the stored slew value into the resolved visit spec.
     */
    public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
	{
   	  VisitSpec lSpec = iEventProcessor.getTransVisitSpec(iTrans, this, fObjectId);

	  lSpec.coronSlew(iEventProcessor.getDoubleObject(fDoubleVal));
	}
  }

  /**
   * Queues the bright-earth-avoid value unchanged.
   */
  public void doBrightEarthAvoid(OpVisitSpecification iSpec)
  {
    Double lBrightEarthAvoid = iSpec.getBrightEarthAvoid();


    TransOMEvent lTransEvent = new BrightEarthAvoidEvent(iSpec, lBrightEarthAvoid);

	OrbitPlanner.putTransEvent(lTransEvent);
  }

  protected class BrightEarthAvoidEvent extends TransOMEventImpl
  {
	public BrightEarthAvoidEvent(OpVisitSpecification iSpec, Double iBrightEarthAvoid)
	{
	  super(iSpec, fEventsInvalidateDisplay, iBrightEarthAvoid);
	}

    public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
	{
   	  VisitSpec lSpec = iEventProcessor.getTransVisitSpec(iTrans, this, fObjectId);

	  lSpec.srBEA(iEventProcessor.getDoubleObject(fDoubleVal));
	}
  }

  /**
   * The CVZ event is queued first; the exposure listener then updates orbit numbers to match the
   * new setting.
   */
  public void doCvz(OpVisitSpecification iSpec)
  {
    boolean lCvz = computeBooleanVal(iSpec.getCvz());
    TransOMEvent lTransEvent = new CvzEvent(iSpec, lCvz);
    OrbitPlanner.putTransEvent(lTransEvent);

    //
    // Update the orbit numbers field to be in synch with new Cvz setting
    //

	fExposureCopyListener.refreshOrbitNumbersForCvz(iSpec);
  }

  protected class CvzEvent extends TransOMEventImpl
  {
    public CvzEvent(OpVisitSpecification iSpec, boolean iNewValue)
    {
      super(iSpec, fEventsInvalidateDisplay, iNewValue);
    }

    public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
    {
      VisitSpec lSpec = iEventProcessor.getTransVisitSpec(iTrans, this, fObjectId);

      // fBoolVal is the value the constructor passed to the base class.
      lSpec.srCVZ(fBoolVal);
    }
  }

  /**
   * A null InMosaic value is sent as false.
   */
  public void doInMosaic(OpVisitSpecification iSpec)
  {
    boolean lInMosaic = computeBooleanVal(iSpec.getInMosaic());
    TransOMEvent lTransEvent = new InMosaicEvent(iSpec, lInMosaic);
    OrbitPlanner.putTransEvent(lTransEvent);
  }

  protected class InMosaicEvent extends TransOMEventImpl
  {
    public InMosaicEvent(OpVisitSpecification iSpec, boolean iNewValue)
    {
      super(iSpec, fEventsInvalidateDisplay, iNewValue);
    }

    public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
    {
      VisitSpec lSpec = iEventProcessor.getTransVisitSpec(iTrans, this, fObjectId);

      lSpec.inMosaic(fBoolVal);
    }
  }

  /**
   * Sends only whether an orient-from reference is present, so changing from one reference to
   * another re-sends true.
   */
  public void doOrientFrom(OpVisitSpecification iSpec)
  {
    boolean lOrientFrom = (iSpec.getOpOrientFrom() != null);
    TransOMEvent lTransEvent = new OrientFromEvent(iSpec, lOrientFrom);
    OrbitPlanner.putTransEvent(lTransEvent);
  }

  protected class OrientFromEvent extends TransOMEventImpl
  {
    public OrientFromEvent(OpVisitSpecification iSpec, boolean iNewValue)
    {
      super(iSpec, fEventsInvalidateDisplay, iNewValue);
    }

    public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
    {
      VisitSpec lSpec = iEventProcessor.getTransVisitSpec(iTrans, this, fObjectId);

      lSpec.srOrientFrom(fBoolVal);
    }
  }

  /**
   * Like orient-from, this sends only whether a same-orient reference exists.
   */
  public void doSameOrientAs(OpVisitSpecification iSpec)
  {
    boolean lSameOrientAs = (iSpec.getOpSameOrientAs() != null);
    TransOMEvent lTransEvent = new SameOrientAsEvent(iSpec, lSameOrientAs);
    OrbitPlanner.putTransEvent(lTransEvent);
  }

  protected class SameOrientAsEvent extends TransOMEventImpl
  {
    public SameOrientAsEvent(OpVisitSpecification iSpec, boolean iNewValue)
    {
      super(iSpec, fEventsInvalidateDisplay, iNewValue);
    }

    public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
    {
      VisitSpec lSpec = iEventProcessor.getTransVisitSpec(iTrans, this, fObjectId);

      lSpec.srSameOrient(fBoolVal);
    }
  }

  /**
   * The list is read now but converted into arrays only when the event is processed.
   */
  public void doOrientRanges(OpVisitSpecification iSpec)
  {
    TransOMEvent lTransEvent = new OrientRangesEvent(iSpec, iSpec.getOrientRanges());
    OrbitPlanner.putTransEvent(lTransEvent);
  }

  protected class OrientRangesEvent extends TransOMEventImpl
  {
    List fOrientRanges;

	public OrientRangesEvent(OpVisitSpecification iSpec, List iOrientRanges)
	{
	  super(iSpec, fEventsInvalidateDisplay);

	  fOrientRanges = iOrientRanges;
	}

    public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
	{
   	  VisitSpec lSpec = iEventProcessor.getTransVisitSpec(iTrans, this, fObjectId);
	  int lSize = 0;

	  if (fOrientRanges != null)
	  {
	    lSize = fOrientRanges.size();
	  }

	  // A null range list yields zero-length arrays, so all ranges are cleared. Otherwise entry i
	  // fills lFroms[i] and lTos[i] with its minimum and maximum spacecraft orient in degrees.
	  double [] lFroms = new double [lSize];
	  double [] lTos = new double [lSize];

	  for (int i = 0; i < lSize; i++)
	  {
	    OpOrientRange lRange = (OpOrientRange) fOrientRanges.get(i);

		lFroms[i] = lRange.getMinSpacecraftOrientDegrees();
		lTos[i] = lRange.getMaxSpacecraftOrientDegrees();
	  }

      lSpec.setOrientRanges(lFroms, lTos);
  	}
  }

  /**
   * A null gyro-bias-update value is sent as false.
   */
  public void doGyroBiasUpdate(OpVisitSpecification iSpec)
  {
    TransOMEvent lTransEvent = new GyroBiasUpdateEvent(iSpec, computeBooleanVal(iSpec.isGyroBiasUpdate()));
    OrbitPlanner.putTransEvent(lTransEvent);
  }

  protected class GyroBiasUpdateEvent extends TransOMEventImpl
  {
    public GyroBiasUpdateEvent(OpVisitSpecification iSpec, boolean iNewValue)
    {
      super(iSpec, fEventsInvalidateDisplay, iNewValue);
    }

    public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
    {
      VisitSpec lSpec = iEventProcessor.getTransVisitSpec(iTrans, this, fObjectId);

      lSpec.srGyroBiasUpdate(fBoolVal);
    }
  }

  /**
   * A null no-track value is sent as false.
   */
  public void doNoTrack(OpVisitSpecification iSpec)
  {
    TransOMEvent lTransEvent = new NoTrackEvent(iSpec, computeBooleanVal(iSpec.getNoTrack()));
    OrbitPlanner.putTransEvent(lTransEvent);
  }

  protected class NoTrackEvent extends TransOMEventImpl
  {
    public NoTrackEvent(OpVisitSpecification iSpec, boolean iNewValue)
    {
      super(iSpec, fEventsInvalidateDisplay, iNewValue);
    }

    public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
    {
      VisitSpec lSpec = iEventProcessor.getTransVisitSpec(iTrans, this, fObjectId);

      lSpec.srNoTrack(fBoolVal);
    }
  }

  /**
   * The no-reacq flag is sent only together with drop-to-gyro. For example, drop-to-gyro false
   * with no-reacq true sends false and false.
   */
  public void doDropToGyro(OpVisitSpecification iSpec)
  {
    boolean lDropToGyro = computeBooleanVal(iSpec.getDropToGyro());
    boolean lNoReacq = computeBooleanVal(iSpec.getNoReacq());
    boolean lDropToGyroNoReacq = lDropToGyro && lNoReacq;
    TransOMEvent lTransEvent = new DropToGyroEvent(iSpec, lDropToGyro, lDropToGyroNoReacq);
    OrbitPlanner.putTransEvent(lTransEvent);
  }

  /**
   * Uses the base constructor without a value, because it carries two flags in its own fields.
   */
  protected class DropToGyroEvent extends TransOMEventImpl
  {
    boolean fDropToGyro;
    boolean fNoReacq;

    public DropToGyroEvent(OpVisitSpecification iSpec, boolean iDropToGyro, boolean iNoReacq)
    {
      super(iSpec, fEventsInvalidateDisplay);

      fDropToGyro = iDropToGyro;
      fNoReacq = iNoReacq;
    }

    public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
    {
      VisitSpec lSpec = iEventProcessor.getTransVisitSpec(iTrans, this, fObjectId);

      // Both flags are written on every event, so each one always reflects the latest pair.
      lSpec.srDropToGyro(fDropToGyro);
      lSpec.srDropToGyroNoReacq(fNoReacq);
    }
  }

  /**
   * Maps gyro-mode values to the one-character codes sent to the translation, shared by all
   * instances.
   */
  private static Hashtable sTransGyroModes = new Hashtable();

  static
  {
    sTransGyroModes.put("1G", "1");
    sTransGyroModes.put("2G", "2");
    sTransGyroModes.put("3GFHST", "3");
    sTransGyroModes.put("3GOBAD", "T");
  }

  /**
   * A null gyro mode is sent as an empty string. A non-null mode missing from the table is sent as
   * null.
   */
  public void doGyroMode(OpVisitSpecification iSpec)
  {
    String lTransGyroMode = "";

    if (iSpec.getGyroMode() != null)
    {
	  lTransGyroMode = (String) sTransGyroModes.get(iSpec.getGyroMode());
    }
    TransOMEvent lTransEvent = new GyroModeEvent(iSpec, lTransGyroMode);
    OrbitPlanner.putTransEvent(lTransEvent);
  }

  protected class GyroModeEvent extends TransOMEventImpl
  {
    public GyroModeEvent(OpVisitSpecification iSpec, String iGyroMode)
    {
      super(iSpec, fEventsInvalidateDisplay, iGyroMode);
    }

    public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
    {
      VisitSpec lSpec = iEventProcessor.getTransVisitSpec(iTrans, this, fObjectId);

      lSpec.srGyroMode(iEventProcessor.getStringObject(fStringVal));
    }
  }

  /**
   * A null no-single-star-guiding value is sent as false.
   */
  public void doNoSingleStarGuiding(OpVisitSpecification iSpec)
  {
    TransOMEvent lTransEvent = new NoSingleStarGuidingEvent(iSpec, computeBooleanVal(iSpec.getNoSingleStarGuiding()));
    OrbitPlanner.putTransEvent(lTransEvent);
  }

  protected class NoSingleStarGuidingEvent extends TransOMEventImpl
  {
    public NoSingleStarGuidingEvent(OpVisitSpecification iSpec, boolean iNewValue)
    {
      super(iSpec, fEventsInvalidateDisplay, iNewValue);
    }

    public void doTransEvent(TransEventProcessor iEventProcessor, Trans iTrans)
    {
      VisitSpec lSpec = iEventProcessor.getTransVisitSpec(iTrans, this, fObjectId);

      lSpec.srNoSingleStarGuiding(fBoolVal);
    }
  }

  /**
   * Treats a null Boolean as false, so an unset flag and an explicit false produce the same event.
   */
  protected boolean computeBooleanVal(Boolean iNewValue)
  {
    boolean lRet;

    if (iNewValue == null)
	{
	  lRet = false;
	}
	else
	{
	  lRet = iNewValue.booleanValue();
	}

    return lRet;
  }

  /**
   * Saves the inherited flag, sets it for the replay so every event created gets the requested
   * value, then puts the saved value back.
   */
  public void doAllProperties(TinaDocumentElement iVisitSpec, boolean iEventsInvalidateDisplay)
  {
    boolean lSaveValue = fEventsInvalidateDisplay;
    fEventsInvalidateDisplay = iEventsInvalidateDisplay;
    doAllPropertyList(iVisitSpec, iVisitSpec.getProperties());
    fEventsInvalidateDisplay = lSaveValue;
  }

  /**
   * Every named property goes through processProperty. The three handlers after the loop run even
   * when the list already named those properties, in which case those events are queued twice. The
   * casts require iSpec to be an OpVisitSpecification.
   */
  private void doAllPropertyList(TinaDocumentElement iSpec, TinaField [] iList)
  {
    MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "IP list length = " + iList.length);

    for (int i = 0; i < iList.length; i++)
    {
      MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "Processing visit spec property in list from " + iSpec +
													", propname = " + iList[i].getName());
      // Dispatching by name means a field with no mapped handler is simply skipped.
      processProperty(iSpec, iList[i].getName());
    }

    // These three are called directly after the loop, whatever the list contains.
    doCoronSlew((OpVisitSpecification) iSpec);
    doOrientRanges((OpVisitSpecification) iSpec);
	doInMosaic((OpVisitSpecification) iSpec);
  }
}
