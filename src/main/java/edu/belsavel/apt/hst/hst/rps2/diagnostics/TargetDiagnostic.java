/*
 * Diagnostic for one target: the form must have category "target" and an integer target parameter,
 * which is read after the base fields.
 */
package edu.belsavel.apt.hst.hst.rps2.diagnostics;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Form;
import edu.belsavel.apt.hst.hst.rps2.lispforms.Rps2LispFormException;

/**
 * Diagnostic for a target.
 */
public class TargetDiagnostic extends Diagnostic {

    public static final String TARGET_FORM_PARAMETER_NAME = "target";

    private int fTargetId = 0;

    public TargetDiagnostic(Form iSourceForm) throws DiagnosticException {
        super(iSourceForm);
        // checkFormParmaters is separate from the inherited checkFormParameters; it calls that
        // method through super and then adds the category test.
        checkFormParmaters();
        try {
            // The id is read with getIntParameter. A form-layer failure is rewrapped with a
            // target-specific prefix, so the caller sees which subclass failed.
            fTargetId = getIntParameter(TARGET_FORM_PARAMETER_NAME);
        } catch (Rps2LispFormException lException) {
            throw new DiagnosticException("Couldn't parse target diagnostic form: " + lException.getMessage());
        }
    }

    protected final void checkFormParmaters() throws DiagnosticException {
        super.checkFormParameters();
        if (getCategory() != Category.TARGET_CATEGORY) {
            throw new DiagnosticException("Diagnostic category must be \"" + Category.TARGET_CATEGORY.toString() + "\".");
        }
    }

    public int getTargetId() {
        return fTargetId;
    }

    public String toString() {
        return super.toString() + System.getProperty("line.separator") + "\t :" + TARGET_FORM_PARAMETER_NAME + " " + getTargetId();
    }
}
