/*
 * Gives TransEvents a completion handshake: one thread blocks in waitForEventCompletion until
 * another calls markEventCompleted, while start and end flags travel with the event into the
 * queue.
 */
package edu.belsavel.hst.orbitplanner.dmmapper;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans;

abstract public class TransEventImpl implements TransEvent
{
  // end event processing control
  boolean fCompleted = false;

  boolean fIsStartEvent = false;
  boolean fIsEndEvent = false;
  
  public TransEventImpl()
  {

  }

  public boolean isComplete()
  {
    return fCompleted;
  }

  /**
   * Loops on the monitor until the flag is set; interrupts are swallowed, so the wait only ends on
   * completion.
   */
  public synchronized void waitForEventCompletion()
  {
    while(!isComplete())
    {
      try
      {
        wait();
      }
      catch(InterruptedException ie)
      {

      }
    }
  }


  /**
   * Synchronized so notifyAll holds the monitor and every thread waiting for this event wakes.
   */
  public synchronized void markEventCompleted()
  {
    fCompleted = true;
    notifyAll();
  }

  /**
   * Does nothing by default, so an event that does not override it is simply completed by the
   * processor.
   */
  public void doTransEvent(TransEventProcessor iProcessor, Trans iTransServer)
  {

  }

  public boolean isStartEvent()
  {
    return fIsStartEvent;
  }

  public void setIsStartEvent(boolean iIsStartEvent)
  {
    fIsStartEvent = iIsStartEvent;
  }

  public boolean isEndEvent()
  {
    return fIsEndEvent;
  }

  public void setIsEndEvent(boolean iIsEndEvent)
  {
    fIsEndEvent = iIsEndEvent;
  }
}
