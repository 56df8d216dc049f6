/*
 * Runs a daemon task thread that pulls TransEvents from a shared queue and applies them to the
 * current Trans server. For each server it keeps a cache of created Trans objects, keyed by the
 * decimal string of a document object id. Other threads submit events through put, while a put
 * from the processor thread itself is dispatched at once instead of being queued. dispatch filters
 * OM events by interruption state and by visit and proposal ids: it defers them to a second queue,
 * runs them, or only marks them complete so waiters are released. The get and ensure helpers look
 * up or create Trans specs and store them in the server's table, which addTransServer must have
 * created.
 */
package edu.belsavel.hst.orbitplanner.dmmapper;

import edu.belsavel.cobra.CobraException;
import edu.belsavel.cobra.ORB;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpProposalSpecification;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpTarget;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpVisitSpecification;
import edu.belsavel.hst.orbitplanner.trans.TransClient;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureGroup;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.PatternLayerSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ProposalSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetFluxSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.VisitSpec;
import edu.belsavel.orbitplanner.Opms;
import edu.belsavel.orbitplanner.OrbitPlanner;
import edu.belsavel.utilities.Queue;
import edu.belsavel.utilities.tasks.InterruptTaskEvent;
import edu.belsavel.utilities.tasks.TaskThread;

import gov.nasa.gsfc.util.MessageLogger;

import java.util.Hashtable;

import javax.swing.SwingUtilities;

public class TransEventProcessor extends TaskThread
{

  /**
   * Maps each Trans server to its object cache; keys are id strings such as "42", or id plus
   * suffix for flux specs such as "42V".
   */
  protected Hashtable<Trans, Hashtable> fObjectTables = new Hashtable<Trans, Hashtable>(3);

  protected ORB fOrb = null;

  protected OrbitPlanner fOrbitPlanner;
  protected Queue fQueue;
  /**
   * Holds OM events flagged for deferral; passing it from getDeferredEventQueue to
   * processQueuedEvents drains it, and purgeDeferredEvents drops its contents.
   */
  protected Queue fDeferredQueue = new Queue();

  protected OpTargetListener fTargetListener = new OpTargetListener();
  /**
   * Set by run to the looping thread; put compares the caller against it to detect calls made from
   * inside event processing.
   */
  protected Thread fEventProcessorThread = null;

  /**
   * Static, so shared across instances; put sets it when the queue reports 1 for a start event,
   * and run clears it as each event is dequeued.
   */
  protected static boolean sEventInterrupted = false;
  /**
   * While the current event is an end event, eventApplicable ignores the interrupted flag.
   */
  protected static boolean sCurrentEventIsEnd = false;

  protected Trans fCurrentTrans = null;

  /**
   * Integer.MAX_VALUE until set; since only negative visit ids count as valid, an unset
   * fCurrentVisitId matches no valid visit.
   */
  public int fCurrentVisitId = Integer.MAX_VALUE;
  public int fCurrentPropId = Integer.MAX_VALUE;

  /**
   * Initial capacity of each per-server cache created by addTransServer.
   */
  protected static final int DEFAULT_TRANS_OBJECT_TABLE_SIZE = 50;

  public TransEventProcessor(OrbitPlanner iOrbitPlanner, Queue iQueue)
  {
    super("TransEventProcessor");
    // Daemon, so the endless run loop does not keep the JVM alive.
    setDaemon(true);
    fOrbitPlanner = iOrbitPlanner;
    fQueue = iQueue;
  }


  public Object getIntegerObject(Integer iIntValue)
  {
    // A null value becomes an empty string; any other value is passed through unchanged.
    return (iIntValue == null ? (Object)"" : (Object)iIntValue);
  }

  public Object getDoubleObject(Double iDoubleValue)
  {
    return (iDoubleValue == null ? "" : iDoubleValue);
  }

