/*
 * Writes the Lisp-style text input files for the CASM scheduling engine from an array of
 * CasmProposal objects: one .prdf proposal form and one .ldf link file per proposal, one .vdf
 * definition file and one .tv-tic file per visit, and moss files for moving targets. Each file is
 * opened with openCasmFile, which writes an RPS-Stamp header, is filled by the static write
 * helpers, and is finished by closeCasmFile, which appends an End-RPS-File trailer and closes the
 * writer. The public entry points createInputFiles, createExportFiles and createLinksAfFiles
 * choose the output directory and which files to make. When expanding, visits are replaced by
 * ObservationsExpander's expansions and sequential links are rewritten to chain them. Every method
 * reads the proposals array given to the constructor, which is kept as the same array object.
 */
package edu.belsavel.visitplanner.engine.casm.fileengine;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeEphemerisCorrectionLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeGroupWithinLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeOrientFromLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeSameOrientLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeSaveOffsetLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeSequentialLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeSequentialWithinLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikePhase;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeProposerWindow;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeRollRange;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.utilities.diagnostics.DiagnosticViews;
import edu.belsavel.utilities.diagnostics.Severity;
import edu.belsavel.utilities.progress.ProgressMonitor;
import edu.belsavel.visitplanner.engine.casm.CasmEngineException;
import edu.belsavel.visitplanner.engine.casm.CasmExternalTarget;
import edu.belsavel.visitplanner.engine.casm.CasmFixedTarget;
import edu.belsavel.visitplanner.engine.casm.CasmGenericTarget;
import edu.belsavel.visitplanner.engine.casm.CasmInternalTarget;
import edu.belsavel.visitplanner.engine.casm.CasmMovingTarget;
import edu.belsavel.visitplanner.engine.casm.CasmProposal;
import edu.belsavel.visitplanner.engine.casm.CasmTarget;
import edu.belsavel.visitplanner.engine.casm.CasmVisit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.TreeSet;

/**
 * Holds the proposals to write and builds each proposal's working path as the proposal directory
 * plus a subdirectory name, joined with the platform file separator.
 */
public class CasmFileInput
{
	/**
	 * Name of the working subdirectory made under each proposal's directory; every path built by
	 * createInputFiles ends in it.
	 */
	protected final String fToolSubdirectory = "visit-planner";
	/**
	 * Platform file separator used to join directory paths as strings, e.g. a proposal directory
	 * /p/1 becomes /p/1/visit-planner on Unix.
	 */
	final String FS = System.getProperty("file.separator");

	/**
	 * Every loop in this class iterates this array, so it must be non-null and hold non-null
	 * proposals before any make or create method runs.
	 */
	protected CasmProposal[] fProposals = null;
	/**
	 * Read by getProposalsFilePlaces, which answers null while this is null.
	 */
	protected File[] fProposalsFilePlaces = null;

	/**
	 * Seconds added in writeRpsStamp to the Unix-epoch second count, so that :absolute-time counts
	 * from the epoch named in that method's comment.
	 */
	private static final long UT_MIDDLE_SECONDS = 2208988800L;

	/**
	 * Stores the array reference as given, so later changes to the caller's array show up in every
	 * file written afterwards.
	 */
	public CasmFileInput(CasmProposal[] iProposals)
	{
		fProposals = iProposals;
	}

	/**
	 * Finishes a file opened by openCasmFile by writing the trailer with checksum 0 and then
	 * closing the writer, so nothing may be written with it afterwards.
	 */
	public static final void closeCasmFile(PrintWriter iWriter)
	{
		writeEndRpsFile(iWriter);
		iWriter.close();
	}

	/**
	 * Makes the working directories first, because deletion and every open need them. It then
	 * deletes old files for the current visit names, including diagnostic and description outputs
	 * that this class never rewrites, so no stale result survives. Proposal, visit, link, tic and
	 * moss files follow. When iExpandOnly is true, the vdf, tic and sequential-link output uses
	 * the expanded visits, and the proposal form lists no visits.
	 */
	public void createInputFiles(boolean iExpandOnly) throws CasmEngineException
	{
		makeProposalsWorkDirectories(fToolSubdirectory);
		deleteInputOutputFiles(fToolSubdirectory, iExpandOnly);
		makeProposalDefinitionFiles(fToolSubdirectory, iExpandOnly, true);
		makeVisitDefinitionFiles(fToolSubdirectory, iExpandOnly, true);
		makeLinkDefinitionFiles(fToolSubdirectory, iExpandOnly, true);
		makeTicFiles(fToolSubdirectory, iExpandOnly);
		// Moss files always go to the proposal directory and use the original, unexpanded visits,
		// whatever iExpandOnly says.
		makeMossFiles(fToolSubdirectory, true);
	}

	/*
	* Create the CASM input files in a given directory.  This method
	* is used in exporting files to an external directory.
	*/
	public void createExportFiles(File iExportDirectory) throws CasmEngineException, IOException
	{
		// The canonical path of the export directory is used as the directory itself
		// (iUseProposalDirectory false), so the files of all proposals land side by side in one
		// folder. The directory is not created here; if it does not exist, openCasmFile fails with
		// CasmEngineException. Tic and moss files are not exported, and nothing is expanded.
		makeProposalDefinitionFiles(iExportDirectory.getCanonicalPath(), false, false);
		makeVisitDefinitionFiles(iExportDirectory.getCanonicalPath(), false, false);
		makeLinkDefinitionFiles(iExportDirectory.getCanonicalPath(), false, false);
	}

