package edu.belsavel.apt.model.toolinterfaces.submissionclient;

import edu.belsavel.apt.APTIDClient;
import edu.belsavel.apt.APTSubmissionClient;
import edu.belsavel.apt.model.toolinterfaces.pdftool.PdfFormat;
import edu.belsavel.tina.model.ProposalPhase;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;

/*
 * This interface is used to provide the information
 * required by the APTSubmissionClient to allow the type of proposal
 * being submitted to be abstracted from the submission process.
 */
public interface SubmittableProposal extends PdfFormat {
	
	public static final String PHASE_MODE_CHANGE = "PHASE_CHANGED";
	public static final String PROPOSAL_ID = "Proposal ID";
	
	/**
	 * Every longer suffix below also ends in ".pdf", so code matching by suffix must test the
	 * longer ones first. For example, "x.cover-pages.pdf" also ends with ".pdf".
	 */
	public static final String GENERATED_PDF_EXTENSION = ".pdf";    // The PDF file portion of the submission
	public static final String COVER_PDF_EXTENSION = ".cover-pages.pdf"; // The PDF file representing the Phase II cover page
	public static final String TAC_COVER_PDF_EXTENSION = ".tac-cover-pages.pdf"; // The PDF file representing the TAC cover page
	public static final String ATTACHMENT_PDF_EXTENSION = ".attachment.pdf"; // The PDF file of an attachment

	// Interface that implementing class must support
	public abstract boolean allowRestrictedUsed();
	public abstract String getProposalID();
	public abstract void setPhase1ID(String iPhase1Id);
	
	/**
	 * Serves as a button label and as the dialog's initial selection.
	 */
	public static final String CANCELOPTION = "Cancel";
	public static final String RESET_TO_DRAFT = "Reset to Draft";
	
	/**
	 * Puts up a dialog to confirm that the user wishes to reset to draft.
	 * @return <code>true</code> if the user confirmed the reset, <code>false</code> if the
	 * user backed out of the operation.
	 */
	public default boolean isResetToDraftOk() {
		// The label is read once, so the button and the title use the same text, e.g. "Confirm
		// Reset to Draft".
		final String lResetOption = getResetToDraftLabel();
		// The reset option must stay first, because the check below treats index 0 as
		// confirmation. Reordering this array reverses the result.
		final String[] lOptions = new String[] {lResetOption, CANCELOPTION};
		String lTitle = "Confirm " + lResetOption;

		// Only index 0 confirms. Cancel (index 1) and any other return value give false.
		return 0 == TinaOptionPane.showOptionDialog(
				null, 
				getResetToDraftText(), 
				lTitle,
				JOptionPane.DEFAULT_OPTION, 
				JOptionPane.WARNING_MESSAGE, 
				null, 
				lOptions,
				CANCELOPTION);
	}
	
	/**
	 * Whether to show "Reset to Draft" buttons in the "Submission" menu and Tool Menu.
	 */
	public default boolean showSubmissionResetToDraft() {
		
		// Defaults to showing the reset actions; implementations override this to hide them.
		return true;
		
	}
	
	/**
	 * The text on buttons and menu items that reset the instance to draft.
	 * @return
	 */
	public default String getResetToDraftLabel() {
		
		// The dialog title, button, body text and tooltip all call this, so overriding it renames
		// the action everywhere.
		return RESET_TO_DRAFT;
		
	}
	
	/**
	 * The text presented to the user when they initiate or are asked about a reset to draft
	 * operation.  This should describe the consequences of resetting to draft, and what the
	 * user needs to do before resetting (if to be confirmed in a dialog, this text goes in
	 * the body of the dialog).
	 * @return
	 */
	public default String getResetToDraftText() {
		
		// Line breaks are plain newlines, so the tooltip has to wrap this text in a pre block to
		// keep them.
		return 
			"If you use " + 
			getResetToDraftLabel() +
			" you will be able to submit this file\n" +
			"as a new and different proposal (as opposed to resubmitting and\n" +
			"replacing your previous submission). Please ensure that you already have a\n" +
			"separate copy of the previous submission (in case you need to resubmit that one)."+
			"\n\n" +
			"This action cannot be undone.";

	}
	
