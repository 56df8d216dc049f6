/*
 * Interface for one visit's schedulability data. It covers the data's state, current windows and
 * ancillary data, plus setters that move it between states or store new results and versions. It
 * also registers state listeners and carries input and output diagnostics.
 */
package edu.belsavel.schedulability.model;

/** The schedulability data of one visit. */
public interface StVisitData extends StProcessingDiagnosible {
    StVisit getVisit();
    StVisitDataState getState();
    StVisitSchedulingWindows getSchedulingWindows();
    StSchedulabilityAncillaryData[] getAncillaryData();
    boolean isSchedulingWindowsUpToDate();
    void setSchedulingWindows(StSchedulabilityVisitResults iNewWindowsData);
    void setOutOfDate();
    void setUpdating();
    void setVersion(String iVersion);
    void setEngineVersion(String iVersion);
    void addListener(StVisitDataListener iNewListener);
    void removeListener(StVisitDataListener iListener);
}