	/**
	 * Deletes, for each proposal, the .prdf, .ldf and .cp-diag files, and for each visit the .vdf,
	 * .tv-tic, .cv-desc and .cv-diag files, in the proposal's iSubdirectory. The results of delete
	 * are ignored, so a missing file is not an error.
	 */
	protected void deleteInputOutputFiles(String iSubdirectory, boolean iExpandOnly)
	{
		for (int lProposalIndex = 0; lProposalIndex < fProposals.length; lProposalIndex++) {
			File lProposalDirectory = fProposals[lProposalIndex].getDirectory();
			// Builds the path as proposal directory, separator and subdirectory; iSubdirectory may
			// itself contain separators, as in createLinksAfFiles.
			lProposalDirectory = new File(lProposalDirectory.getAbsolutePath() + FS + iSubdirectory);
			int lProposalId = fProposals[lProposalIndex].getId();
			new File(lProposalDirectory, lProposalId + ".prdf").delete();
			new File(lProposalDirectory, lProposalId + ".ldf").delete();
			new File(lProposalDirectory, lProposalId + ".cp-diag").delete();

			CasmVisit[] lVisits = fProposals[lProposalIndex].getVisits();
			for (int lVisitIndex = 0; lVisitIndex < lVisits.length; lVisitIndex++) {
				String lVisitId, lVisitFileNamePrefix;

				// With expansion, each expanded visit has its own file set, so a
				// proposalId-visitNumber prefix is built once per expansion; e.g. a visit with 3
				// expansions gives three prefixes and twelve deletions.
				if (iExpandOnly) {
					for (int i = 0; i < ObservationsExpander.getNumberOfExpansions(lVisits[lVisitIndex].getSpikeVisit()); i++) {
						lVisitId = ObservationsExpander.getVisitNumber(lVisits[lVisitIndex], i);
						lVisitFileNamePrefix = lProposalId + "-" + lVisitId;
						new File(lProposalDirectory, lVisitFileNamePrefix + ".vdf").delete();
						new File(lProposalDirectory, lVisitFileNamePrefix + ".tv-tic").delete();
						new File(lProposalDirectory, lVisitFileNamePrefix + ".cv-desc").delete();
						new File(lProposalDirectory, lVisitFileNamePrefix + ".cv-diag").delete();
					}
				} else {
					lVisitId = lVisits[lVisitIndex].getId();
					lVisitFileNamePrefix = lProposalId + "-" + lVisitId;

					new File(lProposalDirectory, lVisitFileNamePrefix + ".vdf").delete();
					new File(lProposalDirectory, lVisitFileNamePrefix + ".tv-tic").delete();
					new File(lProposalDirectory, lVisitFileNamePrefix + ".cv-desc").delete();
					new File(lProposalDirectory, lVisitFileNamePrefix + ".cv-diag").delete();
				}
			}
		}
	}

	/**
	 * Returns a new array of new File objects built from the stored absolute paths, so callers
	 * cannot replace the stored entries; returns null when no places are stored.
	 */
	public final File[] getProposalsFilePlaces()
	{
		File[] lExportProposalsFilePlaces = null;
		if (fProposalsFilePlaces != null) {
			lExportProposalsFilePlaces = new File[fProposalsFilePlaces.length];
			for (int i = 0; i < lExportProposalsFilePlaces.length; i++) {
				lExportProposalsFilePlaces[i] = new File(fProposalsFilePlaces[i].getAbsolutePath());
			}
		}
		return lExportProposalsFilePlaces;
	}

	/**
	 * Maps a boolean to the Lisp-style tokens used in the visit form, e.g. true gives t and false
	 * gives nil.
	 */
	protected static String getTNil(boolean iValue)
	{
		return (iValue ? "t" : "nil");
	}

	/**
	 * Writes one .ldf per proposal, named by the proposal id, with the group-within,
	 * sequential-within, orient-from, sequential, same-orient, save-offset and
	 * ephemeris-correction forms in that order. Each writer skips any link whose visits are not
	 * all among the proposal's visits. Only sequential links depend on iExpandOnly.
	 */
	protected void makeLinkDefinitionFiles(String iSubdirectory, boolean iExpandOnly, boolean iUseProposalDirectory) throws CasmEngineException
	{
		for (int i = 0; i < fProposals.length; i++) {
			String lFileName = fProposals[i].getId() + ".ldf";

			File lWorkingDir = null;
			// iUseProposalDirectory chooses between the proposal's own directory plus
			// iSubdirectory and iSubdirectory taken as a complete directory path; the proposal,
			// visit and moss methods use the same switch.
			if (iUseProposalDirectory) {
				lWorkingDir = fProposals[i].getDirectory();
				lWorkingDir = new File(lWorkingDir.getAbsolutePath() + FS + iSubdirectory);
			} else {
				lWorkingDir = new File(iSubdirectory);
			}

			// The empty visit id leaves the :visit line out of this file's stamp.
			PrintWriter lOutWriter = openCasmFile(lWorkingDir, lFileName, fProposals[i].getId(), "");
			writeGroupWithinDefinitions(fProposals[i], lOutWriter);
			writeSequentialWithinDefinitions(fProposals[i], lOutWriter);
			writeOrientFromLinkDefinitions(fProposals[i], lOutWriter);
			writeSequentialLinkDefinitions(fProposals[i], lOutWriter, iExpandOnly);
			writeSameOrientLinkDefinitions(fProposals[i], lOutWriter);
			writeSaveOffsetLinkDefinitions(fProposals[i], lOutWriter);
			writeEphemerisCorrectionLinkDefinitions(fProposals[i], lOutWriter);
			closeCasmFile(lOutWriter);
		}
	}

	protected void makeProposalDefinitionFiles(String iSubdirectory, boolean iExpandOnly, boolean iUseProposalDirectory) throws CasmEngineException
	{
		// Write out a file of proposal definitions.
		for (int lProposalIndex = 0; lProposalIndex < fProposals.length; lProposalIndex++) {
			CasmProposal lProp = fProposals[lProposalIndex];
			int lPropID = lProp.getId();
			String lFileName = lPropID + ".prdf";
			File lProposalDirectory = null;
			if (iUseProposalDirectory) {
				lProposalDirectory = lProp.getDirectory();
				lProposalDirectory = new File(lProposalDirectory.getAbsolutePath() + FS + iSubdirectory);
			} else {
				lProposalDirectory = new File(iSubdirectory);
			}
			PrintWriter lOutWriter = openCasmFile(lProposalDirectory, lFileName, lPropID, "");

			lOutWriter.println("(define-proposal");
			lOutWriter.println("   :proposal-id " + lPropID);

			//count the number of "preprocessor-errors" for the current proposal
			int lNumErrors = DiagnosticViews.toCollectionRetainingSeverities(lProp.getSpikeProposal().getDiagnosticsIncludingChildren(), Severity.ERROR).size();
			lOutWriter.println("   :preprocessor-errors " + lNumErrors);
			lOutWriter.println("   :proposal-version " + AbstractTinaController.getProposalLibraryVersion());

			// Starts empty so that, when expanding, the form lists no visits; otherwise it holds
			// each CasmVisit's SpikeVisit in the proposal's order, before writeVisitIDs sorts
			// them.
			SpikeVisit[] lSpikeVisits = new SpikeVisit[0];
			if (!iExpandOnly) {
				CasmVisit[] lCasmVisits = lProp.getVisits();
				lSpikeVisits = new SpikeVisit[lCasmVisits.length];
				for (int i = 0; i < lCasmVisits.length; i++) {
					lSpikeVisits[i] = lCasmVisits[i].getSpikeVisit();
				}
			}
			writeVisitIDs(lOutWriter, lSpikeVisits);
			// writeVisitIDs leaves its list open, so the first parenthesis closes the visit-ids
			// list and the second closes define-proposal; e.g. with no visits the line reads
			// :visit-ids '().
			lOutWriter.println(")");
			lOutWriter.println(")");
			closeCasmFile(lOutWriter);
		}
	}

