/*
 * Gives each visit its own link set and reports every visit as schedulable from the requested
 * start date to the requested end date, with a fixed version. It adds no menu items, reports no
 * submission issue and refuses to write Links.af files. Subclasses override these behaviours.
 */
package edu.belsavel.visitplanner.engine;

import edu.belsavel.apt.model.toolinterfaces.SpikeExportHelper;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpVisit;
import edu.belsavel.schedulability.model.StDoubleVisitSchedulingWindows;
import edu.belsavel.schedulability.model.StModelException;
import edu.belsavel.schedulability.model.StSchedulabilityAncillaryData;
import edu.belsavel.schedulability.model.StSchedulabilityVisitResults;
import edu.belsavel.schedulability.model.StVisit;
import edu.belsavel.tina.controller.Statusable;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.visitplanner.VpTool;
import edu.belsavel.visitplanner.VpVisitsDataManager;
import edu.belsavel.visitplanner.model.StSchedulabilityProposalResults;
import edu.belsavel.visitplanner.model.StSchedulabilityResults;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.swing.JMenuItem;

/**
 * The sample engine, and the base of the real ones: every visit is its own link set and is
 * schedulable over the whole requested period. Engines override what they compute.
 */
public class DefaultVpEngine<T> extends VpEngineAdapter<T> {
    private static final String VERSION = "1.0";

    public DefaultVpEngine() {
        super();
    }

    @Override
    public StSchedulabilityResults computeVisitSchedulingWindows(List<T> iVisits, Date iStartDate, Date iEndDate,
            boolean iExpandToOrbit, boolean iReadOnly, boolean iSearchFilePath) {
        // Taken before the loop and paired with a new Date after it, these two dates time the
        // request in the results.
        Date lRequestStart = new Date();
        StSchedulabilityVisitResults[] lResults = new StSchedulabilityVisitResults[iVisits.size()];
        for (int i = 0; i < lResults.length; i++) {
            // The cast requires T to be an StVisit; any other type throws ClassCastException.
            StVisit lVisit = (StVisit) iVisits.get(i);
            StDoubleVisitSchedulingWindows lWindows = new StDoubleVisitSchedulingWindows(lVisit, new ArrayList<>(),
                    new StSchedulabilityAncillaryData[0]);
            Diagnostic[] lDiagnostics = new Diagnostic[0];
            try {
                // Each visit gets one window starting at iStartDate, with iEndDate as its latest
                // date.
                lWindows.add(iStartDate, 1.0, null);
                lWindows.setLatestDate(iEndDate);
            } catch (StModelException lException) {
                // If the model rejects the dates, the visit still gets its windows object,
                // together with an error diagnostic.
                lDiagnostics = new Diagnostic[] {new Diagnostic(this, this, Diagnostic.ERROR, "Invalid request dates.", lException.getMessage())};
            }
            lResults[i] = new StSchedulabilityVisitResults(lVisit, lWindows, lDiagnostics, new StSchedulabilityAncillaryData[0]);
        }
        // All visits go into a single proposal result with id 0, and the engine name is the
        // runtime class's simple name, so subclasses report their own names.
        return new StSchedulabilityResults(getClass().getSimpleName(), lRequestStart, new Date(),
                new StSchedulabilityProposalResults[] {new StSchedulabilityProposalResults(0, lResults, new Diagnostic[0],
                        new StSchedulabilityAncillaryData[0])},
                new Diagnostic[0], new StSchedulabilityAncillaryData[0]);
    }

    @Override
    public List<List<VpVisit>> getLinkSets(List<VpVisit> iVisits) throws VpEngineException {
        // Input order is kept: [A, B] becomes [[A], [B]].
        List<List<VpVisit>> lLinkSets = new ArrayList<>();
        for (VpVisit lVisit : iVisits) {
            List<VpVisit> lSet = new ArrayList<>();
            lSet.add(lVisit);
            lLinkSets.add(lSet);
        }
        return lLinkSets;
    }

    /** A property matters when the visit says it affects the visit planner. */
    @Override
    public boolean isSchedulabilityPropertyForVisit(String iPropertyName, VpVisit iVisit) throws VpEngineException {
        return iVisit.doesPropertyAffectVp(iPropertyName);
    }

    @Override
    public String getVersion(StVisit iVisit) throws VpEngineException {
        // Every visit gets the same version, so resetVersion has nothing to do.
        return VERSION;
    }

    @Override
    public void resetVersion() {
    }

    @Override
    public String generateLinksAF(List<VpVisit> iVisits, SpikeExportHelper.Links_Af_Output iOutputType) {
        // Never null, so VpTool shows this text instead of "Links.af written."
        return getClass().getSimpleName() + " can't generate Links.af files.";
    }

    /** Adds no engine items to the menu. */
    @Override
    public void setupEngineToolItems(List<VpVisit> iVisitsFromContext, JMenuItem[] oMenuItems, VpTool iVpTool, TinaContext iContext)
            throws VpEngineException {
    }

    /** Nothing stops submission. */
    @Override
    public Statusable.StatusIssue isDocumentReadyForSubmission(TinaDocument iDocument, List<VpVisit> iDocumentVisits,
            VpVisitsDataManager iVisitsDataManager) {
        return null;
    }
}
