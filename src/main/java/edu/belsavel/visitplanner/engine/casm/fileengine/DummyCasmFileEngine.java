/*
 * Stands in for a run of the external tool by writing tool-style result files built from template
 * data that ships beside this class. executeCasm drives the run: for each proposal it writes one
 * proposal diagnostics file, then one visit diagnostics file and one description file per visit,
 * all in the same work folder. Each writer reads a resource template, copies its values, and
 * substitutes the real proposal and visit ids, so every proposal and visit gets identical content
 * apart from those ids. Output is written as parenthesised forms with keyword parameters, matching
 * the form names held by the description and diagnostics classes.
 */
package edu.belsavel.visitplanner.engine.casm.fileengine;

import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.CasmDescription;
import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.CasmDescriptionFormsFile;
import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.DatedRollRanges;
import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.DescriptionParameters;
import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.DescriptionParametersForm;
import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.DisplayValue;
import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.OrientRelatedSchedulabilityDescription;
import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.OrientRelatedSchedulabilityDescriptionForm;
import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.RollRange;
import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.RollRangeDescription;
import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.RollRangeDescriptionForm;
import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.SchedulabilityDescription;
import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.SchedulabilityDescriptionForm;
import edu.belsavel.apt.hst.hst.rps2.diagnostics.Category;
import edu.belsavel.apt.hst.hst.rps2.diagnostics.ProposalDiagnostic;
import edu.belsavel.apt.hst.hst.rps2.diagnostics.ProposalDiagnostics;
import edu.belsavel.apt.hst.hst.rps2.diagnostics.VisitDiagnostic;
import edu.belsavel.apt.hst.hst.rps2.diagnostics.VisitDiagnostics;
import edu.belsavel.tina.model.ProposalPhase;
import edu.belsavel.utilities.ExceptionStack;
import edu.belsavel.visitplanner.engine.casm.CasmEngineException;
import edu.belsavel.visitplanner.engine.casm.CasmProposal;
import edu.belsavel.visitplanner.engine.casm.CasmVisit;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class DummyCasmFileEngine extends CasmFileEngine {

	/**
	 * Does no setup of its own beyond the implicit superclass constructor call.
	 */
	public DummyCasmFileEngine() throws CasmEngineException, IOException {
		
	}

	/**
	 * For each proposal, writes its .cp-diag file first, then a .cv-diag and a .cv-desc file for
	 * each visit, all in the proposal's work folder, where the results are read. The first failure
	 * throws and leaves the remaining files unwritten.
	 */
	@Override
	protected void executeCasm(CasmProposal[] iProposals, ProposalPhase iProposalPhase, String iProposalCycle) throws CasmEngineException {
		int lProposalIndex;
		int lVisitIndex;
		
		for(lProposalIndex = 0; lProposalIndex < iProposals.length; lProposalIndex++) {
			// The work folder is the proposal's directory joined with the inherited tool
			// subdirectory name, so each proposal's files stay in its own folder.
			File lWorkPlace = new File(iProposals[lProposalIndex].getDirectory(), fToolSubdiretory);

			// The proposal file is written before any visit file, so a failure here leaves that
			// proposal's visits without any files.
			makeDummyProposalDiagnosticsFile(iProposals[lProposalIndex].getId(),
					lWorkPlace);

			CasmVisit[] lVisits = iProposals[lProposalIndex].getVisits();
			for(lVisitIndex = 0; lVisitIndex < lVisits.length; lVisitIndex++) {

				// Diagnostics and description are written for each visit in turn, so a failing
				// description write leaves that visit with only its diagnostics file.
				makeDummyVisitDiagnosticsFile(iProposals[lProposalIndex].getId(),
						lVisits[lVisitIndex].getId(),
						lWorkPlace);
				
				makeDummyDescFile(iProposals[lProposalIndex].getId(),
						lVisits[lVisitIndex].getId(),
						lWorkPlace);
			}
		}		
	}
	
	private static void makeDummyDescFile(int iProposalId, String iVisitId, File iDirectory)
		throws CasmEngineException {

		// For example, proposal 1234 and visit "01" give the name "1234-01.cv-desc".
		String lFileName = iProposalId + "-" + iVisitId + ".cv-desc";

		PrintWriter lFileWriter = CasmFileIo.openCasmFile(iDirectory, lFileName, iProposalId);
		try {
			lFileWriter.println("");
			writeDummyDescFileData(lFileWriter, iProposalId, iVisitId);
			lFileWriter.println("");
		} finally {
			CasmFileIo.closeCasmFile(lFileWriter);
		}
	}
	
	private void makeDummyProposalDiagnosticsFile(int iProposalId, File iWorkDirectory)
		throws CasmEngineException {

		// For example, proposal 1234 gives "1234.cp-diag".
		String lFileName = iProposalId + ".cp-diag";

		PrintWriter lFileWriter = CasmFileIo.openCasmFile(iWorkDirectory, lFileName, iProposalId);
		lFileWriter.println("");
		ProposalDiagnostic[] lDummyDiagnostics = null;
		try {
		   // The template is looked up relative to this class's package; a missing resource yields
		   // a null URL, and the resulting exception is caught below like any read failure.
		   lDummyDiagnostics = (new ProposalDiagnostics(new File(DummyCasmFileEngine.class.getResource("dummy.cp-diag").toURI()))).getProposalDiagnostics();
		} catch (Exception lException) {
			// The writer is closed before rethrowing because the method otherwise closes it only
			// after the loop.
			CasmFileIo.closeCasmFile(lFileWriter);
			throw new CasmEngineException("Could not get dummy data: " + ExceptionStack.getStackTrace(lException));
		}
		
		for(int i = 0; i < lDummyDiagnostics.length; i++) {
			ProposalDiagnostic lDummyDiagnostic = lDummyDiagnostics[i];
			// Severity, text and explanation come from the template, while object is always the
			// proposal category and type is always schedulability.
			lFileWriter.println("(rps-diagnostic");
			lFileWriter.println(" :severity \"" + lDummyDiagnostic.getSeverity() + "\"");
			lFileWriter.println(" :object \"" + Category.PROPOSAL_CATEGORY + "\"");
			lFileWriter.println(" :type \"schedulability\"");
			lFileWriter.println(" :text \"" + lDummyDiagnostic.getText() + "\"");
			lFileWriter.println(" :explanation \"" + lDummyDiagnostic.getExplanation() + "\"");
			
			lFileWriter.println(")");
			lFileWriter.println("");		
		}
		
		CasmFileIo.closeCasmFile(lFileWriter);
	}
	
	private void makeDummyVisitDiagnosticsFile(int iProposalId, String iVisitId, File iWorkDirectory)
		throws CasmEngineException {

		String lFileName = iProposalId + "-" + iVisitId + ".cv-diag";

		PrintWriter lFileWriter = CasmFileIo.openCasmFile(iWorkDirectory, lFileName, iProposalId);
		lFileWriter.println("");
		VisitDiagnostic[] lDummyDiagnostics = null;
		try {
		   // The visit template is read again for every visit, so each call pays the full parse
		   // cost.
		   lDummyDiagnostics = (new VisitDiagnostics(new File(DummyCasmFileEngine.class.getResource("dummy.cv-diag").toURI()))).getVisitDiagnostics();
		} catch (Exception lException) {
			CasmFileIo.closeCasmFile(lFileWriter);
			throw new CasmEngineException("Could not get dummy data: " + ExceptionStack.getStackTrace(lException));
		}
		
		for(int i = 0; i < lDummyDiagnostics.length; i++) {
			VisitDiagnostic lDummyDiagnostic = lDummyDiagnostics[i];
			lFileWriter.println("(rps-diagnostic");
			lFileWriter.println(" :severity \"" + lDummyDiagnostic.getSeverity() + "\"");
			// Unlike the proposal form, each visit diagnostic also names the visit it belongs to,
			// using the caller's visit id rather than anything in the template.
			lFileWriter.println(" :object \"" + Category.VISIT_CATEGORY + "\"");
			lFileWriter.println(" :" + VisitDiagnostic.VISIT_FORM_PARAMETER_NAME + " \"" + iVisitId + "\"");
			lFileWriter.println(" :type \"schedulability\"");
			lFileWriter.println(" :text \"" + lDummyDiagnostic.getText() + "\"");
			lFileWriter.println(" :explanation \"" + lDummyDiagnostic.getExplanation() + "\"");
			
			lFileWriter.println(")");
			lFileWriter.println("");		
		}
		
		CasmFileIo.closeCasmFile(lFileWriter);
	}
	
	private static void writeDummyDescFileData(PrintWriter iWriter, int iProposalId, String iVisitId)
			throws CasmEngineException {
		CasmDescription lDummyDescription = null;
		try {
			// The description template is parsed again on every call; any read or parse failure
			// becomes a CasmEngineException carrying the full stack trace.
			lDummyDescription = new CasmDescriptionFormsFile(new File(DummyCasmFileEngine.class.getResource("dummy.cv-desc").toURI()));
		} catch (Exception lException) {
			throw new CasmEngineException("Could not get dummy data: " + ExceptionStack.getStackTrace(lException));
		}
		DescriptionParameters lDescriptionParameters = lDummyDescription.getDescriptionParameters();
		iWriter.println("(" + DescriptionParametersForm.FORM_NAME);
		// The proposal id is written bare as a number, while the visit id is quoted as a string;
		// the planning window is copied unchanged from the template.
		iWriter.println("  :" + DescriptionParametersForm.PROPOSAL_FORM_PARAMETER_NAME + " " + iProposalId);
		iWriter.println("  :" + DescriptionParametersForm.VISIT_FORM_PARAMETER_NAME + " \"" + iVisitId + "\"");
		iWriter.println("  :" + DescriptionParametersForm.PLANNING_START_FORM_PARAMETER_NAME + " " + lDescriptionParameters.getPlanningStart());
		iWriter.println("  :" + DescriptionParametersForm.PLANNING_END_FORM_PARAMETER_NAME + " " + lDescriptionParameters.getPlanningEnd());
		iWriter.println(")");
		iWriter.println("");
		RollRangeDescription lRollRangesDescription = lDummyDescription.getRollRanges();
		writeDummyRollRangeDescription(lRollRangesDescription, iWriter);
		iWriter.println("");

		// Schedulability forms follow the roll range form in template order, each written as its
		// own top-level form.
		final SchedulabilityDescription[] iSchedulabilities = lDummyDescription.getSchedulabilityDescriptions();
		for (int i = 0; i < iSchedulabilities.length; i++) {
			writeDummySchedulabilityDescription(iSchedulabilities[i], iWriter);
		}
	}

	private static void writeDummyRollRangeDescription(RollRangeDescription iDescription,
			PrintWriter iWriter) {
		iWriter.println("(" + RollRangeDescriptionForm.FORM_NAME);
		// The type is written unquoted, while the start and end times are quoted strings.
		iWriter.println("  :" + RollRangeDescriptionForm.TYPE_FORM_PARAMETER_NAME + " " + iDescription.getType());
		iWriter.println("  :" + RollRangeDescriptionForm.START_TIME_FORM_PARAMETER_NAME + " \"" + iDescription.getStartTime() + "\"");
		iWriter.println("  :" + RollRangeDescriptionForm.END_TIME_FORM_PARAMETER_NAME + " \"" + iDescription.getEndTime() +"\"");
		
		final DatedRollRanges[] lRollRanges= iDescription.getRollRanges();
		iWriter.println("  :" + RollRangeDescriptionForm.ROLL_RANGES_FORM_PARAMETER_NAME + " '(");
		
		// Every range except the last goes on its own indented line; the last carries the closing
		// parenthesis, so at least one range is required, and an empty array makes the last index
		// -1 and throws.
		for(int i = 0; i < lRollRanges.length - 1; i++){
			iWriter.println("                 " + lRollRanges[i]);
		}
		iWriter.println("                 " + lRollRanges[lRollRanges.length - 1] + ")");
		iWriter.println("  :" + RollRangeDescriptionForm.DISPLAY_FORM_PARAMETER_NAME + " \"" + iDescription.getDisplay() + "\"");
		iWriter.println(")");
	}

	private static void writeDummySchedulabilityDescription(SchedulabilityDescription iDescription,
			PrintWriter iWriter) {
		iWriter.println("(" + SchedulabilityDescriptionForm.FORM_NAME);
		iWriter.println("  :" + SchedulabilityDescriptionForm.CONSTRAINT_FORM_PARAMETER_NAME + " \""
				+ iDescription.getConstraint() + "\"");
		// The suitability is prefixed with a quote mark, so it is written as a symbol rather than
		// a string.
		iWriter.println("  :" + SchedulabilityDescriptionForm.SUITABILITY_FORM_PARAMETER_NAME + " '"
				+ iDescription.getSuitability());
		iWriter.println("  :" + SchedulabilityDescriptionForm.CONSTRAINT_CALCULATED_FORM_PARAMETER_NAME
				+ " \"" + iDescription.getConstraintCalculated() + "\"");
		iWriter.println("  :" + SchedulabilityDescriptionForm.PRINT_NAME_FORM_PARAMETER_NAME + " \""
				+ iDescription.getPrintName() + "\"");
		// Comments are printed as a quoted list with a leading space before each entry, so no
		// comments give "'()" and two give "'( \"a\" \"b\")".
		iWriter.print("  :" + SchedulabilityDescriptionForm.COMMENTS_FORM_PARAMETER_NAME + " '(");
		final String[] lComments = iDescription.getComments();
		for (int i = 0; i < lComments.length; i++) {
			iWriter.print(" \"" + lComments[i] + "\"");
		}
		iWriter.println(")");
		final DisplayValue fDisplay= iDescription.getDisplay();
		// The display parameter is omitted entirely when the description has no display value.
		if(fDisplay != null) {
			iWriter.println("  :" + SchedulabilityDescriptionForm.DISPLAY_FORM_PARAMETER_NAME + " " + fDisplay);
		}	

		if (iDescription instanceof OrientRelatedSchedulabilityDescription) {
			final OrientRelatedSchedulabilityDescription lDescription = (OrientRelatedSchedulabilityDescription) iDescription;
			final RollRange[] lRollRanges = lDescription.getRollRange();
			iWriter.print("  :" + OrientRelatedSchedulabilityDescriptionForm.ROLL_RANGE_FORM_PARAMETER_NAME
					+ " ");
			// A null or empty roll range array is written as NIL, not as an empty list.
			if (lRollRanges == null || lRollRanges.length == 0) {
				iWriter.println("NIL");
			} else {
				iWriter.print("'(");
				int i = 0;
				// Leading nulls are skipped so the first printed range has no leading space; for
				// example, [null, A, null, B] prints "'(A B)", and an array of only nulls prints
				// "'()".
				while (i < lRollRanges.length && lRollRanges[i] == null)
					i++;
				if(i < lRollRanges.length) {
					iWriter.print(lRollRanges[i]);
				}
				// The index moves past the range just printed, or past the end when every entry
				// was null, which makes the loop below do nothing.
				i++;
				for (; i < lRollRanges.length; i++) {
					if (lRollRanges[i] != null) {
						iWriter.print(" " + lRollRanges[i]);
					}
				}
				iWriter.println(")");
			}
		}
		// This closes the schedulability form itself, after the optional display and roll range
		// parameters.
		iWriter.println(")");
	}
}
