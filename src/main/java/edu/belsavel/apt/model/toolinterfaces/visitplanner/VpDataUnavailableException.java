/*
 * Gives the visit planner its own subtype of StDataUnavailableException, built from a summary
 * message with several diagnostics or from a single diagnostic, each passed straight to the
 * superclass.
 */
package edu.belsavel.apt.model.toolinterfaces.visitplanner;

import edu.belsavel.schedulability.model.StDataUnavailableException;
import edu.belsavel.utilities.diagnostics.Diagnostic;

public class VpDataUnavailableException extends StDataUnavailableException {

	public VpDataUnavailableException(String iSummaryMessage, Diagnostic[] iDiagnostics) {
		super(iSummaryMessage, iDiagnostics);
	}

	public VpDataUnavailableException(Diagnostic iDiagnostic) {
		super(iDiagnostic);
	}

}
