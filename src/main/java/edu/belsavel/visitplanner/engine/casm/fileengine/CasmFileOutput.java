/*
 * Turns the files CASM leaves for each proposal into schedulability results. getCasmResults walks
 * every proposal and its visits; getVisitResults reads a visit's .cv-diag file into diagnostics
 * and its .cv-desc file into windows built by makeWindows, plus a roll row and roll report from
 * makeRollRow and makeRollReport when dated roll ranges exist. findFile decides where each file is
 * looked for, and the constructor's time span clips every row. A failure reading any diagnostics
 * file aborts the whole call, while an unreadable description only adds an error diagnostic to
 * that visit.
 */
package edu.belsavel.visitplanner.engine.casm.fileengine;

import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.CasmDescription;
import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.CasmDescriptionFormsFile;
import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.DatedRollRanges;
import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.OrientRelatedSchedulabilityDescription;
import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.PcfValue;
import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.RollRange;
import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.RollRangeDescription;
import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.SchedulabilityDescription;
import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.YearDay;
import edu.belsavel.apt.hst.hst.rps2.diagnostics.ProposalDiagnostic;
import edu.belsavel.apt.hst.hst.rps2.diagnostics.ProposalDiagnostics;
import edu.belsavel.apt.hst.hst.rps2.diagnostics.VisitDiagnostic;
import edu.belsavel.apt.hst.hst.rps2.diagnostics.VisitDiagnostics;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;
import edu.belsavel.schedulability.model.StAngleRange;
import edu.belsavel.schedulability.model.StConstraintDescription;
import edu.belsavel.schedulability.model.StConstraintSchedulingWindows;
import edu.belsavel.schedulability.model.StDoubleConstraintSchedulingWindows;
import edu.belsavel.schedulability.model.StDoubleVisitSchedulingWindows;
import edu.belsavel.schedulability.model.StModelException;
import edu.belsavel.schedulability.model.StSchedulabilityAncillaryData;
import edu.belsavel.schedulability.model.StSchedulabilityRollReportData;
import edu.belsavel.schedulability.model.StSchedulabilityVisitResults;
import edu.belsavel.utilities.ExceptionStack;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticSource;
import edu.belsavel.visitplanner.engine.casm.CasmEngineException;
import edu.belsavel.visitplanner.engine.casm.CasmProposal;
import edu.belsavel.visitplanner.engine.casm.CasmVisit;
import edu.belsavel.visitplanner.model.StSchedulabilityProposalResults;
import edu.belsavel.visitplanner.model.StSchedulabilityResults;
import java.io.File;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/**
 * Reads what CASM wrote in each proposal's visit-planner directory: {@code <pid>.cp-diag},
 * {@code <pid>-<vid>.cv-diag} and {@code <pid>-<vid>.cv-desc}, and turns them into results. A
 * visit's windows are the minimum, at each time, of its constraints' suitabilities over its
 * planning period; each constraint becomes a row, and the roll ranges a roll report.
 */
public class CasmFileOutput {

    /**
     * Every diagnostic built here is attributed to this one source, labelled "CASM".
     */
    private static final DiagnosticSource sDiagnosticSource = new DiagnosticSource.DiagnosticSourceWithoutTracking("CASM");
    private static final String TOOL_SUBDIRECTORY = "visit-planner";
    /**
     * Constraint type of the roll row made by makeRollRow, which keeps it apart from the
     * suitability rows.
     */
    private static final String ROLL_TYPE = "roll-total";

    /**
     * Epoch milliseconds; makeWindows intersects this span with each description's planning
     * period.
     */
    private final long fStartTime;
    private final long fEndTime;
    private final CasmProposal[] fProposals;

    public CasmFileOutput(long iStartTime, long iEndTime, CasmProposal[] iProposals) {
        fStartTime = iStartTime;
        fEndTime = iEndTime;
        // Only the array is copied, so later changes to the caller's array do not change which
        // proposals are read; the proposals themselves are shared.
        fProposals = iProposals.clone();
    }