	/**
	 * Ensures each proposal directory and its iSubdirectory exist before any file is deleted or
	 * opened, throwing on the first one that cannot be made.
	 */
	protected void makeProposalsWorkDirectories(String iSubdirectory) throws CasmEngineException
	{
		for (CasmProposal lProp : fProposals) {
			makeSubDirectory(lProp.getDirectory(), iSubdirectory);
		}
	}

	/**
	 * The parent is made with mkdir, which creates only one level, so the parent's own parent must
	 * already exist. The subdirectory is made with mkdirs, so a nested name such as visit-planner
	 * plus casm-vdfs is created in one call. An existing directory is left as it is.
	 */
	private void makeSubDirectory(File iParentDir, String iSubDir) throws CasmEngineException
	{
		//make sure parent dir exists
		if (!iParentDir.exists()) {
			if (!iParentDir.mkdir()) {
				throw new CasmEngineException("Could not create work place directory " + iParentDir.getAbsolutePath());
			}
		}

		File lDirectory = new File(iParentDir, iSubDir);
		if (!lDirectory.exists()) {
			if (!lDirectory.mkdirs()) {
				throw new CasmEngineException("Could not create work place directory " + lDirectory.getAbsolutePath());
			}
		}
	}

	/**
	 * Writes each visit's tic data string verbatim into proposalId-visitId.tv-tic, framed by the
	 * stamp and the trailer. The path always uses the proposal directory; with iExpandOnly the
	 * expanded visits are written in place of the originals.
	 */
	protected void makeTicFiles(String iSubdirectory, boolean iExpandOnly) throws CasmEngineException
	{
		for (int lProposalIndex = 0; lProposalIndex < fProposals.length; lProposalIndex++) {
			File lWorkPlace = fProposals[lProposalIndex].getDirectory();
			lWorkPlace = new File(lWorkPlace.getAbsolutePath() + FS + iSubdirectory);

			CasmVisit[] lVisits = fProposals[lProposalIndex].getVisits();
			if (iExpandOnly) {
				lVisits = ObservationsExpander.expandVisits(lVisits);
			}
			for (int lVisitIndex = 0; lVisitIndex < lVisits.length; lVisitIndex++) {
				CasmVisit lVisit = lVisits[lVisitIndex];
				int lPropId = lVisit.getProposal().getSpikeId();
				String lFileName = lPropId + "-" + lVisit.getId() + ".tv-tic";
				PrintWriter lTicFileWriter = openCasmFile(lWorkPlace, lFileName, lPropId, "");
				lTicFileWriter.print(lVisit.getTicData().getDataString());
				closeCasmFile(lTicFileWriter);
			}
		}
	}

	/**
	 * Only moving targets produce moss files; every other target type is skipped. writeMossFiles
	 * receives the work place and the proposal spike id as text.
	 */
	protected void makeMossFiles(String iSubdirectory, boolean iUseProposalDirectory)
	{
		for (int lProposalIndex = 0; lProposalIndex < fProposals.length; lProposalIndex++) {
			File lWorkPlace = null;
			if (iUseProposalDirectory) {
				lWorkPlace = fProposals[lProposalIndex].getDirectory();
				lWorkPlace = new File(lWorkPlace.getAbsolutePath() + FS + iSubdirectory);
			} else {
				lWorkPlace = new File(iSubdirectory);
			}

			CasmVisit[] lVisits = fProposals[lProposalIndex].getVisits();
			for (int lVisitIndex = 0; lVisitIndex < lVisits.length; lVisitIndex++) {
				CasmVisit lVisit = lVisits[lVisitIndex];
				int lPropId = lVisit.getProposal().getSpikeId();
				CasmTarget[] lTargets = lVisit.getTargets();
				for (int i = 0; i < lTargets.length; i++) {
					if (lTargets[i] instanceof CasmMovingTarget) {
						CasmMovingTarget lTarget = (CasmMovingTarget)lTargets[i];
						// The finally block sets the target's progress to 100 even if
						// writeMossFiles throws, so the -1.0 progress set just before the call is
						// always replaced.
						try {
							ProgressMonitor.setProgress(lTarget, -1.0, "Processing target " + lTarget.getId());
							lTarget.writeMossFiles(lWorkPlace, String.valueOf(lPropId));
						} finally {
							ProgressMonitor.setProgress(lTarget, 100.0);
						}
					}
				}
			}
		}
	}

	/**
	 * Chooses the output directory for each proposal and delegates to makeVdfsForProposal, which
	 * throws on the first unsupported target and stops the loop.
	 */
	protected void makeVisitDefinitionFiles(String iSubdirectory, boolean iExpandOnly, boolean iUseProposalDirectory) throws CasmEngineException
	{
		for (final CasmProposal lProposal : fProposals) {
			File lWorkPlace = null;
			if (iUseProposalDirectory) {
				lWorkPlace = lProposal.getDirectory();
				lWorkPlace = new File(lWorkPlace.getAbsolutePath() + FS + iSubdirectory);
			} else {
				lWorkPlace = new File(iSubdirectory);
			}

			makeVdfsForProposal(iExpandOnly, lProposal, lWorkPlace);
		}
	}