  public Object getNonZeroDoubleObject(Double iDoubleValue)
  {
    // Treats 0.0 like null: 0.0 and null both give "", while 2.5 gives 2.5.
    return ((iDoubleValue == null || iDoubleValue.doubleValue() == 0.) ? (Object)"" : (Object)iDoubleValue);
  }

  public String getStringObject(String iStringVal)
  {
    return (iStringVal == null) ? "" : iStringVal;
  }

  public Object getNumberIfPossible(String iStringVal)
  {
    // Tries int first, then double, then keeps the text: "12" gives Integer 12, "1.5" gives Double
    // 1.5, "abc" stays "abc", and null gives "".
    Object lAny = "";
    if (iStringVal != null)
    {
      try
      {
        lAny = Integer.parseInt(iStringVal);
      }
      catch(NumberFormatException nfe)
      {
        try
        {
          lAny = Double.parseDouble(iStringVal);
        }
        catch (NumberFormatException nfe2)
        {
          lAny = (Object)iStringVal;
        }
      }

    }
    return lAny;
  }

  /**
   * Synchronized to pair with setCurrentTrans, so the processor thread sees a server switched from
   * another thread.
   */
  public synchronized Trans getCurrentTrans()
  {
   return fCurrentTrans;
  }

  /**
   * ensures that a Trans ExposureGroup object with the given id exists
   * or creates one
   */ 
  public ExposureGroup ensureTransExposureGroup(Trans iTrans, TransOMEvent iEvent,
                                                int iObjectId, int iTypeCode)
  {

    ExposureGroup lSpec = null;
    Integer lKey = Integer.valueOf(iObjectId);
    String lKeyString = lKey.toString();
    Hashtable lTransObjects = fObjectTables.get(iTrans);
    
    Object lObject;
    // Type code 2 ensures a parallel spec, 1 a pattern spec, and any other code an exposure group
    // of that type; each result is cast to ExposureGroup on return.
    if(iTypeCode == 2)
    {
        lObject = iTrans.ensureParallelSpec(lKeyString);
    }
    else if(iTypeCode == 1)
    {
        lObject = iTrans.ensurePatternSpec(lKeyString);
    }
    else
    {
        lObject = iTrans.ensureExposureGroup(lKeyString, iTypeCode);
    }

    // Unlike the other ensure helpers, this always asks the server first and then overwrites any
    // cached entry; caching is skipped when the server has no table.
    if(lTransObjects != null)
    {
      lTransObjects.put(lKeyString, lObject);
    }


    return (ExposureGroup)lObject;
    
  }


  /**
   * gets a Trans ExposureGroup object by id
   */
  public ExposureGroup getTransExposureGroup(Trans iTrans,
                                         TransOMEvent iEvent, int iObjectId)
  {
    ExposureGroup lSpec = null;
    Integer lKey = Integer.valueOf(iObjectId);
    String lKeyString = lKey.toString();
    Hashtable lTransObjects = fObjectTables.get(iTrans);
    // Only reads the cache: the result is null if the server has no table or the id was never
    // cached.
    if(lTransObjects != null)
    {
      lSpec = (ExposureGroup)lTransObjects.get(lKeyString);
    }

    return lSpec;
  }


  public PatternLayerSpec ensureTransPatternLayerSpec(Trans iTrans,
                                         TransOMEvent iEvent, String iKeyString)
  {
    PatternLayerSpec lSpec = null;
    Hashtable lTransObjects = fObjectTables.get(iTrans);
    if(lTransObjects != null)
    {
      // The key string is used verbatim, with no id-to-string conversion.
      lSpec = (PatternLayerSpec)lTransObjects.get(iKeyString);
    }

    if(lSpec == null)
    {
      lSpec = iTrans.ensurePatternLayerSpec(iKeyString);
      // Relies on addTransServer having created a table for iTrans.
      lTransObjects.put(iKeyString, lSpec);
    }
    return lSpec;
  }

