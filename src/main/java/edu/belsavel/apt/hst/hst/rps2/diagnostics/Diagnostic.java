/*
 * Base type for one "rps-diagnostic" form. Construction checks the form name and the five required
 * parameters, then reads severity, category, type, text and explanation, turning the category and
 * severity tags into their shared constants. makeDiagnostic is the entry point used by readers: it
 * looks at the "object" parameter and builds the matching subclass, which reruns the checks and
 * adds its own category test and extra field. Parsing failures from the form layer are rewrapped
 * as DiagnosticException.
 */
package edu.belsavel.apt.hst.hst.rps2.diagnostics;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Form;
import edu.belsavel.apt.hst.hst.rps2.lispforms.Rps2LispFormException;

/**
 * A proposal diagnostic.
 */
public abstract class Diagnostic extends Form {

    public static final String CATEGORY_FORM_PARAMETER_NAME = "object";
    public static final String EXPLANATION_FORM_PARAMETER_NAME = "explanation";
    public static final String FORM_NAME = "rps-diagnostic";
    public static final String SEVERITY_FORM_PARAMETER_NAME = "severity";
    public static final String TEXT_FORM_PARAMETER_NAME = "text";
    public static final String TYPE_FORM_PARAMETER_NAME = "type";

    private Category fCategory = null;
    private String fExplanation = null;
    private Severity fSeverity = null;
    private String fText = null;
    private String fType = null;

    /**
     * This calls the private check rather than the overridable checkFormParameters, so no subclass
     * override runs before the subclass constructor body. The check comes first so that a form
     * with the wrong name or a missing parameter is rejected before any value is read.
     */
    protected Diagnostic(Form iSourceForm) throws DiagnosticException {
        super(iSourceForm);
        internalCheckFormParameters();
        try {
            String lCategoryTag = getStringParameter(CATEGORY_FORM_PARAMETER_NAME);
            fCategory = Category.getCategory(lCategoryTag);
            fExplanation = getStringParameter(EXPLANATION_FORM_PARAMETER_NAME);
            String lSeverityTag = getStringParameter(SEVERITY_FORM_PARAMETER_NAME);
            fSeverity = Severity.getSeverity(lSeverityTag);
            fText = getStringParameter(TEXT_FORM_PARAMETER_NAME);
            fType = getStringParameter(TYPE_FORM_PARAMETER_NAME);
        } catch (Rps2LispFormException lException) {
            throw new DiagnosticException("Couldn't parse diagnostic form: " + lException.getMessage());
        }
    }

    /**
     * Hook for subclasses, which call it through super before adding their own category test.
     */
    protected void checkFormParameters() throws DiagnosticException {
        internalCheckFormParameters();
    }

    public Category getCategory() {
        return fCategory;
    }

    public String getExplanation() {
        return fExplanation;
    }

    public Severity getSeverity() {
        return fSeverity;
    }
    
    /**
     * Translates this diagnostic's severity to the utilities-package constant by identity
     * comparison with the three shared Severity instances. For example, Severity.WARNING gives the
     * utilities WARNING, and any other value leaves NONE.
     */
    public edu.belsavel.utilities.diagnostics.Severity getSeverityNumber() {
    	edu.belsavel.utilities.diagnostics.Severity lSeverityNumber = edu.belsavel.utilities.diagnostics.Diagnostic.NONE;
    	if (fSeverity == Severity.ERROR) {
    		lSeverityNumber = edu.belsavel.utilities.diagnostics.Diagnostic.ERROR;
    	} else if (fSeverity == Severity.INFORMATION) {
    		lSeverityNumber = edu.belsavel.utilities.diagnostics.Diagnostic.INFORMATION;
    	} else if (fSeverity == Severity.WARNING) {
    		lSeverityNumber = edu.belsavel.utilities.diagnostics.Diagnostic.WARNING;
    	}
    	
    	return lSeverityNumber;
    }

    public String getText() {
        return fText;
    }

    public String getType() {
        return fType;
    }

    private void internalCheckFormParameters() throws DiagnosticException {
        try {
            checkFormName(FORM_NAME);
            checkFormParameter(SEVERITY_FORM_PARAMETER_NAME);
            checkFormParameter(CATEGORY_FORM_PARAMETER_NAME);
            checkFormParameter(TYPE_FORM_PARAMETER_NAME);
            checkFormParameter(TEXT_FORM_PARAMETER_NAME);
            checkFormParameter(EXPLANATION_FORM_PARAMETER_NAME);
        } catch (Rps2LispFormException lException) {
            throw new DiagnosticException(lException.getMessage());
        }
    }

    /**
     * The category is read straight from the raw parameter, cast to String and resolved with
     * Category.getCategory, which throws for unknown tags. Because it returns shared instances, ==
     * picks the subclass. A form with :object "exposure" becomes an ExposureDiagnostic, which is
     * also a VisitDiagnostic.
     */
    public static final Diagnostic makeDiagnostic(Form iDiagnosticForm) throws DiagnosticException {
        Diagnostic lNewDiagnostic = null;
        if (!iDiagnosticForm.contains(CATEGORY_FORM_PARAMETER_NAME)) {
            throw new DiagnosticException("Diagnostic form does not contain object: " + iDiagnosticForm + ".");
        }
        String lCategoryTag = (String) iDiagnosticForm.getParameterValue(CATEGORY_FORM_PARAMETER_NAME);
        Category lCategory = Category.getCategory(lCategoryTag);
        if (lCategory == Category.PROPOSAL_CATEGORY) {
            lNewDiagnostic = new ProposalDiagnostic(iDiagnosticForm);
        } else if (lCategory == Category.VISIT_CATEGORY) {
            lNewDiagnostic = new VisitDiagnostic(iDiagnosticForm);
        } else if (lCategory == Category.EXPOSURE_CATEGORY) {
            lNewDiagnostic = new ExposureDiagnostic(iDiagnosticForm);
        } else if (lCategory == Category.TARGET_CATEGORY) {
            lNewDiagnostic = new TargetDiagnostic(iDiagnosticForm);
        } else {
            throw new DiagnosticException("Category \"" + lCategory + "\" not recognized!");
        }
        return lNewDiagnostic;
    }

    /**
     * Renders the form name followed by one tab-indented ":name value" line per field, using the
     * platform line separator. Subclasses append their own line after this.
     */
    public String toString() {
        return FORM_NAME + System.getProperty("line.separator") + "\t :" + SEVERITY_FORM_PARAMETER_NAME + " " + getSeverity() + System.getProperty("line.separator") + "\t :" + CATEGORY_FORM_PARAMETER_NAME + " " + getCategory() + System.getProperty("line.separator") + "\t :" + TYPE_FORM_PARAMETER_NAME
                + " " + getType() + System.getProperty("line.separator") + "\t :" + TEXT_FORM_PARAMETER_NAME + " " + getText() + System.getProperty("line.separator") + "\t :" + EXPLANATION_FORM_PARAMETER_NAME + " " + getExplanation();
    }
}
