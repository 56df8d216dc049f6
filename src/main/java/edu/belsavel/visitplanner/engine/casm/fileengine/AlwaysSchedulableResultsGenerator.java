package edu.belsavel.visitplanner.engine.casm.fileengine;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;
import edu.belsavel.schedulability.model.StDoubleVisitSchedulingWindows;
import edu.belsavel.schedulability.model.StModelException;
import edu.belsavel.schedulability.model.StSchedulabilityAncillaryData;
import edu.belsavel.schedulability.model.StSchedulabilityVisitResults;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticSource;
import edu.belsavel.visitplanner.model.StSchedulabilityProposalResults;
import edu.belsavel.visitplanner.model.StSchedulabilityResults;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes results that report visits as schedulable over a whole period, for when CASM can't be
 * run on them.
 */
public final class AlwaysSchedulableResultsGenerator {

    /**
     * One source shared by every diagnostic this class makes.
     */
    private static final DiagnosticSource sDiagnosticSource = new DiagnosticSource.DiagnosticSourceWithoutTracking("Visit Planner");
    private static final AlwaysSchedulableResultsGenerator sInstance = new AlwaysSchedulableResultsGenerator();

    private AlwaysSchedulableResultsGenerator() {
    }

    public static AlwaysSchedulableResultsGenerator getAlwaysSchedulableResultsGeneratorInstance() {
        return sInstance;
    }

    /**
     * Results with one schedulable window from iWindowStart to iWindowEnd for each visit, grouped
     * by proposal.
     */
    public StSchedulabilityResults getEngineResults(SpikeVisit[] iVisits, Date iWindowStart, Date iWindowEnd,
            Date iRequestStart, Date iRequestEnd) {
        Map<Integer, List<StSchedulabilityVisitResults>> lByProposal = new LinkedHashMap<>();
        for (SpikeVisit lVisit : iVisits) {
            StDoubleVisitSchedulingWindows lWindows = new StDoubleVisitSchedulingWindows(lVisit, new ArrayList<>(),
                    new StSchedulabilityAncillaryData[0]);
            // The warning is the default; the date failure below replaces it with an error.
            Diagnostic[] lDiagnostics = {new Diagnostic(sDiagnosticSource, lVisit, Diagnostic.WARNING, "Schedulability was not computed.",
                    "The visit's CASM input could not be made, so it is shown as always schedulable.")};
            try {
                lWindows.add(iWindowStart, 1.0, null);
                lWindows.setLatestDate(iWindowEnd);
            } catch (StModelException lException) {
                lDiagnostics = new Diagnostic[] {new Diagnostic(sDiagnosticSource, lVisit, Diagnostic.ERROR, "Invalid visit dates.", lException.getMessage())};
            }
            // The LinkedHashMap keeps proposals in the order their first visit appears. For
            // example, visits P1a, P2a, P1b give proposals [P1: a, b] and [P2: a].
            lByProposal.computeIfAbsent(lVisit.getSpikeProposal().getSpikeId(), k -> new ArrayList<>())
                    .add(new StSchedulabilityVisitResults(lVisit, lWindows, lDiagnostics, new StSchedulabilityAncillaryData[0]));
        }
        List<StSchedulabilityProposalResults> lProposals = new ArrayList<>();
        for (Map.Entry<Integer, List<StSchedulabilityVisitResults>> lEntry : lByProposal.entrySet()) {
            lProposals.add(new StSchedulabilityProposalResults(lEntry.getKey(), lEntry.getValue().toArray(new StSchedulabilityVisitResults[0]),
                    new Diagnostic[0], new StSchedulabilityAncillaryData[0]));
        }
        // The results are labelled "CasmEngine", and the request dates become their start and end
        // times, as given.
        return new StSchedulabilityResults("CasmEngine", iRequestStart, iRequestEnd, lProposals.toArray(new StSchedulabilityProposalResults[0]),
                new Diagnostic[0], new StSchedulabilityAncillaryData[0]);
    }
}
