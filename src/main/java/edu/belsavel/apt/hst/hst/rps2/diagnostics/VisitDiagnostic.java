/*
 * Diagnostic for one visit: after the base checks it requires category "visit" and reads the visit
 * id. ExposureDiagnostic extends this class.
 */
package edu.belsavel.apt.hst.hst.rps2.diagnostics;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Form;
import edu.belsavel.apt.hst.hst.rps2.lispforms.Rps2LispFormException;

/**
 * A proposal visit diagnostic.
 */
public class VisitDiagnostic extends Diagnostic {

    public static final String VISIT_FORM_PARAMETER_NAME = "visit".intern();

    private String fVisitId = null;

    public VisitDiagnostic(Form iSourceForm) throws DiagnosticException {
        super(iSourceForm);
        // This call is dynamically dispatched, so for an ExposureDiagnostic it runs that
        // subclass's exposure-category test instead, letting exposure forms pass before the visit
        // id is read.
        checkFormParmaters();
        try {
            fVisitId = getStringParameter(VISIT_FORM_PARAMETER_NAME);
        } catch (Rps2LispFormException lException) {
            throw new DiagnosticException("Couldn't parse visit diagnostic form: " + lException.getMessage());
        }
    }

    /**
     * Left non-final so that ExposureDiagnostic can replace the category test.
     */
    protected void checkFormParmaters() throws DiagnosticException {
        super.checkFormParameters();
        if (getCategory() != Category.VISIT_CATEGORY) {
            throw new DiagnosticException("Diagnostic category must be \"" + Category.VISIT_CATEGORY.toString() + "\".");
        }
    }

    public String getVisitId() {
        return fVisitId;
    }

    public String toString() {
        return super.toString() + System.getProperty("line.separator") + "\t :" + VISIT_FORM_PARAMETER_NAME + " " + getVisitId();
    }
}
