package edu.belsavel.visitplanner.model;

import edu.belsavel.schedulability.model.BaseStSchedulabilityResults;
import edu.belsavel.schedulability.model.StSchedulabilityAncillaryData;
import edu.belsavel.schedulability.model.StSchedulabilityVisitResults;
import edu.belsavel.utilities.diagnostics.Diagnostic;

/**
 * The results of scheduling a proposal.
 *
 */
public class StSchedulabilityProposalResults extends BaseStSchedulabilityResults {

    /**
     * Never null after construction; an empty array stands for no results.
     */
    private StSchedulabilityVisitResults[] fVisitsResults = null; 



    /**
     * Standard constructor.
     * @param iProposalId The proposal ID that identifies the proposal that comprises the scope of this result set.
     * @param iVisitsResults The visit results.
     * @param iDiagnostics The diagnostics from problems encountered while scheduling.
     * @param iAncillaryData List of "who wrote what", timing, and other free-form bits of data.
     */
    public StSchedulabilityProposalResults(int iProposalId, 
                                             StSchedulabilityVisitResults [] iVisitsResults, 
                                             Diagnostic [] iDiagnostics, 
                                             StSchedulabilityAncillaryData [] iAncillaryData) {
        super(iProposalId, iDiagnostics, iAncillaryData);

        // Copy in the visits results.
        if (iVisitsResults != null) {
            fVisitsResults = new StSchedulabilityVisitResults[iVisitsResults.length];
            for (int i = 0; i < iVisitsResults.length; i ++) fVisitsResults[i] = iVisitsResults[i];
        } else {
            fVisitsResults = new StSchedulabilityVisitResults[0];
        }
    }

    /**
     * Gets the visits results.
     * @return The visits results.
     */
    public final StSchedulabilityVisitResults [] getVisitsResults() {
        // A new array is returned on every call, so callers cannot replace stored entries. The
        // elements themselves are shared.
        StSchedulabilityVisitResults [] lExportVisitsResults = new StSchedulabilityVisitResults [fVisitsResults.length];
        for (int i = 0; i < fVisitsResults.length; i ++) lExportVisitsResults[i] = fVisitsResults[i];
        return lExportVisitsResults;
    }
    
}
