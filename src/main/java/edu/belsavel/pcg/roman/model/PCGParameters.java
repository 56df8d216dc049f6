/*
 * Gathers the request-wide settings of a Roman request: a time span, proposal and database names,
 * version, category, subcategory and a property list. computeSchedulability sends it as the
 * Parameters element, and every field can only be set.
 */
package edu.belsavel.pcg.roman.model;

/**
 * The settings of a request: time span, proposal, databases and pass-through properties.
 */
public class PCGParameters {

    private PCGTime fStart;
    private PCGTime fEnd;
    private String fProposalId;
    private String fRpsDbName;
    private String fRpsDbServer;
    private String fPrdName;
    private String fVersion;
    private String fCategory;
    private String fSubcategory;
    private PCGPropertyList fProperties;

    /**
     * Start and end are stored by reference, so changing those PCGTime objects before
     * computeSchedulability runs changes what is sent.
     */
    public void setStart(PCGTime iStart) {
        fStart = iStart;
    }

    public void setEnd(PCGTime iEnd) {
        fEnd = iEnd;
    }

    public void setProposalId(String iProposalId) {
        fProposalId = iProposalId;
    }

    public void setRpsDbName(String iRpsDbName) {
        fRpsDbName = iRpsDbName;
    }

    public void setRpsDbServer(String iRpsDbServer) {
        fRpsDbServer = iRpsDbServer;
    }

    public void setPrdName(String iPrdName) {
        fPrdName = iPrdName;
    }

    public void setVersion(String iVersion) {
        fVersion = iVersion;
    }

    public void setCategory(String iCategory) {
        fCategory = iCategory;
    }

    public void setSubcategory(String iSubcategory) {
        fSubcategory = iSubcategory;
    }

    public void setProperties(PCGPropertyList iProperties) {
        fProperties = iProperties;
    }
}
