package edu.belsavel.visitplanner.engine.casm.fileengine;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.SpikeProposal;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;
import edu.belsavel.schedulability.model.StSchedulabilityAncillaryData;
import edu.belsavel.schedulability.model.StSchedulabilityVisitResults;
import edu.belsavel.utilities.diagnostics.Diagnosable;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticConstraintTextSource;
import edu.belsavel.utilities.diagnostics.DiagnosticSource;
import edu.belsavel.visitplanner.engine.casm.CasmEngineException;
import edu.belsavel.visitplanner.engine.casm.CasmProposal;
import edu.belsavel.visitplanner.engine.casm.CasmVisit;
import edu.belsavel.visitplanner.engine.casm.SpikeVisitChecker;
import edu.belsavel.visitplanner.model.StSchedulabilityProposalResults;
import edu.belsavel.visitplanner.model.StSchedulabilityResults;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CasmFileIo implements DiagnosticSource {

	protected CasmVisit [] fAllCasmVisits = null;
	protected SpikeVisit [] fAllSpikeVisits = null;
	protected CasmFileInput fCasmInput = null;
	protected CasmFileOutput fCasmOutput = null;
	protected StSchedulabilityResults fCasmResults = null;
	protected long fEndTime = 0;
	protected CasmProposal [] fProposals = null;
	protected Diagnostic[][] fProposalDiagnostics = null;
	protected long fStartTime = 0;
	protected Diagnostic[][] fVisitDiagnostics = null;

	public CasmFileIo (SpikeVisit[] iVisits, Date iStartDate, Date iEndDate) {
		
		// Initialize the time window
		fStartTime = iStartDate.getTime();
		fEndTime = iEndDate.getTime();
		
		// All visits
		fAllSpikeVisits = new SpikeVisit [iVisits.length];
		for (int i = 0; i < iVisits.length; i++) {
			fAllSpikeVisits[i] = iVisits[i];
		}
		
		// Verify start and end times
		if (fStartTime >= fEndTime) {
			throw new IllegalArgumentException ("Windows start time (" + fStartTime + ") must be before the end time (" + fEndTime + ")!");
		}
		
		// Create the diagnostics.  Have to do this before the file/input
		// output stuff in order to know if there are any severe errors
		fVisitDiagnostics = SpikeVisitChecker.check (iVisits, this);
		// An empty proposal diagnostics array lets isInputDataOkay run its proposal loop zero
		// times instead of failing on null.
		fProposalDiagnostics = new Diagnostic [0][];
		
		// Create the input/output file data if there are no severe input errors
		if (isInputDataOkay()) {

			// Create the CASM proposals
			createCasmProposals(iVisits);

			// CASM Input File data
			fCasmInput = getCasmInput (fProposals);

			// CASM Output File Data
			fCasmOutput = getCasmOutput (fProposals);
		}
		// ... otherwise, clean up
		else {
			fCasmInput = null;
			fCasmOutput = null;
		}
	}
	
	// Create an input file object
	protected CasmFileInput getCasmInput (CasmProposal[] iProposals) {
		return new CasmFileInput (fProposals);
	}
	
	// Create an output object
	protected CasmFileOutput getCasmOutput (CasmProposal[] iProposals) {
		return new CasmFileOutput (fStartTime, fEndTime, iProposals);
	}
	
	// Close a CASM File
	public static final void closeCasmFile(PrintWriter iWriter) {
		CasmFileInput.closeCasmFile(iWriter);
	}

	// Create the input file
	public final boolean createInputFiles (boolean iExpandOnly) {
		if (fCasmInput != null) {
			try {
				fCasmInput.createInputFiles (iExpandOnly);
			} catch (CasmEngineException e) {
				System.err.println ("Failed to Create Input Files.");
				e.printStackTrace();
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	// Create the export files in the given directory
	public final void createExportFiles (File iOutputDir) throws CasmEngineException, IOException {
		// A null fCasmInput means the input failed the checks in the constructor.
		if (fCasmInput != null) {
			fCasmInput.createExportFiles (iOutputDir);
		} else {
			throw new CasmEngineException ("Input was not able to be verified.  "
					+ "Check for errors in the VisitPlanner.");
		}
	}

	// Create the CASM proposals (input visits sorted in proposals)
	protected void createCasmProposals (SpikeVisit[] iVisits) {

		// Create the casm proposals
		Map<SpikeProposal, List<CasmVisit>> lProposalsVisits = 
			new HashMap<SpikeProposal, List<CasmVisit>>();
		List<CasmVisit> lAllVisitsList = new Vector<CasmVisit>();
		for (int i = 0; i < iVisits.length; i++) {
			CasmVisit lCasmVisit = new CasmVisit (iVisits[i]);
			lAllVisitsList.add (lCasmVisit);
			SpikeProposal lProposal = lCasmVisit.getProposal();
			if (!lProposalsVisits.containsKey(lProposal)) {
				lProposalsVisits.put (lProposal, new Vector<CasmVisit>());
			}
			lProposalsVisits.get(lProposal).add (lCasmVisit);
		}
		// Proposal order follows HashMap iteration and is not the input order. Visits inside each
		// proposal keep their input order.
		fProposals = new CasmProposal [lProposalsVisits.size()];
		// The iterator is advanced exactly size() times, once per array slot, so next() never runs
		// past the end.
		Iterator iter = lProposalsVisits.keySet().iterator();
		for (int lProposalIndex = 0; lProposalIndex < fProposals.length; lProposalIndex++) {
			SpikeProposal lProposal = (SpikeProposal) iter.next();
			List<CasmVisit> lVisitsList = lProposalsVisits.get(lProposal);
			CasmVisit[] lVisits = new CasmVisit[lVisitsList.size()];
			for (int lVisitsIndex = 0; lVisitsIndex < lVisitsList.size(); lVisitsIndex++) {
				lVisits[lVisitsIndex] = lVisitsList.get(lVisitsIndex);
			}
			fProposals[lProposalIndex] = new CasmProposal (lProposal, lVisits);
		}
		// fAllCasmVisits keeps the input visit order, one CasmVisit per input visit.
		fAllCasmVisits = new CasmVisit[lAllVisitsList.size()];
		for (int lVisitIndex = 0; lVisitIndex < fAllCasmVisits.length; lVisitIndex++) {
			fAllCasmVisits[lVisitIndex] = lAllVisitsList.get(lVisitIndex);
		}

	}
	
	// Create CASM results when there are input errors
	protected void createCasmResultsForInvalidInputData (
			Date iRequestStartDate, Date iRequestEndDate,
			Diagnosable iDiagnosticObject) {

		// Results structures
		Date lRequestStartDate = new Date (iRequestStartDate.getTime());
		Date lRequestEndDate = new Date (iRequestEndDate.getTime());
		Map<SpikeProposal, List<SpikeVisit>> lProposalsVisits = 
			new HashMap<SpikeProposal, List<SpikeVisit>>();
		for (int lVisitIndex = 0; lVisitIndex < fAllSpikeVisits.length; lVisitIndex++) {
			SpikeVisit lVisit = fAllSpikeVisits[lVisitIndex];
			if (!lProposalsVisits.containsKey(lVisit.getSpikeProposal())) {
				lProposalsVisits.put (lVisit.getSpikeProposal(), new ArrayList<SpikeVisit>());
			}
			List<SpikeVisit> lProposal = lProposalsVisits.get(lVisit.getSpikeProposal());
			lProposal.add (lVisit);
		}

		// Create the proposals and visit results objects
		Iterator lProposals = lProposalsVisits.keySet().iterator();
		List<StSchedulabilityProposalResults> lProposalsResultsList = 
			new Vector<StSchedulabilityProposalResults>();
		while (lProposals.hasNext()) {

			// Get the proposal
			SpikeProposal lProposal = (SpikeProposal) lProposals.next();
			List<SpikeVisit> lProposalVisits = lProposalsVisits.get(lProposal);
			
			// Create the visits results
			StSchedulabilityVisitResults[] lProposalVisitsResults = 
				new StSchedulabilityVisitResults [lProposalVisits.size()];
			for (int lVisitIndex = 0; lVisitIndex < lProposalVisits.size(); lVisitIndex++) {
				SpikeVisit lVisit = lProposalVisits.get(lVisitIndex);
				Diagnostic[] lVisitDiagnostics = 
					getVisitsInputDataProblems (lProposalVisits.get(lVisitIndex));
				lProposalVisitsResults[lVisitIndex] = 
					new StSchedulabilityVisitResults (lVisit, null, lVisitDiagnostics,
							new StSchedulabilityAncillaryData[0]);
			}
			
			// Create the proposal results
			lProposalsResultsList.add (new StSchedulabilityProposalResults (lProposal.getSpikeId(),
					lProposalVisitsResults, new Diagnostic[0], new StSchedulabilityAncillaryData[0]));
		}
		
		// Create the engine results
		StSchedulabilityProposalResults[] lProposalsResults =
			lProposalsResultsList.toArray (new StSchedulabilityProposalResults[0]);
		// An engine-level ERROR is always added, because this path only runs when the input check
		// failed.
		Diagnostic[] lEngineDiagnostics = {
				new Diagnostic (this, iDiagnosticObject, Diagnostic.ERROR,
						"There are errors.", "One or more proposals has an error.")
		};
		// Storing the result here makes getCasmResults return it on every later call.
		fCasmResults = new StSchedulabilityResults ("CasmEngine",
				lRequestStartDate, lRequestEndDate, lProposalsResults, lEngineDiagnostics,
				new StSchedulabilityAncillaryData[0]);
		
	}
	
	// Accessor to a copy of the input proposals array
	public final CasmProposal[] getProposals() {
		// Shallow copy: callers can reorder the returned array but share the CasmProposal objects.
		// fProposals is only set when the input passed the checks. Otherwise this and the other
		// proposal accessors throw NullPointerException.
		CasmProposal [] lExportProposals = new CasmProposal [fProposals.length];
		for (int i = 0; i < fProposals.length; i++) {
			lExportProposals[i] = fProposals[i];
		}
		return lExportProposals;
	}

	// Accessor to the proposal IDs
	public final int[] getProposalsIds() {
		int [] lIds = new int [fProposals.length];
		for (int i = 0; i < lIds.length; i++) {
			lIds[i] = fProposals[i].getId();
		}
		return lIds;
	}

	// Accessor to the scheduling results
	public final StSchedulabilityResults getCasmResults (
			Date iRequestStartDate, Date iRequestEndDate,
			Diagnosable iDiagnosticObject, boolean iReadOnly,
			boolean iSearchFilePath) throws CasmEngineException {
		
		// Have the output file object return the output
		if (fCasmResults == null) {
			
			// Valid input, return the engine's results
			if (fCasmOutput != null) {
				// Results are computed once and cached, so later calls return the same object and
				// ignore their dates, flags and diagnostic object.
				fCasmResults = fCasmOutput.getCasmResults (
						iRequestStartDate, iRequestEndDate, iReadOnly, 
						iSearchFilePath);
			}
			// Input error, return an 'only input errors' result set
			else {
				createCasmResultsForInvalidInputData (iRequestStartDate,
						iRequestEndDate, iDiagnosticObject);
			}
		}
		return fCasmResults;
		
	}
	
	// Accessor to the input visit IDs, grouped by proposal
	public final String[][] getVisitIds() {
		String [][] lIds = new String [fProposals.length][];
		for (int lProposalIndex = 0; lProposalIndex < fProposals.length; lProposalIndex++) {
			CasmVisit [] lVisits = fProposals[lProposalIndex].getVisits();
			lIds[lProposalIndex] = new String [lVisits.length];
			for (int lVisitIndex = 0; lVisitIndex < lVisits.length; lVisitIndex++) {
				lIds[lProposalIndex][lVisitIndex] = lVisits[lVisitIndex].getId();
			}
		}
		return lIds;
	}

	// Get the input data problems of this visit
	protected Diagnostic[] getVisitsInputDataProblems (SpikeVisit iVisit) {

		// Find this visit
		int lVisitIndex = 0;
		for (int i = 0; i < fAllSpikeVisits.length; i++) {
			if (fAllSpikeVisits[i] == iVisit) {
				lVisitIndex = i;
				break;
			}
		}
		
		// Return the diagnostics for this visit
		return fVisitDiagnostics[lVisitIndex];
		
	}

	// Determine if there are severe errors with the visits and proposal data
	protected boolean isInputDataOkay() {
		
		// Visits
		boolean lDataIsOkay = true;
		for (int i = 0; i < fVisitDiagnostics.length; i++) {
			for (Diagnostic d : fVisitDiagnostics[i]) {
				// Any single severe diagnostic makes the whole input fail.
				lDataIsOkay &= !d.isSevere();
			}
		}
		
		// Proposal
		if (lDataIsOkay) {
			for (int i = 0; i < fProposalDiagnostics.length; i++) {
				for (Diagnostic d : fProposalDiagnostics[i]) {
					lDataIsOkay &= !d.isSevere();
				}
			}
		}
		
		return lDataIsOkay;
	}

	// Open a CASM file
	public final static PrintWriter openCasmFile (File iDirectory, String iFileName, int iProposalId)
	throws CasmEngineException {
		return CasmFileInput.openCasmFile(iDirectory, iFileName, iProposalId, "");
	}

	// Create the links.af file
	public boolean createLinksAfFiles() {
		if (fCasmInput != null) {
			try {
				fCasmInput.createLinksAfFiles();
			} catch (CasmEngineException e) {
				System.err.println ("Failed to Create Input Files.");
				e.printStackTrace();
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Add and remove notifications are ignored, so this source keeps no record of its diagnostics.
	 */
	@Override
	public void diagnosticAdded(Object key, Diagnostic diag) { }

	@Override
	public String getDiagnosticSourceName() {
		return "CasmFileIo";
	}

	@Override
	public void diagnosticRemoved(Object key, Diagnostic diag) { }

	@Override
	public DiagnosticConstraintTextSource getIdentifier() {
		return null;
	}
	
}