	/**
	 * Writes one proposalSpikeId-visitId.vdf per visit. All target forms come first, then
	 * define-visit, then the optional absolute-orient, orient-from-nominal, proposer-window and
	 * phase forms; each optional form writes nothing when its data is absent.
	 */
	private void makeVdfsForProposal(boolean iExpandOnly, final CasmProposal lProposal,
		File lOutputDirectory) throws CasmEngineException {
		CasmVisit[] lVisits;
		// When expanding, all visits are expanded before any of them is written out.
		lVisits = lProposal.getVisits();
		if (iExpandOnly) {
			lVisits = ObservationsExpander.expandVisits(lVisits);
		}

		for (int lVisitIndex = 0; lVisitIndex < lVisits.length; lVisitIndex++) {
			String lFileName = lVisits[lVisitIndex].getProposal().getSpikeId() + "-" + lVisits[lVisitIndex].getId() + ".vdf";
			CasmVisit lVisit = lVisits[lVisitIndex];
			int lProposalId = lVisit.getProposal().getSpikeId();
			// The visit id is passed to the stamp so the header carries a :visit line for this
			// visit.
			PrintWriter lOutWriter = openCasmFile(lOutputDirectory, lFileName, lProposalId, lVisit.getId());

			CasmTarget[] lTargets = lVisits[lVisitIndex].getTargets();
			for (int lTargetIndex = 0; lTargetIndex < lTargets.length; lTargetIndex++) {
				writeTargetDefinition(lTargets[lTargetIndex], lVisits[lVisitIndex], lOutWriter);
			}
			writeVisitDefinition(lVisits[lVisitIndex], lOutWriter);
			writeAbsoluteOrientDefinition(lVisits[lVisitIndex], lOutWriter);
			writeOrientFromNominalDefinition(lVisits[lVisitIndex], lOutWriter);
			writeProposerWindowsDefinition(lVisits[lVisitIndex], lOutWriter);
			writePhaseDefinition(lVisits[lVisitIndex], lOutWriter);
			closeCasmFile(lOutWriter);
		}
	}

	/**
	 * Creates or truncates the file and writes the RPS-Stamp header before returning, so every
	 * form a caller prints follows the header; the caller must finish with closeCasmFile. A
	 * missing directory or an unwritable file surfaces as CasmEngineException carrying the
	 * original message.
	 */
	public static final PrintWriter openCasmFile(File iDirectory,
		String iFileName,
		int iProposalId,
		String iVisitID) throws CasmEngineException
	{
		File lFile = new File(iDirectory, iFileName);
		PrintWriter lWriter = null;
		try {
			lWriter = new PrintWriter(new FileOutputStream(lFile));
		} catch (FileNotFoundException lException) {
			throw new CasmEngineException("Could not open CASM file: " + lException.getMessage());
		}
		writeRpsStamp(iProposalId, iVisitID, iFileName, lWriter);
		return lWriter;
	}

	/**
	 * Checks, by object identity rather than equals, that every SpikeVisit in iSpikeVisits is the
	 * SpikeVisit of some CasmVisit, and stops at the first one not found. An empty iSpikeVisits
	 * gives true. The work is at most the product of the two lengths, e.g. 5 linked visits against
	 * 40 proposal visits means at most 200 comparisons.
	 */
	protected static final boolean casmVisitsHasAllSpikeVisits(CasmVisit[] iCasmVisits, SpikeVisit[] iSpikeVisits)
	{
		boolean lCasmVisitsHasEm = true;
		for (int lSpikeVisitsIndex = 0; lSpikeVisitsIndex < iSpikeVisits.length;
			lSpikeVisitsIndex++) {
			boolean lCasmVisitsHasThisOne = false;
			for (int lCasmVisitsIndex = 0; lCasmVisitsIndex < iCasmVisits.length;
				lCasmVisitsIndex++) {
				if (iCasmVisits[lCasmVisitsIndex].getSpikeVisit() == iSpikeVisits[lSpikeVisitsIndex]) {
					lCasmVisitsHasThisOne = true;
					break;
				}
			}
			if (!lCasmVisitsHasThisOne) {
				lCasmVisitsHasEm = false;
				break;
			}
		}
		return lCasmVisitsHasEm;
	}

	/**
	 * Writes nothing when there are no roll ranges. The :orient-start and :orient-end keys take
	 * only the first range, while :orient-ranges lists every range, the first included; e.g.
	 * ranges 10-20 and 90-100 give start 10.0, end 20.0, and both pairs in the list.
	 */
	protected static void writeAbsoluteOrientDefinition(CasmVisit iVisit, PrintWriter iWriter)
	{
		SpikeRollRange[] lRollRanges = iVisit.getRollRanges();
		if (lRollRanges != null && lRollRanges.length > 0) {
			iWriter.println("(define-absolute-orient");
			iWriter.println("   :proposal-id " + iVisit.getProposal().getSpikeId());
			iWriter.println("   :visit-id \"" + iVisit.getId() + "\"");
			iWriter.println("   :orient-start " + lRollRanges[0].getStartDegrees());
			iWriter.println("   :orient-end " + lRollRanges[0].getEndDegrees());
			iWriter.println("   :orient-ranges '(");
			iWriter.println("                    (" + lRollRanges[0].getStartDegrees() + " " + lRollRanges[0].getEndDegrees() + ")");
			for (int i = 1; i < lRollRanges.length; i++) {
				iWriter.println("                    (" + lRollRanges[i].getStartDegrees() + " " + lRollRanges[i].getEndDegrees() + ")");
			}
			iWriter.println("                   )");
			iWriter.println(")");
		}
	}

	protected static final void writeEndRpsFile(PrintWriter iWriter)
	{
		writeEndRpsFile(iWriter, 0);
	}

	/**
	 * Closes every CASM file with a three-line End-RPS-File form holding the given checksum.
	 */
	protected static final void writeEndRpsFile(PrintWriter iWriter, int iChecksum)
	{
		iWriter.println("(End-RPS-File");
		iWriter.println("   :checksum " + iChecksum);
		iWriter.println(")");
	}

