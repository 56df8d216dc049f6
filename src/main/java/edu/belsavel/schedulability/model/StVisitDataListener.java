package edu.belsavel.schedulability.model;

/** Told when a visit's schedulability data changes state. */
public interface StVisitDataListener {
    void stateChanged(StVisitData iSourceVisitData, StVisitDataState iOldState, StVisitDataState iNewState);
}