    /**
     * @param iReadOnly       true when CASM was not run now: missing files then mean "not computed yet"
     *                        rather than an error
     * @param iSearchFilePath also look for the files directly in the proposal directory
     */
    public StSchedulabilityResults getCasmResults(Date iRequestStartDate, Date iRequestEndDate, boolean iReadOnly,
            boolean iSearchFilePath) throws CasmEngineException {
        List<StSchedulabilityProposalResults> lProposalResults = new ArrayList<>();
        for (CasmProposal lProposal : fProposals) {
            CasmVisit[] lVisits = lProposal.getVisits();
            StSchedulabilityVisitResults[] lVisitResults = new StSchedulabilityVisitResults[lVisits.length];
            for (int i = 0; i < lVisits.length; i++) {
                // Visit results keep the order of getVisits, index for index.
                lVisitResults[i] = getVisitResults(lProposal, lVisits[i], iReadOnly, iSearchFilePath);
            }
            // Proposal diagnostics are read after all its visits; if they fail, the exception
            // discards the visit results already built.
            lProposalResults.add(new StSchedulabilityProposalResults(lProposal.getId(), lVisitResults,
                    getProposalDiagnostics(lProposal, iSearchFilePath), new StSchedulabilityAncillaryData[0]));
        }
        // The request dates are only echoed; the top level carries no diagnostics or ancillary
        // data of its own.
        return new StSchedulabilityResults("CasmEngine", iRequestStartDate, iRequestEndDate,
                lProposalResults.toArray(new StSchedulabilityProposalResults[0]), new Diagnostic[0], new StSchedulabilityAncillaryData[0]);
    }

    private File findFile(CasmProposal iProposal, String iName, boolean iSearchFilePath) {
        // First choice is <proposal dir>/visit-planner/<name>.
        File lFile = new File(new File(iProposal.getDirectory(), TOOL_SUBDIRECTORY), iName);
        // The fallback to the proposal directory is tried only when the first file is absent and
        // searching is allowed; the returned file may still not exist, so every caller checks
        // exists().
        if (!lFile.exists() && iSearchFilePath) {
            lFile = new File(iProposal.getDirectory(), iName);
        }
        return lFile;
    }

    private Diagnostic[] getProposalDiagnostics(CasmProposal iProposal, boolean iSearchFilePath) throws CasmEngineException {
        File lFile = findFile(iProposal, iProposal.getId() + ".cp-diag", iSearchFilePath);
        List<Diagnostic> lDiagnostics = new ArrayList<>();
        // A missing proposal diagnostics file gives an empty array, never an error, whatever the
        // read-only flag.
        if (lFile.exists()) {
            try {
                for (ProposalDiagnostic lDiagnostic : new ProposalDiagnostics(lFile).getProposalDiagnostics()) {
                    lDiagnostics.add(new Diagnostic(sDiagnosticSource, iProposal.getSpikeProposal(), lDiagnostic.getSeverityNumber(),
                            lDiagnostic.getText(), lDiagnostic.getExplanation()));
                }
            } catch (Exception lException) {
                // Any exception, parse or I/O, becomes a CasmEngineException carrying only its
                // message.
                throw new CasmEngineException("Could not read " + lFile + ": " + lException.getMessage());
            }
        }
        return lDiagnostics.toArray(new Diagnostic[0]);
    }