	/**
	 * Prints the :visit-ids key and an opening list, then each visit's spike id in quotes, space
	 * separated, in the order given by the first visit's comparator. The list and the enclosing
	 * form are left open, so every caller prints the closing parentheses itself.
	 */
	private static void writeVisitIDs(PrintWriter iWriter, SpikeVisit[] lLinkedVisits)
	{
		iWriter.print("   :visit-ids '(");

		//sort the visits using visit comparator and print them out
		if (lLinkedVisits.length > 0) {
			// The TreeSet sorts by the comparator and drops visits it judges equal; e.g. input
			// visits B, A, B, where the comparator puts A first, print as A then B, once each.
			TreeSet<SpikeVisit> lSortedVisits = new TreeSet<SpikeVisit>(lLinkedVisits[0].getVisitComparator());
			for (int lVisitIndex = 0; lVisitIndex < lLinkedVisits.length; lVisitIndex++) {
				SpikeVisit lVisit = lLinkedVisits[lVisitIndex];
				lSortedVisits.add(lVisit);
			}

			//write out visits to output stream
			boolean lFirst = true;
			for (SpikeVisit lVisit : lSortedVisits) {
				if (!lFirst) {
					iWriter.print(" ");
				}
				lFirst = false;

				iWriter.print("\"" + lVisit.getSpikeId() + "\"");
			}
		}
	}

	/**
	 * Writes one ephemeris-correction form for each link whose visits all belong to the proposal;
	 * a null links array writes nothing.
	 */
	protected static void writeEphemerisCorrectionLinkDefinitions(CasmProposal iProposal, PrintWriter iWriter)
	{
		SpikeEphemerisCorrectionLink[] lLinks = iProposal.getEphemerisCorrectionLinks();
		if (lLinks != null) {
			for (int i = 0; i < lLinks.length; i++) {
				CasmVisit[] lProposalVisits = iProposal.getVisits();
				SpikeVisit[] lLinkedVisits = lLinks[i].getVisits();
				if (casmVisitsHasAllSpikeVisits(lProposalVisits, lLinkedVisits)) {
					iWriter.println("(define-ephemeris-correction-link");
					iWriter.println("   :proposal-id " + iProposal.getId());
					iWriter.println("   :offset-id \"" + lLinks[i].getOffsetId() + "\"");

					writeVisitIDs(iWriter, lLinkedVisits);
					// The first parenthesis closes the visit-ids list left open by writeVisitIDs,
					// and the second closes the form.
					iWriter.println(")");iWriter.println(")");
				}
			}
		}
	}

	/**
	 * The external and internal target forms carry only the proposal, visit and target ids, with
	 * no position data.
	 */
	protected static void writeExternalTargetDefinition(CasmExternalTarget iTarget, CasmVisit iVisit, PrintWriter iWriter)
	{
		iWriter.println("(define-external-target");
		iWriter.println("   :proposal-id " + iVisit.getProposal().getSpikeId());
		iWriter.println("   :visit-id \"" + iVisit.getId() + "\"");
		iWriter.println("   :target-id \"" + iTarget.getId() + "\"");
		iWriter.println(")");
	}

	/**
	 * Fixed targets are written with J2000 right ascension and declination in degrees as unquoted
	 * numbers; the target number and id are quoted strings.
	 */
	protected static void writeFixedTargetDefinition(CasmFixedTarget iTarget, CasmVisit iVisit,
		PrintWriter iWriter)
	{
		iWriter.println("(define-fixed-target");
		iWriter.println("   :proposal-id " + iVisit.getProposal().getSpikeId());
		iWriter.println("   :visit-id \"" + iVisit.getId() + "\"");
		iWriter.println("   :target-number \"" + iTarget.getNumber() + "\"");
		iWriter.println("   :target-id \"" + iTarget.getId() + "\"");
		iWriter.println("   :ra " + iTarget.getJ2000RaDegrees());
		iWriter.println("   :dec " + iTarget.getJ2000DecDegrees());
		iWriter.println(")");
	}

	/**
	 * Writes the generic-target form, ending with the target's description as a quoted string.
	 */
	protected static void writeGenericTargetDefinition(CasmGenericTarget iTarget, CasmVisit iVisit, PrintWriter iWriter)
	{
		iWriter.println("(define-generic-target");
		iWriter.println("   :proposal-id " + iVisit.getProposal().getSpikeId());
		iWriter.println("   :visit-id \"" + iVisit.getId() + "\"");
		iWriter.println("   :target-number \"" + iTarget.getNumber() + "\"");
		iWriter.println("   :target-id \"" + iTarget.getId() + "\"");

		iWriter.println("   :generic-target-description \"" + iTarget.getDescription() + "\""); //( :generic-target-description "nonsidereal" )
		iWriter.println(")");
	}

	/**
	 * Writes a group-within form for each qualifying link. The ) after writeVisitIDs closes the
	 * visit list, so :time-interval, in seconds, follows as a separate key before the closing
	 * parenthesis of the form.
	 */
	protected static void writeGroupWithinDefinitions(CasmProposal iProposal, PrintWriter iWriter)
	{
		SpikeGroupWithinLink[] lWithins = iProposal.getGroupWithins();
		if (lWithins != null) {
			for (int i = 0; i < lWithins.length; i++) {
				CasmVisit[] lProposalVisits = iProposal.getVisits();
				SpikeVisit[] lLinkedVisits = lWithins[i].getVisits();
				if (casmVisitsHasAllSpikeVisits(lProposalVisits, lLinkedVisits)) {
					iWriter.println("(define-group-within");
					iWriter.println("   :proposal-id " + iProposal.getId());

					writeVisitIDs(iWriter, lLinkedVisits);
					iWriter.println(")");
					iWriter.println("   :time-interval " + lWithins[i].getTimeIntervalSeconds());
					iWriter.println(")");
				}
			}
		}
	}

	protected static void writeInternalTargetDefinition(CasmInternalTarget iTarget, CasmVisit iVisit, PrintWriter iWriter)
	{
		iWriter.println("(define-internal-target");
		iWriter.println("   :proposal-id " + iVisit.getProposal().getSpikeId());
		iWriter.println("   :visit-id \"" + iVisit.getId() + "\"");
		iWriter.println("   :target-id \"" + iTarget.getId() + "\"");
		iWriter.println(")");
	}

