package edu.belsavel.schedulability.model;

/** Told when the data of a set of visits changes. */
public interface StDataListener {
    void stateChanged(StData iSource, StDataState iOldState, StDataState iNewState);
    void visitSetChanged(StData iSource);
    void visitDataChanged(StVisit iVisit, StData iSource);
}