  /**
   * gets a Trans ExposureSpec object by id or creates one if necessary
   */
  public ExposureSpec getTransExposureSpec(Trans iTrans,
                                         TransOMEvent iEvent, int iObjectId)
  {
    ExposureSpec lSpec = null;
    Integer lKey = Integer.valueOf(iObjectId);
    String lKeyString = lKey.toString();
    Hashtable<String, ExposureSpec> lTransObjects = fObjectTables.get(iTrans);
    if(lTransObjects != null)
    {
      lSpec = lTransObjects.get(lKeyString);
    }

    if(lSpec == null)
    {
      // A new exposure spec is tied to the event's visit id, passed as a decimal string.
      lSpec = iTrans.ensureExposureSpec(lKeyString,
                                        Integer.toString(iEvent.getVisitId()));
      lTransObjects.put(lKeyString, lSpec);
    }
    return lSpec;
  }

  /**
   * gets a Trans VisitSpec object by id or creates one if necessary
   */
  public VisitSpec getTransVisitSpec(Trans iTrans,
                                     TransOMEvent iEvent, int iObjectId)
  {
    VisitSpec lSpec = null;
    Integer lKey = Integer.valueOf(iObjectId);
    String lKeyString = lKey.toString();
    Hashtable lTransObjects = fObjectTables.get(iTrans);
    if(lTransObjects != null)
    {
      lSpec = (VisitSpec)lTransObjects.get(lKeyString);
    }

    if(lSpec == null)
    {
      lSpec = iTrans.ensureVisitSpec(lKeyString);
      lTransObjects.put(lKeyString, lSpec);
    }
    return lSpec;
  }


  /**
   * gets a Trans ProposalSpec object by id or creates one if necessary
   */
  public ProposalSpec getTransProposalSpec(Trans iTrans,
                                     TransOMEvent iEvent, int iObjectId)
  {
    ProposalSpec lSpec = null;
    Integer lKey = Integer.valueOf(iObjectId);
    String lKeyString = lKey.toString();
    Hashtable lTransObjects = fObjectTables.get(iTrans);
    if(lTransObjects != null)
    {
      lSpec = (ProposalSpec)lTransObjects.get(lKeyString);
    }

    if(lSpec == null)
    {
      lSpec = iTrans.ensureProposalSpec(lKeyString);
      lTransObjects.put(lKeyString, lSpec);
    }
    return lSpec;
  }

  /**
   * gets a Trans TargetSpec based on the queue target object value
   */
  public TargetSpec ensureCachedTargetSpec(Trans iTrans,
                                     TransOMEvent iEvent, int iObjectId, String iTargetType)
  {
    MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "getting trans target spec"); 
    TargetSpec lSpec = null;
    Hashtable lTransObjects = fObjectTables.get(iTrans);
    Integer lKey = Integer.valueOf(iObjectId);
    String lKeyString = lKey.toString();
    if(lTransObjects != null)
    {
      lSpec = (TargetSpec)lTransObjects.get(lKeyString);
    }