    private StSchedulabilityVisitResults getVisitResults(CasmProposal iProposal, CasmVisit iVisit, boolean iReadOnly,
            boolean iSearchFilePath) throws CasmEngineException {
        SpikeVisit lVisit = iVisit.getSpikeVisit();
        // For proposal "12345" and visit "01" the files are "12345-01.cv-diag" and
        // "12345-01.cv-desc".
        String lRoot = iProposal.getId() + "-" + iVisit.getId();
        List<Diagnostic> lDiagnostics = new ArrayList<>();
        File lDiagFile = findFile(iProposal, lRoot + ".cv-diag", iSearchFilePath);
        if (lDiagFile.exists()) {
            try {
                for (VisitDiagnostic lDiagnostic : new VisitDiagnostics(lDiagFile).getVisitDiagnostics()) {
                    lDiagnostics.add(new Diagnostic(sDiagnosticSource, lVisit, lDiagnostic.getSeverityNumber(), lDiagnostic.getText(),
                            lDiagnostic.getExplanation()));
                }
            } catch (Exception lException) {
                // Unlike the description file below, an unreadable visit diagnostics file fails
                // the whole getCasmResults call.
                throw new CasmEngineException("Could not read " + lDiagFile + ": " + lException.getMessage());
            }
        }
        File lDescFile = findFile(iProposal, lRoot + ".cv-desc", iSearchFilePath);
        // Stays null when the description is missing, or when makeWindows itself fails.
        StDoubleVisitSchedulingWindows lWindows = null;
        StSchedulabilityAncillaryData[] lAncillaryData = new StSchedulabilityAncillaryData[0];
        if (lDescFile.exists()) {
            try {
                CasmDescription lDescription = new CasmDescriptionFormsFile(lDescFile);
                // The roll row is built first because makeWindows appends it as a constraint and
                // the roll report reuses the same object.
                StDoubleConstraintSchedulingWindows lRolls = makeRollRow(lDescription.getRollRanges());
                lWindows = makeWindows(lVisit, lDescription, lRolls);
                // A report exists only when makeRollRow found at least one dated roll range.
                if (lRolls != null) {
                    lAncillaryData = new StSchedulabilityAncillaryData[] {makeRollReport(lVisit, lDescription.getRollRanges(), lRolls)};
                }
            } catch (Exception lException) {
                // Failures here stay with this visit: an error diagnostic holding the stack trace,
                // and the other visits go on.
                lDiagnostics.add(new Diagnostic(sDiagnosticSource, lVisit, Diagnostic.ERROR, "Could not read the CASM results of visit " + iVisit.getId() + ".",
                        ExceptionStack.getStackTrace(lException)));
            }
        } else if (!iReadOnly) {
            // Only a run that was meant to produce results treats a missing description as an
            // error; in read-only mode the visit simply has no windows yet.
            lDiagnostics.add(new Diagnostic(sDiagnosticSource, lVisit, Diagnostic.ERROR, "CASM wrote no results for visit " + iVisit.getId() + ".",
                    "The file " + lDescFile + " is missing."));
        }
        return new StSchedulabilityVisitResults(lVisit, lWindows, lDiagnostics.toArray(new Diagnostic[0]), lAncillaryData);
    }