	/**
	 * Only the level-2 text has its double quotes escaped with a backslash, so a value containing
	 * quotes stays one quoted string; the other levels are written as they are.
	 */
	protected static void writeMovingTargetDefinition(CasmMovingTarget iTarget, CasmVisit iVisit, PrintWriter iWriter)
	{
		iWriter.println("(define-moving-target");
		iWriter.println("   :proposal-id " + iVisit.getProposal().getSpikeId());
		iWriter.println("   :visit-id \"" + iVisit.getId() + "\"");
		iWriter.println("   :target-number \"" + iTarget.getNumber() + "\"");
		iWriter.println("   :target-id \"" + iTarget.getId() + "\"");
		iWriter.println("   :level-1 \"" + iTarget.getLevel1() + "\"");
		iWriter.println("   :level-2 \"" + iTarget.getLevel2().replace("\"", "\\\"") + "\"");
		iWriter.println("   :level-3 \"" + iTarget.getLevel3() + "\"");
		iWriter.println(")");
	}

	/**
	 * Writes the orient-from form with the spike ids of the two linked visits and the allowed
	 * orient range in degrees; links whose visits are not all in the proposal are skipped.
	 */
	protected static void writeOrientFromLinkDefinitions(CasmProposal iProposal, PrintWriter iWriter)
	{
		SpikeOrientFromLink[] lLinks = iProposal.getOrientFromLinks();
		if (lLinks != null) {
			for (int i = 0; i < lLinks.length; i++) {
				CasmVisit[] lProposalVisits = iProposal.getVisits();
				SpikeVisit[] lLinkedVisits = lLinks[i].getVisits();
				if (casmVisitsHasAllSpikeVisits(lProposalVisits, lLinkedVisits)) {
					iWriter.println("(define-orient-from-link");
					iWriter.println("   :proposal-id " + iProposal.getId());
					iWriter.println("   :visit1-id \"" + lLinks[i].getVisit1().getSpikeId() + "\"");
					iWriter.println("   :visit2-id \"" + lLinks[i].getVisit2().getSpikeId() + "\"");
					iWriter.println("   :orient-start " + lLinks[i].getStartDegrees());
					iWriter.println("   :orient-end " + lLinks[i].getEndDegrees());
					iWriter.println(")");
				}
			}
		}
	}

	/**
	 * Written only when the visit has an orient-from-nominal range, giving its start and end in
	 * degrees.
	 */
	protected static void writeOrientFromNominalDefinition(CasmVisit iVisit, PrintWriter iWriter)
	{
		SpikeRollRange lOrientFromNominal = iVisit.getOrientFromNominal();
		if (lOrientFromNominal != null) {
			iWriter.println("(define-orient-from-nominal");
			iWriter.println("   :proposal-id " + iVisit.getProposal().getSpikeId());
			iWriter.println("   :visit-id \"" + iVisit.getId() + "\"");
			iWriter.println("   :orient-start " + lOrientFromNominal.getStartDegrees());
			iWriter.println("   :orient-end " + lOrientFromNominal.getEndDegrees());
			iWriter.println(")");
		}
	}

	/**
	 * Written only when the visit has a phase. The zero-phase date is formatted by
	 * SpikeProposerWindow.makeDayOfYearString, and the period and its uncertainty are in seconds.
	 */
	protected static void writePhaseDefinition(CasmVisit iVisit, PrintWriter iWriter)
	{
		SpikePhase lPhase = iVisit.getPhase();
		if (lPhase != null) {
			iWriter.println("(define-phase");
			iWriter.println("   :proposal-id " + iVisit.getProposal().getSpikeId());
			iWriter.println("   :visit-id \"" + iVisit.getId() + "\"");
			iWriter.println("   :zero-phase \"" + SpikeProposerWindow.makeDayOfYearString(lPhase.getZeroPhaseDate()) + "\"");

			iWriter.println("   :phase-start " + lPhase.getPhaseStart());
			iWriter.println("   :phase-end " + lPhase.getPhaseEnd());
			iWriter.println("   :period " + lPhase.getPeriodSeconds());
			iWriter.println("   :period-uncertainty " + lPhase.getUncertaintySeconds());
			iWriter.println(")");
		}
	}

	/**
	 * As in the absolute orient form, :window-start and :window-end repeat only the first window,
	 * while :windows lists all of them.
	 */
	protected static void writeProposerWindowsDefinition(CasmVisit iVisit, PrintWriter iWriter)
	{
		SpikeProposerWindow[] lWindows = iVisit.getProposerWindows();
		if (lWindows != null && lWindows.length > 0) {
			iWriter.println("(define-proposer-window");
			iWriter.println("   :proposal-id " + iVisit.getProposal().getSpikeId());
			iWriter.println("   :visit-id \"" + iVisit.getId() + "\"");
			iWriter.println("   :window-start " + lWindows[0].getWindowStartDateLispToken());
			iWriter.println("   :window-end " + lWindows[0].getWindowEndDateLispToken());
			iWriter.print("   :windows '(");

			// Each pair's closing parenthesis is printed just before the next pair or at the end,
			// so pairs sit one per line. E.g. two windows give :windows '((s0 e0) on one line and
			// (s1 e1)) on the next, after which the last println closes the form.
			iWriter.print("(" + lWindows[0].getWindowStartDateLispToken() + " " + lWindows[0].getWindowEndDateLispToken());
			for (int i = 1; i < lWindows.length; i++) {
				iWriter.println(")");
				iWriter.print("              (" + lWindows[i].getWindowStartDateLispToken() + " " + lWindows[i].getWindowEndDateLispToken());
			}
			iWriter.print(")");
			iWriter.println(")");
			iWriter.println(")");
		}
	}

	/**
	 * Writes the header form: the proposal id, a visit line when a visit id is given, the current
	 * time, the sub-system, the application version and the file name, followed by a blank line.
	 */
	protected static final void writeRpsStamp(int iProposalId,
		String iVisitID,
		String iFileName,
		PrintWriter iWriter)
	{
		iWriter.println("(RPS-Stamp");
		iWriter.println("   :proposal " + iProposalId);

		if (iVisitID != "") {
			iWriter.println("   :visit \"" + iVisitID + "\"");
		}

		// absolute-time is written as seconds since 1900-01-01 UT

		long lTime = Math.round(Calendar.getInstance().getTimeInMillis() / 1000.0);
		lTime += UT_MIDDLE_SECONDS;
		iWriter.println("   :absolute-time " + lTime);

		iWriter.println("   :sub-system \"APT\"");
		iWriter.println("   :version \"" + AbstractTinaController.getController().getApplicationShortVersion() + "\"");
		iWriter.println("   :file-name \"" + iFileName + "\"");
		// The embedded newline plus println's own line end leave one blank line between the stamp
		// and the first form.
		iWriter.println(")\n"); // extra blank line after rps stamp
	}

