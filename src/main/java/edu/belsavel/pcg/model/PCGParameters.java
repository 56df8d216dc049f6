/*
 * Run parameters written as the Parameters child of each generate request. The bean has setters
 * only, so PcgXml reads its fields by reflection and writes Start, End, ConstraintScenario and the
 * rest in field order, skipping any left null.
 */
package edu.belsavel.pcg.model;

/**
 * The run parameters of a request.
 */
public class PCGParameters {

    private PCGTime fStart;
    private PCGTime fEnd;
    private String fConstraintScenario;
    private String fProposalId;
    private String fPpsDbName;
    private String fPpsDbServer;
    private String fGssDbName;
    private String fGssDbServer;
    /**
     * Written as the text true or false; left null, it is not in the request.
     */
    private Boolean fComputeSmartAccounting;
    private String fPrdName;
    /**
     * The property list's own fields are written nested under a Properties child.
     */
    private PCGPropertyList fProperties;

    public void setStart(PCGTime iStart) {
        fStart = iStart;
    }

    public void setEnd(PCGTime iEnd) {
        fEnd = iEnd;
    }

    public void setConstraintScenario(String iConstraintScenario) {
        fConstraintScenario = iConstraintScenario;
    }

    public void setProposalId(String iProposalId) {
        fProposalId = iProposalId;
    }

    public void setPpsDbName(String iPpsDbName) {
        fPpsDbName = iPpsDbName;
    }

    public void setPpsDbServer(String iPpsDbServer) {
        fPpsDbServer = iPpsDbServer;
    }

    public void setGssDbName(String iGssDbName) {
        fGssDbName = iGssDbName;
    }

    public void setGssDbServer(String iGssDbServer) {
        fGssDbServer = iGssDbServer;
    }

    public void setComputeSmartAccounting(Boolean iComputeSmartAccounting) {
        fComputeSmartAccounting = iComputeSmartAccounting;
    }

    public void setPrdName(String iPrdName) {
        fPrdName = iPrdName;
    }

    public void setProperties(PCGPropertyList iProperties) {
        fProperties = iProperties;
    }
}