    private StDoubleVisitSchedulingWindows makeWindows(SpikeVisit iVisit, CasmDescription iDescription,
            StDoubleConstraintSchedulingWindows iRolls) throws StModelException {
        // Clipping to the later start and earlier end: a planning start before fStartTime gives
        // fStartTime, and an infinite planning bound maps to a long extreme so the constructor's
        // bound always wins.
        long lStart = Math.max(fStartTime, tjdToMillis(iDescription.getDescriptionParameters().getPlanningStart()));
        long lEnd = Math.min(fEndTime, tjdToMillis(iDescription.getDescriptionParameters().getPlanningEnd()));
        List<StConstraintSchedulingWindows> lConstraints = new ArrayList<>();
        List<StDoubleConstraintSchedulingWindows> lSuitabilities = new ArrayList<>();
        for (SchedulabilityDescription lDescription : iDescription.getSchedulabilityDescriptions()) {
            // One row per schedulability description, labelled by its print string, typed by its
            // constraint, which is also its sole keyword.
            StDoubleConstraintSchedulingWindows lRow = new StDoubleConstraintSchedulingWindows(new StConstraintDescription(
                    lDescription.getPrintString(), lDescription.getConstraint(), new String[] {lDescription.getConstraint()}, new String[0]));
            List<StAngleRange> lAngles = null;
            // Angle ranges are attached only for orient-related descriptions that list roll
            // ranges; all other rows carry null.
            if (lDescription instanceof OrientRelatedSchedulabilityDescription lOrient && lOrient.getRollRange().length > 0) {
                lAngles = new ArrayList<>();
                for (RollRange lRange : lOrient.getRollRange()) {
                    lAngles.add(new StAngleRange(lRange.getRangeStartDegrees(), lRange.getRangeEndDegrees()));
                }
            }
            PcfValue[] lValues = lDescription.getSuitability().getPcfValues();
            // steps yields the suitability's value changes clipped to [lStart, lEnd), always
            // starting at lStart.
            for (TimeValue lStep : steps(lValues, lStart, lEnd)) {
                // Steps with zero suitability carry no angles, so allowed rolls appear only where
                // the constraint can be met.
                lRow.add(new Date(lStep.fTime), lStep.fValue, lStep.fValue > 0 ? lAngles : null);
            }
            lRow.setLatestDate(new Date(lEnd));
            lConstraints.add(lRow);
            // Only suitability rows enter the minimum; the roll row is added for display alone.
            lSuitabilities.add(lRow);
        }
        if (iRolls != null) {
            lConstraints.add(iRolls);
        }
        StDoubleVisitSchedulingWindows lWindows = new StDoubleVisitSchedulingWindows(iVisit, lConstraints, new StSchedulabilityAncillaryData[0]);
        // Breakpoints are lStart plus every window start of every row; the TreeSet sorts them and
        // drops duplicates.
        TreeSet<Long> lBreaks = new TreeSet<>();
        lBreaks.add(lStart);
        for (StDoubleConstraintSchedulingWindows lRow : lSuitabilities) {
            lRow.getSchedulingWindows().forEach(w -> lBreaks.add(w.getStartingDate().getTime()));
        }
        // NaN compares unequal to every value, so the first breakpoint is always written.
        double lLast = Double.NaN;
        for (long lTime : lBreaks) {
            // Starting at 1.0 means a visit with no rows gets one window of 1.0. Example: row A
            // 0.8 from t0 then 0.0 from t2, row B 1.0 from t0 then 0.5 from t1 (t0 < t1 < t2) give
            // 0.8, 0.5 and 0.0 at t0, t1, t2.
            double lValue = 1.0;
            for (StDoubleConstraintSchedulingWindows lRow : lSuitabilities) {
                lValue = Math.min(lValue, valueAt(lRow, lTime));
            }
            // Consecutive breakpoints with the same minimum merge into one window.
            if (lValue != lLast) {
                lWindows.add(new Date(lTime), lValue, null);
                lLast = lValue;
            }
        }
        lWindows.setLatestDate(new Date(lEnd));
        return lWindows;
    }

    /**
     * Takes the last window, in iteration order, starting at or before iTime, so with windows in
     * time order this is the value in force; before the first window it is 1.0.
     */
    private static double valueAt(StDoubleConstraintSchedulingWindows iRow, long iTime) {
        double lValue = 1.0;
        for (var lWindow : iRow.getSchedulingWindows()) {
            if (lWindow.getStartingDate().getTime() <= iTime) {
                lValue = ((Number) lWindow.getSchedulingValue()).doubleValue();
            }
        }
        return lValue;
    }

    /** The PCF as value changes inside [iStart, iEnd]. */
    private static List<TimeValue> steps(PcfValue[] iValues, long iStart, long iEnd) {
        List<TimeValue> lSteps = new ArrayList<>();
        // The first point's value is the initial value whatever its date; an empty array throws
        // here, which getVisitResults turns into a visit diagnostic.
        double lCurrent = iValues[0].getValue();
        for (int i = 1; i < iValues.length; i++) {
            long lTime = tjdToMillis(iValues[i].getTruncatedJulianDate());
            // Points at or before iStart only update the value in force at iStart; points at or
            // after iEnd are ignored. Example: (s-1, 0.5), (s+10, 0.9), (e, 0.1) gives [(s, 0.5),
            // (s+10, 0.9)].
            if (lTime <= iStart) {
                lCurrent = iValues[i].getValue();
            } else if (lTime < iEnd) {
                // The leading step at iStart is added just before the first change inside the
                // span, carrying the value in force then.
                if (lSteps.isEmpty()) {
                    lSteps.add(new TimeValue(iStart, lCurrent));
                }
                lSteps.add(new TimeValue(lTime, iValues[i].getValue()));
            }
        }
        // With no change inside the span, a single step at iStart holds the value in force.
        if (lSteps.isEmpty()) {
            lSteps.add(new TimeValue(iStart, lCurrent));
        }
        return lSteps;
    }