	/**
	 * Writes one same-orient form for each link whose visits all belong to the proposal, closing
	 * the open visit list and then the form.
	 */
	protected static void writeSameOrientLinkDefinitions(CasmProposal iProposal, PrintWriter iWriter)
	{
		// (define-same-orient-link
		//   :proposal-id 14512
		//   :visit-ids '("01" "02" "03")
		// )
		SpikeSameOrientLink[] lLinks = iProposal.getSameOrientLinks();
		if (lLinks != null) {
			for (int i = 0; i < lLinks.length; i++) {
				CasmVisit[] lProposalVisits = iProposal.getVisits();
				SpikeVisit[] lLinkedVisits = lLinks[i].getVisits();
				if (casmVisitsHasAllSpikeVisits(lProposalVisits, lLinkedVisits)) {
					iWriter.println("(define-same-orient-link");
					iWriter.println("   :proposal-id " + iProposal.getId());

					writeVisitIDs(iWriter, lLinks[i].getVisits());
					iWriter.println(")");iWriter.println(")");
				}
			}
		}
	}

	/**
	 * Writes save-offset forms that name the visit saving the offset, the visit using it, and the
	 * minimum separation in seconds.
	 */
	protected static void writeSaveOffsetLinkDefinitions(CasmProposal iProposal, PrintWriter iWriter)
	{
		SpikeSaveOffsetLink[] lLinks = iProposal.getSaveOffsetLinks();
		if (lLinks != null) {
			for (int i = 0; i < lLinks.length; i++) {
				CasmVisit[] lProposalVisits = iProposal.getVisits();
				SpikeVisit[] lLinkedVisits = lLinks[i].getVisits();
				if (casmVisitsHasAllSpikeVisits(lProposalVisits, lLinkedVisits)) {
					iWriter.println("(define-save-offset-link");
					iWriter.println("   :proposal-id " + iProposal.getId());
					iWriter.println("   :offset-id \"" + lLinks[i].getOffsetId() + "\"");
					iWriter.println("   :save-offset-visit \"" + lLinks[i].getSaveOffsetVisit().getSpikeId() + "\"");
					iWriter.println("   :use-offset-visit \"" + lLinks[i].getUseOffsetVisit().getSpikeId() + "\"");
					iWriter.println("   :minimum-separation " + lLinks[i].getMinimumSeparationSeconds());
					iWriter.println(")");
				}
			}
		}
	}

	/**
	 * Writes a sequential-link form for each qualifying link. Without expansion, one form joins
	 * the two visits. With expansion, the first visit's expansions are chained with separation 0
	 * to infinity. The last of them is then linked to the second visit's first expansion with the
	 * link's own separations, and the second visit's expansions are chained the same way. E.g. 3
	 * and 2 expansions give A0-A1, A1-A2, A2-B0 and B0-B1, four forms.
	 */
	protected static void writeSequentialLinkDefinitions(CasmProposal iProposal, PrintWriter iWriter, boolean iExpandOnly)
	{
		SpikeSequentialLink[] lLinks = iProposal.getSequentialLinks();
		if (lLinks != null) {
			for (int i = 0; i < lLinks.length; i++) {
				CasmVisit[] lProposalVisits = iProposal.getVisits();
				SpikeVisit[] lLinkedVisits = lLinks[i].getVisits();
				if (casmVisitsHasAllSpikeVisits(lProposalVisits, lLinkedVisits)) {
					int lPropID = iProposal.getId();
					SpikeVisit lVisit1 = lLinks[i].getFirstVisit();
					SpikeVisit lVisit2 = lLinks[i].getSecondVisit();
					double lMinSep = lLinks[i].getMinimumSeparationSeconds();
					double lMaxSep = lLinks[i].getMaximumSeparationSeconds();
					String lLinkType = lLinks[i].getLinkType().toString();

					//if iExpandOnly is set true, the links between the expanded visits are written out
					if (iExpandOnly) {
						int lVisit1Exps = ObservationsExpander.getNumberOfExpansions(lVisit1);
						int lVisit2Exps = ObservationsExpander.getNumberOfExpansions(lVisit2);

						//sanity check
						if (lVisit1Exps > 0 && lVisit2Exps > 0) {
							//link the expansions of the first original visit to each other
							for (int j = 0; j < (lVisit1Exps - 1); j++) {
								writeSequentialLinkDefinitionForm(iWriter, lPropID, ObservationsExpander.getVisitNumber(lVisit1, j), ObservationsExpander.getVisitNumber(lVisit1, j + 1), 0, Double.POSITIVE_INFINITY, lLinkType);
							}
							//this will write out the link from the last observation in the first original visit, to the first observation in the second
							writeSequentialLinkDefinitionForm(iWriter, lPropID, ObservationsExpander.getVisitNumber(lVisit1, lVisit1Exps - 1), ObservationsExpander.getVisitNumber(lVisit2, 0), lMinSep, lMaxSep, lLinkType);
							//link the expansions of the second original visit to each other
							for (int j = 1; j < lVisit2Exps; j++) {
								writeSequentialLinkDefinitionForm(iWriter, lPropID, ObservationsExpander.getVisitNumber(lVisit2, j - 1), ObservationsExpander.getVisitNumber(lVisit2, j), 0, Double.POSITIVE_INFINITY, lLinkType);
							}
						}
					} else {
						//if iExpandOnly is set false, this commands the simple output of a sequential link
						writeSequentialLinkDefinitionForm(iWriter, lPropID, lVisit1.getSpikeId(), lVisit2.getSpikeId(), lMinSep, lMaxSep, lLinkType);
					}
				}
			}
		}
	}

