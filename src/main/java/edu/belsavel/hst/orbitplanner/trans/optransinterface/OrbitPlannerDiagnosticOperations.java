package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of OrbitPlannerDiagnostic, called back by Trans.
 */
public interface OrbitPlannerDiagnosticOperations
{
    void setType(String iType);
    void setText(String iText);
    void setExplanation(String iExplanation);
    void setSeverity(int iSeverity);
    void deleteThis();
}