    /** A row whose windows are the days, each with its allowed roll ranges; null when there are none. */
    private static StDoubleConstraintSchedulingWindows makeRollRow(RollRangeDescription iRolls) throws StModelException {
        DatedRollRanges[] lDays = iRolls.getRollRanges();
        // Null tells callers to add neither a roll row nor a roll report.
        if (lDays == null || lDays.length == 0) {
            return null;
        }
        StDoubleConstraintSchedulingWindows lRolls = new StDoubleConstraintSchedulingWindows(new StConstraintDescription("Roll Ranges", ROLL_TYPE,
                new String[] {"ORIENT"}, new String[0]));
        long lLastDay = 0;
        for (DatedRollRanges lDay : lDays) {
            List<StAngleRange> lAngles = new ArrayList<>();
            for (RollRange lRange : lDay.getRollRanges()) {
                lAngles.add(new StAngleRange(lRange.getRangeStartDegrees(), lRange.getRangeEndDegrees()));
            }
            lLastDay = toMillis(lDay.getYearDay());
            // A day with no allowed ranges gets 0.0, any other 1.0, and each day starts at
            // midnight UTC.
            lRolls.add(new Date(lLastDay), lAngles.isEmpty() ? 0.0 : 1.0, lAngles);
        }
        // The row ends one day (86400000 ms) after the start of the last entry in the array, so it
        // covers that whole day.
        lRolls.setLatestDate(new Date(lLastDay + 86400000L));
        return lRolls;
    }

    private static StSchedulabilityAncillaryData makeRollReport(SpikeVisit iVisit, RollRangeDescription iRolls,
            StDoubleConstraintSchedulingWindows iRollRow) {
        // Index 0 exists because this is only called when makeRollRow returned a row, which needs
        // a non-empty array.
        StSchedulabilityRollReportData lReport = new StSchedulabilityRollReportData(iVisit, "Roll Range Report", iRolls.getRollRanges()[0].toString(),
                iVisit.getStName(), iRolls.getStartTime() + " - " + iRolls.getEndTime(), null, "V3PA", "degrees", iRollRow);
        return new StSchedulabilityAncillaryData("Display Roll Ranges by Day", "Roll Range Report", iVisit.getStName(), lReport);
    }

    private static long toMillis(YearDay iDay) {
        // Two-digit years are taken as 2000 onward: 24 becomes 2024, 99 becomes 2099; years of 100
        // or more pass unchanged.
        int lYear = iDay.getYear() < 100 ? 2000 + iDay.getYear() : iDay.getYear();
        // An invalid day of the year makes LocalDate throw a DateTimeException.
        return LocalDate.ofYearDay(lYear, iDay.getDayOfYear()).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    /** CASM dates are days from 1979-05-06 12:00 UT (as PcfValue reads them). */
    private static long tjdToMillis(double iTjd) {
        if (Double.isInfinite(iTjd)) {
            // Infinite bounds become long extremes so the Math.max and Math.min clamps in
            // makeWindows fall back to the constructor's span.
            return iTjd < 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
        }
        // Days become milliseconds, and the cast truncates the fraction of a millisecond toward
        // zero.
        return (long) ((iTjd + 3412.5) * 86400000L);
    }

    private record TimeValue(long fTime, double fValue) {
    }
}
