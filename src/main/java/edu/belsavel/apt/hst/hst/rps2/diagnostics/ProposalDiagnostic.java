/*
 * Diagnostic whose category must be "proposal"; it adds no fields, only that category test on top
 * of the base checks.
 */
package edu.belsavel.apt.hst.hst.rps2.diagnostics;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Form;

/**
 * A proposal diagnostic.
 */
public class ProposalDiagnostic extends Diagnostic {

    public ProposalDiagnostic(Form iSourceForm) throws DiagnosticException {
        super(iSourceForm);
        internalCheckFormParameters();
    }

    protected void checkFormParameters() throws DiagnosticException {
        internalCheckFormParameters();
    }

    /**
     * Runs the base name and parameter checks first, then requires the shared PROPOSAL_CATEGORY
     * instance.
     */
    private void internalCheckFormParameters() throws DiagnosticException {
        super.checkFormParameters();
        if (getCategory() != Category.PROPOSAL_CATEGORY) {
            throw new DiagnosticException("Diagnostic category must be \"" + Category.PROPOSAL_CATEGORY.toString() + "\".");
        }
    }
}
