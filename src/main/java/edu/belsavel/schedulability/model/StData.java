/*
 * Declares the schedulability data of a set of visits. It covers a combined state, per-visit data
 * lookup and replacement, an updating flag, and registration of StDataListener instances.
 */
package edu.belsavel.schedulability.model;

import java.util.List;

/** The schedulability data of a set of visits. */
public interface StData extends StProcessingDiagnosible, StVisitDataListener {
    StDataState getState();
    List<? extends StVisit> getVisits();
    StVisitData getVisitData(StVisit iVisit);
    void setVisitData(StVisitDataList iVisitData);
    void setUpdating();
    void addStDataListener(StDataListener iNewListener);
    void removeStDataListener(StDataListener iListener);
}
