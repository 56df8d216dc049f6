package edu.belsavel.utilities.diagnostics;

/**
 * Supplies the text and explanation of a diagnostic, formatted with the given arguments.
 */
public interface DiagnosticConstraintTextSource {

    String getText(Object[] iArgs);

    String getExplanation(Object[] iArgs);
}
