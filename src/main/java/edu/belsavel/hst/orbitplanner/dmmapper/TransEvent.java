package edu.belsavel.hst.orbitplanner.dmmapper;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans;

/**
 * A unit of work queued for the Trans event thread.
 */
public interface TransEvent
{
    boolean isComplete();

    void waitForEventCompletion();

    void markEventCompleted();

    /** Does the work of this event against the Trans server. */
    void doTransEvent(TransEventProcessor iProcessor, Trans iTransServer);

    boolean isStartEvent();

    void setIsStartEvent(boolean iIsStartEvent);

    boolean isEndEvent();

    void setIsEndEvent(boolean iIsEndEvent);
}
