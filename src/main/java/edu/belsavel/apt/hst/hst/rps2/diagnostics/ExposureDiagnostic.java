/*
 * Diagnostic for one exposure, built on VisitDiagnostic. Its form must therefore satisfy the visit
 * constructor as well, and it carries both a visit id and an exposure id.
 */
package edu.belsavel.apt.hst.hst.rps2.diagnostics;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Form;
import edu.belsavel.apt.hst.hst.rps2.lispforms.Rps2LispFormException;

/**
 * An exposure diagnostic.
 */
public class ExposureDiagnostic extends VisitDiagnostic {

    public static final String EXPOSURE_FORM_PARAMETER_NAME = "exposure";

    private String fExposureId = null;

    public ExposureDiagnostic(Form iSourceForm) throws DiagnosticException {
        super(iSourceForm);
        // VisitDiagnostic's constructor has already dispatched to this override, so the category
        // test has run once; this repeats it before the exposure id is read.
        checkFormParmaters();
        try {
            fExposureId = getStringParameter(EXPOSURE_FORM_PARAMETER_NAME);
        } catch (Rps2LispFormException lException) {
            throw new DiagnosticException("Couldn't parse exposure diagnostic form: " + lException.getMessage());
        }
    }

    /**
     * Overrides VisitDiagnostic's method of the same name, so the visit-category test there is
     * replaced by the exposure-category test.
     */
    protected final void checkFormParmaters() throws DiagnosticException {
        super.checkFormParameters();
        if (getCategory() != Category.EXPOSURE_CATEGORY) {
            throw new DiagnosticException("Diagnostic category must be \"" + Category.EXPOSURE_CATEGORY.toString() + "\".");
        }
    }

    public String getExposureId() {
        return fExposureId;
    }

    public String toString() {
        return super.toString() + System.getProperty("line.separator") + "\t :" + EXPOSURE_FORM_PARAMETER_NAME + " " + getExposureId();
    }
}
