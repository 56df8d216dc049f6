package edu.belsavel.schedulability.model;

/**
 * Extra report data attached to results: a title and label for menus, a header, and the data
 * itself (a String[] of report lines or an {@link StSchedulabilityRollReportData}).
 */
public class StSchedulabilityAncillaryData {
    private final String fTitle;
    private final String fLabel;
    private final String fHeader;
    private final Object fData;

    public StSchedulabilityAncillaryData(String iTitle, String iLabel, String iHeader, Object iData) {
        fTitle = iTitle;
        fLabel = iLabel;
        fHeader = iHeader;
        fData = iData;
    }

    public String getTitle() {
        return fTitle;
    }

    public String getLabel() {
        return fLabel;
    }

    public String getHeader() {
        return fHeader;
    }

    public Object getData() {
        return fData;
    }
}