	/**
	 * Writes one sequential-link form. Separations are printed as Java doubles, so 0 appears as
	 * 0.0. An infinite maximum, as used between expansions, is written as the keyword
	 * :plus-infinity instead of a number.
	 */
	protected static void writeSequentialLinkDefinitionForm(PrintWriter iWriter, int iPropID, String iVisit1ID, String iVisit2ID, double iMinSep, double iMaxSep, String iLinkType)
	{
		iWriter.println("(define-sequential-link");
		iWriter.println("   :proposal-id " + iPropID);
		iWriter.println("   :visit1-id \"" + iVisit1ID + "\"");
		iWriter.println("   :visit2-id \"" + iVisit2ID + "\"");
		iWriter.println("   :minimum-separation " + iMinSep);
		iWriter.print("   :maximum-separation ");
		if (Double.isInfinite(iMaxSep)) {
			iWriter.println(":plus-infinity");
		} else {
			iWriter.println(iMaxSep);
		}
		iWriter.println("   :link-type " + iLinkType);
		iWriter.println(")");
	}

	/**
	 * Writes a sequential-within form for each qualifying link, closing the visit list before the
	 * :time-interval key, in seconds.
	 */
	protected static void writeSequentialWithinDefinitions(CasmProposal iProposal, PrintWriter iWriter)
	{
		SpikeSequentialWithinLink[] lWithins = iProposal.getSequentialWithins();
		if (lWithins != null) {
			for (int i = 0; i < lWithins.length; i++) {
				CasmVisit[] lProposalVisits = iProposal.getVisits();
				SpikeVisit[] lLinkedVisits = lWithins[i].getVisits();
				if (casmVisitsHasAllSpikeVisits(lProposalVisits, lLinkedVisits)) {
					iWriter.println("(define-sequential-within");
					iWriter.println("   :proposal-id " + iProposal.getId());

					writeVisitIDs(iWriter, lWithins[i].getVisits());
					iWriter.println(")");
					iWriter.println("   :time-interval " + lWithins[i].getTimeIntervalSeconds());
					if (!Boolean.getBoolean("apt.casm.breakseqlink")) {
						iWriter.println(")");
					}
				}
			}
		}
	}

	/**
	 * Dispatches on the runtime class in a fixed order, so an object passing several checks takes
	 * the first matching branch. Any other class throws CasmEngineException, which ends
	 * makeVdfsForProposal and the whole run.
	 */
	protected static void writeTargetDefinition(CasmTarget iTarget, CasmVisit iVisit, PrintWriter iWriter) throws CasmEngineException
	{
		if (iTarget instanceof CasmFixedTarget) {
			writeFixedTargetDefinition((CasmFixedTarget)iTarget, iVisit, iWriter);
		} else if (iTarget instanceof CasmMovingTarget) {
			writeMovingTargetDefinition((CasmMovingTarget)iTarget, iVisit, iWriter);
		} else if (iTarget instanceof CasmGenericTarget) {
			writeGenericTargetDefinition((CasmGenericTarget)iTarget, iVisit, iWriter);
		} else if (iTarget instanceof CasmInternalTarget) {
			writeInternalTargetDefinition((CasmInternalTarget)iTarget, iVisit, iWriter);
		} else if (iTarget instanceof CasmExternalTarget) {
			writeExternalTargetDefinition((CasmExternalTarget)iTarget, iVisit, iWriter);
		} else {
			throw new CasmEngineException(iTarget.getClass().getName() + " targets are not supported.");
		}
	}

	/**
	 * Writes the define-visit form: quoted target ids in the visit's target order, t or nil flags
	 * from getTNil, and the :trans-efficiency-level value and status token unquoted.
	 */
	protected static void writeVisitDefinition(CasmVisit iVisit, PrintWriter iWriter)
	{
		// (define-visit

		// 	   :proposal-id 1

		// 	   :visit-id "01"

		// 	   :target-ids '("Field stars" "Rebel caravan and dignitaries")

		// 	   :dark t

		// 	   :low-sky t

		// 	   :trans-efficiency-level 2

		// 	   :cvz nil

		// 	   :parallel nil

		// 	   :visit-status C
		// )
		iWriter.println("(define-visit");
		iWriter.println("   :proposal-id " + iVisit.getProposal().getSpikeId());
		iWriter.println("   :visit-id \"" + iVisit.getId() + "\"");
		iWriter.print("   :target-ids '(");
		for (int i = 0; i < iVisit.getTargets().length; i++) {
			if (i > 0) {
				iWriter.print(" ");
			}
			iWriter.print("\"" + iVisit.getTargets()[i].getId() + "\"");
		}
		iWriter.println(")");
		iWriter.println("   :dark " + getTNil(iVisit.isDark()));
		iWriter.println("   :low-sky " + getTNil(iVisit.isLowSky()));
		iWriter.println("   :trans-efficiency-level " + iVisit.getTransEfficiencyLevel());
		iWriter.println("   :cvz " + getTNil(iVisit.isCvz()));
		iWriter.println("   :parallel " + getTNil(iVisit.isParallel()));
		iWriter.println("   :visit-status " + iVisit.getStatus());
		iWriter.println(")");
	}

	/*
	* Create the CASM input files in the casm-vdfs subdirectory.
	*/
	public void createLinksAfFiles() throws CasmEngineException
	{
		// The three working paths are nested under visit-planner, and makeSubDirectory creates
		// them with mkdirs. casm-diagnostics and trans are only created here; no files are written
		// to them.
		String lData_Dir = fToolSubdirectory + FS + "casm-vdfs";
		String lCasm_Diags_Dir = fToolSubdirectory + FS + "casm-diagnostics";
		String lTrans_Dir = fToolSubdirectory + FS + "trans";

		for (CasmProposal lProp : fProposals) {
			makeSubDirectory(lProp.getDirectory(), lData_Dir);
			makeSubDirectory(lProp.getDirectory(), lCasm_Diags_Dir);
			makeSubDirectory(lProp.getDirectory(), lTrans_Dir);
		}

		// Deletion and writing use lData_Dir as the subdirectory under each proposal directory, so
		// the files go to visit-planner/casm-vdfs and never to visit-planner itself; nothing is
		// expanded, and no tic or moss files are made.
		deleteInputOutputFiles(lData_Dir, false);
		makeProposalDefinitionFiles(lData_Dir, false, true);
		makeVisitDefinitionFiles(lData_Dir, false, true);
		makeLinkDefinitionFiles(lData_Dir, false, true);
	}
}
