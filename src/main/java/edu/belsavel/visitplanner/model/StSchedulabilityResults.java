package edu.belsavel.visitplanner.model;

import edu.belsavel.schedulability.model.BaseStSchedulabilityResults;
import edu.belsavel.schedulability.model.StSchedulabilityAncillaryData;
import edu.belsavel.utilities.diagnostics.Diagnostic;

import java.util.Date;

/**
 * The results of scheduling a propsoal list.
 *
 */
public class StSchedulabilityResults extends BaseStSchedulabilityResults {

    private Date fRequestStartDate = null; 
    private Date fRequestEndDate = null; 
    private StSchedulabilityProposalResults [] fProposalsResults = null;



    /**
     * Standard constructor.
     * @param iPropsoalList Place holder for proposal list scoping object. This may be a proposal directory or some other descriptive name.
     * @param iRequestStartDate The start date for these results.
     * @param iRequestEndDate The end date for these results.
     * @param iProposalsResults The proposal results.
     * @param iDiagnostics The diagnostics from problems encountered while scheduling.
     * @param iAncillaryData List of "who wrote what", timing, and other free-form bits of data.
     */
    public StSchedulabilityResults(Object iPropsoalList, 
                                     Date iRequestStartDate,
                                     Date iRequestEndDate,
                                     StSchedulabilityProposalResults [] iProposalsResults,
                                     Diagnostic [] iDiagnostics, 
                                     StSchedulabilityAncillaryData [] iAncillaryData) {
        super(iPropsoalList, iDiagnostics, iAncillaryData);

        // Begin to initialize the results.
        fRequestStartDate = new Date(iRequestStartDate.getTime());
        fRequestEndDate = new Date(iRequestEndDate.getTime());

        // Copy in the proposal results.
        if (iProposalsResults != null) {
            // Copies the array but not its elements. A null argument becomes an empty array, so
            // getProposalsResults never returns null.
            fProposalsResults = new StSchedulabilityProposalResults [iProposalsResults.length];
            for (int i = 0; i < iProposalsResults.length; i ++) fProposalsResults[i] = iProposalsResults[i];
        } else {
            fProposalsResults = new StSchedulabilityProposalResults [0];
        }
    }

    /**
     * Gets the proposal results.
     * @return The proposal results.
     */
    public final StSchedulabilityProposalResults [] getProposalsResults() {
        // A new array is returned on every call; replacing entries in it leaves this object
        // unchanged. The proposal results themselves are shared.
        StSchedulabilityProposalResults [] lExportProposalsResults = new StSchedulabilityProposalResults [fProposalsResults.length];
        for (int i = 0; i < fProposalsResults.length; i ++) lExportProposalsResults[i] = fProposalsResults[i];
        return lExportProposalsResults;
    }

    /**
     * Gets the request end date.
     * @return The request end date.
     */
    public final Date getRequestEndDate() {
        // A copy is returned because Date is mutable; a caller changing it leaves the stored end
        // date intact.
        return new Date(fRequestEndDate.getTime());
    }

    /**
     * Gets the request start date.
     * @return The request start date.
     */
    public final Date getRequestStartDate() {
        // A copy is returned for the same reason as the end date.
        return new Date(fRequestStartDate.getTime());
    }
    
}