    if(lSpec == null)
    {
      // Only a newly created spec gets its type and the full property push; a cached spec keeps
      // its first type even if iTargetType differs.
      lSpec = iTrans.ensureTargetSpec(lKeyString);
      lSpec.type(iTargetType);
      lTransObjects.put(lKeyString, lSpec);

      // a newly created target spec gets all of the target's properties
      sendAllTargetProperties(iObjectId);
    }
    return lSpec;
  }

  /**
   * sends all of the target properties
   */
  protected void sendAllTargetProperties(int iObjectId)
  {


    // Ids of unknown elements, or of elements that are not targets, send nothing.
    OpTarget lTargetSpec = getTargetFromId(iObjectId);
    if (lTargetSpec != null)
    {
      fTargetListener.doAllProperties(lTargetSpec, false);
    }
  }

  /**
   * gets a Trans TargetSpec object by id
   */
  protected TargetSpec getCachedTargetSpec(Trans iTrans,
                                         TransOMEvent iEvent, int iObjectId)
  {
    // Lookup only; dispatch uses a null result here to discard target events for targets not yet
    // sent to the server.
    TargetSpec lSpec = null;
    Hashtable lTransObjects = fObjectTables.get(iTrans);
    Integer lKey = Integer.valueOf(iObjectId);
    String lKeyString = lKey.toString();
    if(lTransObjects != null)
    {
      lSpec = (TargetSpec)lTransObjects.get(lKeyString);
    }
    return lSpec;
  }

  /**
   * gets a Trans TargetFluxSpec object by id
   */
  public TargetFluxSpec getTransTargetFluxSpec(Trans iTrans,
                                     TransOMEvent iEvent, int iObjectId, String iKeySuffix)
  {
       
    MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "getting trans target spec");
    TargetFluxSpec lSpec = null;
    Hashtable lTransObjects = fObjectTables.get(iTrans);
    Integer lKey = Integer.valueOf(iObjectId);
    // Flux specs share the target's id plus a suffix: id 42 with "V" is cached as "42V" and linked
    // to target key "42".
    String lKeyString = lKey.toString() + iKeySuffix;
    String lTargetKeyString = lKey.toString();
    if(lTransObjects != null)
    {
      lSpec = (TargetFluxSpec)lTransObjects.get(lKeyString);
    }

    if(lSpec == null)
    {
      lSpec = iTrans.ensureTargetFluxSpec(lKeyString,
                  lTargetKeyString);
      // A new V-suffix spec is preset to type BB with band V; specs with other suffixes are left
      // untyped here.
      if("V".equals(iKeySuffix))
      {
        lSpec.type("BB");
        lSpec.bands(new String[]{"V"});
      }
      lTransObjects.put(lKeyString, lSpec);
    }
    return lSpec;
  }


  public synchronized void setCurrentTrans(Trans iTrans)
  {
    // Captures TransClient's static ORB at the moment the server is switched.
    fOrb = TransClient.sStaticOrb;
    fCurrentTrans = iTrans;
  }


  public void run()
  {
    // Recorded before the loop so put can recognize calls made from this thread.
    fEventProcessorThread = Thread.currentThread();

    while(true)
    {

      TransEvent lEvent = (TransEvent)fQueue.pull();
      synchronized(this)
      {
        // Cleared under the lock, so a start event put after this point raises the flag again for
        // the event now being handled.
        sEventInterrupted = false;
      }

      MessageLogger.getInstance().writeDebug(Opms.getSource(), ""); 
      MessageLogger.getInstance().writeDebug(Opms.getSource(), "Dequeued event: " + sEventInterrupted + ", " + lEvent); 
      // Stored before dispatch so eventApplicable knows whether the current event is an end event.
      sCurrentEventIsEnd = lEvent.isEndEvent();
      dispatch(lEvent);
    }
  }

  protected void dispatch(TransEvent iEvent)
  {
   // OM events go through the filters below; any other kind of event goes straight to
   // processTransEvent.
   if(iEvent instanceof TransOMEvent)
   {
    TransOMEvent lOMEvent = (TransOMEvent)iEvent;
    MessageLogger.getInstance().writeDebug(Opms.getSource(), "Dispatching:  " + sEventInterrupted + ", " + lOMEvent); 

    // Runs before the applicability check, so even an event that is then skipped still marks TIC
    // data stale.
    invalidateTicDataIfNecessary(lOMEvent);

    if(eventApplicable(lOMEvent))
    {
     MessageLogger.getInstance().writeDebug(Opms.getSource(), "IS applicable"); 
     boolean lTargetCheckPassed = true;
     // Target events apply only to targets already cached for the current server; otherwise they
     // are completed without processing.
     if(lOMEvent.isTargetEvent())
     {
       if(fCurrentTrans == null ||
            getCachedTargetSpec(fCurrentTrans, lOMEvent, lOMEvent.getObjectId()) == null)
       {
         lTargetCheckPassed = false;
       }
     }

     if(lTargetCheckPassed)
     {
      if(lOMEvent.getDeferForPropagation())
      {
        // Deferred events are not completed here, so their waiters stay blocked until
        // processQueuedEvents handles them.
        fDeferredQueue.put(lOMEvent);
      }
      else
      {
        processTransEvent(lOMEvent);
      }

     }
     else
     {
       // Skipped events must still be completed so that threads in waitForEventCompletion are
       // released.
       lOMEvent.markEventCompleted();
     }
    }
    else
    {
      lOMEvent.markEventCompleted();
    }
   }
   else
   {
     processTransEvent(iEvent);
   }
  }




  public void put(TransEvent iEvent)
  {

    // On the processor thread the event runs inline; if it were queued instead, a caller on this
    // thread that then waited for it would never see it run.
    if (isThisTransEventProcessorThread())
    {
      MessageLogger.getInstance().writeDebug(Opms.getSource(), ""); 
      MessageLogger.getInstance().writeDebug(Opms.getSource(), "Immediate process:  " + sEventInterrupted + ", " + iEvent); 
      dispatch(iEvent);
    }

    else
    {
      synchronized(this)
      {
        // The queue receives the start and end flags; a return of 1 for a start event raises the
        // shared interrupted flag, which then limits applicability to force-applicable events.
        int lQueueState = fQueue.put(iEvent, iEvent.isStartEvent(), iEvent.isEndEvent());
        if(lQueueState == 1)
        {
          if(iEvent.isStartEvent())
          {
            sEventInterrupted = true;
          }
        }
      }
    }
  }

  private synchronized boolean isThisTransEventProcessorThread()
  {
    boolean lIsIt = false;
    Thread lThisThread = Thread.currentThread();
    if (lThisThread.equals(fEventProcessorThread))
    {
      lIsIt = true;
    }
    return lIsIt;
  }

  protected void processTransEvent(TransEvent iEvent)
  {

    Trans lTrans = getCurrentTrans();
    MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "Processing event: " + iEvent); 
    // With no current server the event does nothing, but it is still completed below.
    if(lTrans != null)
    {
     try
     {
      iEvent.doTransEvent(this, lTrans);
     }
     catch(Exception e)
     {
      // Exceptions during shutdown are not reported; a CobraException also stops Trans and shows
      // the user a communications error.
      if (!fOrbitPlanner.isShutdownInProgress())
      {
        System.err.println("Exception processing Trans event: " + iEvent);
        System.err.println("Exception: " + e);
        e.printStackTrace();
        if (e instanceof CobraException)
        {
          fOrbitPlanner.stopTrans();
          MessageLogger.getInstance().writeError(this, "Orbit Planner server communications failure.  Please restart APT and try again.", true);
        }
      }
     }
    }
    // Reached after a caught exception too, so waiters are released even when processing fails.
    iEvent.markEventCompleted();
  }

  public void processQueuedEvents(Queue iQueue)
  {
    // Empties the given queue, checking each event again against the current ids before running
    // it, and marks every event complete whether or not it ran.
    while(!iQueue.isEmpty())
    {
      TransOMEvent lEvent = (TransOMEvent)iQueue.pull();
      MessageLogger.getInstance().writeDebug(Opms.getSource(), ""); 
      MessageLogger.getInstance().writeDebug(Opms.getSource(), "Processing queued: " + lEvent); 
      if(eventApplicable(lEvent))
      {
        MessageLogger.getInstance().writeDebug(Opms.getSource(), "IS Applicable"); 
        processTransEvent(lEvent);
      }
      lEvent.markEventCompleted();
    }
  }

  protected void invalidateTicDataIfNecessary(TransOMEvent iEvent)
  {

    if (iEvent.getInvalidatesDisplay())
    {
      final OpVisitSpecification lVisitSpec = iEvent.getVisitSpecification();
      if (lVisitSpec != null)
      {
        try
        {
          MessageLogger.getInstance().writeDebug(Opms.getSource(), "Invalidating TIC for visit " + lVisitSpec.getNumber()); 
          // Visit TIC data is updated on the Swing event thread, and this thread blocks until that
          // finishes; failures, including interruption, are logged, not rethrown.
          SwingUtilities.invokeAndWait(new Runnable() { public void run()
          {
            lVisitSpec.getOpTicData().setTicDataCurrent(false);
          }});
        }
        catch (Exception e)
        {
          MessageLogger.getInstance().writeError(this, "Unable to invalidate TIC data for visit: " + e, false);
        }
      }
      else
      {
        // The proposal's TIC data is cleared only when the event names no visit.
        OpProposalSpecification lPropSpec = iEvent.getProposalSpecification();
        if (lPropSpec != null)
        {
           MessageLogger.getInstance().writeDebug(Opms.getSource(), "Invalidating TIC for proposal."); 
           lPropSpec.setTicDataCurrent(false);
        }
      }
    }
  }

  protected boolean eventApplicable(TransOMEvent iEvent)
  {
    boolean lApplicable = false;
    // While a start event has interrupted work and the current event is not an end event, only
    // force-applicable events run.
    if(sEventInterrupted && !sCurrentEventIsEnd)
    {
      lApplicable = iEvent.getForceApplicable();
    }
    else
    {
      boolean lVisitValid = eventVisitValid(iEvent);
      boolean lVisitApplicable = eventVisitApplicable(iEvent);

      // Otherwise an event runs if forced, if its visit id is valid and equals fCurrentVisitId, or
      // if its visit id is not valid and its proposal id equals fCurrentPropId. For example, visit
      // -3 runs when fCurrentVisitId is -3, and visit 5 with proposal 7 runs only when
      // fCurrentPropId is 7.
      lApplicable = iEvent.getForceApplicable() ||
        lVisitApplicable ||
          (!lVisitValid && !lVisitApplicable && eventPropApplicable(iEvent));
    }

    return lApplicable;
  }

  protected boolean eventPropApplicable(TransOMEvent iEvent)
  {
    boolean lApplicable = false;


    int lProposalId = iEvent.getProposalId();
    if(lProposalId == fCurrentPropId)
    {
      lApplicable = true;
    }

    return lApplicable;
  }

  protected boolean eventVisitApplicable(TransOMEvent iEvent)
  {
    boolean lApplicable = false;
    int lVisitId = iEvent.getVisitId();
    if(eventVisitValid(iEvent))
    {
      if(lVisitId == fCurrentVisitId)
      {
        lApplicable = true;
      }
    }

    return lApplicable;
  }

  protected boolean eventVisitValid(TransOMEvent iEvent)
  {
    int lVisitId = iEvent.getVisitId();
    // Only negative visit ids are valid; zero and positive ids fall back to proposal matching.
    return lVisitId < 0;
  }


  /**
   * returns true if an object exists in the Trans object table for
   * the given object id
   */
  public boolean isRemovable(Trans iTrans,
                             int iObjectId)
  {
    // Checks only the cache, never the server, and requires a table for iTrans.
    Hashtable lTransObjects = fObjectTables.get(iTrans);
    Integer lKey = Integer.valueOf(iObjectId);
    String lKeyString = lKey.toString();
    Object lObject = lTransObjects.get(lKeyString);

    return (lObject != null);
  }


  public void removeTransExposureSpec(Trans iTrans,
                                         int iObjectId)
  {

    Hashtable lTransObjects = fObjectTables.get(iTrans);
    Integer lKey = Integer.valueOf(iObjectId);
    String lKeyString = lKey.toString();
    // Drops the cache entry and deletes the server object; the visit, proposal and target removals
    // below drop only the cache entry.
    lTransObjects.remove(lKeyString);
    iTrans.deleteExposureSpec(lKeyString);
  }

  public void removeTransExposureGroup(Trans iTrans,
                                      int iObjectId)
  {

    Hashtable lTransObjects = fObjectTables.get(iTrans);
    Integer lKey = Integer.valueOf(iObjectId);
    String lKeyString = lKey.toString();
    lTransObjects.remove(lKeyString);
    iTrans.deleteExposureGroup(lKeyString);
  }

  public void removeTransVisitSpec(Trans iTrans,
                                        int iObjectId)
  {

    Hashtable lTransObjects = fObjectTables.get(iTrans);
    Integer lKey = Integer.valueOf(iObjectId);
    String lKeyString = lKey.toString();
    lTransObjects.remove(lKeyString);
  }

  public void removeTransProposalSpec(Trans iTrans,
                                        int iObjectId)
  {

    Hashtable lTransObjects = fObjectTables.get(iTrans);
    Integer lKey = Integer.valueOf(iObjectId);
    String lKeyString = lKey.toString();
    lTransObjects.remove(lKeyString);
  }

  public void removeTransTargetSpec(Trans iTrans,
                                     int iObjectId)
  {

    Hashtable lTransObjects = fObjectTables.get(iTrans);
    Integer lKey = Integer.valueOf(iObjectId);
    String lKeyString = lKey.toString();
    lTransObjects.remove(lKeyString);
  }

  public void removeTransTargetFluxSpec(Trans iTrans,
                                     TransOMEvent iEvent, int iObjectId, String iKeySuffix)
  {
    MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(), "getting trans target spec"); 
    Hashtable lTransObjects = fObjectTables.get(iTrans);
    Integer lKey = Integer.valueOf(iObjectId);
    String lKeyString = lKey.toString() + iKeySuffix;
    lTransObjects.remove(lKeyString);

    iTrans.deleteTargetFluxSpec(lKeyString);
  }


  protected void clearTransObjects(Trans iTrans)
  {
    Hashtable lTransObjects = fObjectTables.get(iTrans);
    if(lTransObjects != null)
    {
      // Empties the cache but keeps the table, so later ensure calls fill it again from the
      // server.
      lTransObjects.clear();
    }
  }

  public void addTransServer(Trans iTrans)
  {
    // Replaces any existing table for this server with an empty one.
    fObjectTables.put(iTrans,
               new Hashtable(DEFAULT_TRANS_OBJECT_TABLE_SIZE));
  }


  protected void removeTransServer(Trans iTrans)
  {
    // After removal, the cache lookups for this server return null.
    fObjectTables.remove(iTrans);
  }

  public void purgeDeferredEvents()
  {
    fDeferredQueue.clear();
  }

  public Queue getDeferredEventQueue()
  {
    return fDeferredQueue;
  }

  public OpTarget getTargetFromId(int iObjectId)
  {
    OpTarget lTargetSpec = null;
    // Returns null when the id resolves to an element that is not an OpTarget.
    Object lElement = fOrbitPlanner.getDocumentElementForId(iObjectId);
    if (lElement instanceof OpTarget)
    {
      lTargetSpec = (OpTarget)lElement;
    }
    return lTargetSpec;
  }



  public void taskInterruptRequested(InterruptTaskEvent iEvent)
  {
    MessageLogger.getInstance().writeDebug(Opms.getSource(), "Task interrupt requested!!"); 
    // Stops the server's search before interrupting this thread.
    fCurrentTrans.interruptSearch();
    interrupt();
    MessageLogger.getInstance().writeDebug(Opms.getSource(), "Interrupt completed!?"); 
  }



  public synchronized void wfm()
    throws InterruptedException
  {
    // Blocks the caller on this object's monitor until another thread calls notify or notifyAll on
    // it, or the caller is interrupted.
    wait();
  }





}