	/**
	 * The tooltip to apply to reset to draft menu items and buttons for this tool.
	 */
	public default String getResetToDraftToolTip() {
		
		// Without the pre block, HTML rendering would join the newline-separated lines into one.
		return "<html><pre>" + getResetToDraftText() + "</pre></html>";
		
	}
	
	/**
	 * Switch the instance from SUBMISSION mode to DRAFT mode.  Interface clients should
	 * have called isResetToDraftOk() first and confirmed.
	 */
	public abstract void resetToDraft();

	/**
	 * Do any tasks that must be done before a submission is made.
	 */
	public default void prepareForSubmission() {
		
	};

	/**
	 * Return a list of files that implement this SubmittableProposal.  The
	 * PDF can not be generated in this call and should be generated as a pdf
	 * source file.
	 * 
	 * @param iSubmitFileName
	 * @param iPhaseId
	 * @return
	 */
	public abstract List<SubmittableFile> getFilesToSubmit(String iSubmitFileName, int iPhaseId);
	
	/**
	 * Return an instance of the proposal phase that represents the Xml content
	 * of the proposal being submitted.
	 * 
	 * @return
	 */
	public abstract ProposalPhase getSubmissionPhase();
	
	/**
	 * Return a string representing the cycle the proposal is designed for.
	 * 
	 * @return
	 */
	public abstract String getProposalCycle();
	
	/**
	 * Return a string representing the type of proposal being submitted.
	 * This string value is used to have the client classes get properties
	 * based on the type of proposal the submitter is working with.
	 * 
	 * @return
	 */
	public abstract String getProposalType();
	
	/**
	 * Return a String representing the pi's unique identifier such as a username/login id.
	 * 
	 * @return
	 */
	public abstract String getPiUniqueID();
	
	/**
	 * Returns the mission type, "HST", "JWST" .etc. to allow the back end systems to ensure
	 * the submittable proposal is processed appropriately.
	 * 
	 * @return
	 */
	public abstract String getMissionType();
	
	/**
	 * Returns a client able to make the submission of the
	 * proposals type to back end systems.
	 * 
	 * @param iForceToDefault
	 * @return
	 */
	public abstract APTSubmissionClient getSubmissionClient(boolean iForceToDefault);
	
	
	/**
	 * Returns an IdClient able to determine if an id returned is compatible with the 
	 * mission and cycle of the implementing SubmittableProposal.
	 * 
	 * @param iForceToDefault
	 * @return
	 */
	public abstract APTIDClient getIDClient(boolean iForceToDefault);
	
	/**
	 * Return the string describing errors that prevent the submission of
	 * the proposal.
	 * 
	 * @return
	 */
	public abstract String getErrorsPreventingSubmission();

	
	
	
	/**
	 * Return the string describing errors that prevent the submission of
	 * the specific proposal object reachable from the Tool.  This is to allow the generic submission code 
	 * in the super tool to prevent submissions as well as custom code in the client.
	 * Default returns null.
	 * 
	 * @return
	 */
	public default String getStatesPreventingSubmission() {
		
		return null;
		
	}
	
	/**
	 * Get an text string indicating which of the allowed PDF export types should be used for submission of this Phase II.
	 * @return <code>PdfFormat.EXPORT_PDF_MIGRATIONQA</code>
	 * <code>PdfFormat.EXPORT_PDF_SUBMISSION</code>,
	 * <code>PdfFormat.EXPORT_PDF_COVERPAGE</code>,
	 * and <code>PdfFormat.EXPORT_PDF_ATTACHMENT</code>
	 */
	public String getPdfExportTypeForSubmission();
	
	/**
	 * Which diagnostics should be allowed to be present in a proposal that is allowed to be submitted.
	 * @return Collection<String> A list of diagnostic text messages that are allowed to be present on a submittable proposal.
	 * Each string takes the form <diagnostic prefix><space character><first part of diagnostic text> Generally, a normal diagnostic would look like:
	 * "Information User Supplied Name in Proposal Details is missing from proposal."  The string forming the entry in this Collection would then be:
	 * "Information User Supplied Name" as per an exact match with the start of the diagnostic with the blank space between.
	 */
	public Collection<String> allowedDiagnosticsForSubmission();
}
