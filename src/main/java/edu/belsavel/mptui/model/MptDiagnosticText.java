/*
 * Each constant holds a diagnostic's short text, a longer explanation and the collection
 * formatters that go with it; a constant given only one string uses it for both text and
 * explanation. getText and getExplanation pass the stored string to String.format with the
 * caller's arguments, so placeholders such as %s or %.4f are filled in order.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.utilities.CollectionFormatter;
import edu.belsavel.utilities.diagnostics.DiagnosticConstraintTextSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * MptDiagnosticText is used to set the diagnostic text for Diagnostics.
 */
public enum MptDiagnosticText implements DiagnosticConstraintTextSource {
    /**
     * Constants given two strings use the first as the text and the second as the explanation.
     */
    MUST_HAVE_ONE_FILTER("A candidate set must have at least one filter.", "A candidate set which has no filters would be identical to " +
            "the set above it."),

    /**
     * The %s is filled from the first element of the preformat array, so calling getText with an
     * empty array throws MissingFormatArgumentException; the explanation has no placeholders.
     */
    UNPARSABLE_SHUTTER_INFORMATION("Couldn't convert %s to shutter.",
            "Shutter information is given as a semicolon separated list of open shutters (all others are considered closed): q,r,c;q,r,c. " +
                    "Where q - quadrant number 1 to 4; r - row 1 to 365; c - column 1 to 171."),

    UNPARSABLE_SHUTTER_META_DATA("Couldn't convert %s to shutter meta data.",
            "Shutter information is given as a semicolon separated list of shutters: q,r,c,r,t,...,t;q,r,c,t,...,t. " +
                    "Where q - quadrant number 1 to 4; r - row 1 to 365; c - column 1 to 171;r - reason [t|b|i];t - target index " +
                    "(from candidate set)."),

    //
    // BACKGROUND TEST STRINGS
    //
    MUST_HAVE_MAX_OR_MIN_MAG("Either brightest magnitude, or faintest magnitude, or both must be specified. Brightest mag must be " +
            "numerically smaller than faintest mag. "),

    MUST_HAVE_MAX_OR_MIN_SIZE("Either a minimum size, a maximum size, or both must be specified. If both, then maximum size must be " +
            "greater than minimum."),

    MUST_HAVE_MAX_OR_MIN_VALUE("Either a minimum value, a maximum value, or both must be specified. If both, then maximum value must be " +
            "greater than minimum."),

    APA_DOES_NOT_HAVE_SUITABILITY("The selected Aperture Position Angle is not feasible."),

    /**
     * The text needs two numeric arguments, the created angle and then the assigned angle, each
     * formatted to four decimals.
     */
    INVALID_MSA_PLAN_ORIENTATION("This observation was created with an Aperture PA of %.4f but it has been assigned an Aperture PA of %.4f",
            "The planned Aperture PA for this observation does not match the Aperture PA that has been assigned to it by the scheduling " +
                    "system. To remove this error it must be updated to use the assigned Aperture PA."),

    // Multi-exposure modes
    USE_WEIGHTS_MONTE_CARLO("Caution: Combined Shuffling + Weighting only works when weights are binned."),
    CONFIG_NOT_MULTIPLE("Caution: Requested number of configurations not a multiple of number of dithers."),

    // Filler
    CATALOGS_NOT_SAME("Filler candidate set should be from the same root catalog as primary candidate set."),
    PRIMARY_SLIT_CATALOGS_DIFFER("Slit source candidate set should be from the same root catalog as primary candidate set."),

    // Source-Slit Associations
    MUST_HAVE_ONE_SOURCE_SLIT("At least one source-slit combo must be specified for MOS + Fixed Slit mode"),

    PCG_DVA_COMPUTATION_FAILED("DVA computation process failed for internal error. Please try again in a few minutes. If the problem " +
            "persists, please contact the help desk.");



    /**
     * Wrapped as unmodifiable, so callers of getFormatters cannot change the list that each
     * constant shares.
     */
    private final List<CollectionFormatter> fCollectionFormatters;
    private final String fExplanation;
    private final String fText;


    /**
     * Constants given a single string use it for the explanation as well, with the default
     * formatter.
     */
    MptDiagnosticText(String iTextAndExplanation) {
        this(iTextAndExplanation, iTextAndExplanation, CollectionFormatter.DEFAULT);
    }


    MptDiagnosticText(String iText, String iExplanation) {
        this(iText, iExplanation, CollectionFormatter.DEFAULT);
    }


    /**
     * Formatters passed explicitly replace the default, and passing none gives an empty list.
     */
    MptDiagnosticText(String iTextAndExplanation, CollectionFormatter... iFormatters) {
        this(iTextAndExplanation, iTextAndExplanation, iFormatters);
    }


    MptDiagnosticText(String iText, String iExplanation, CollectionFormatter... iFormatters) {
        fCollectionFormatters = Collections.unmodifiableList(Arrays.asList(iFormatters));
        fExplanation = iExplanation;
        fText = iText;
    }


    public List<CollectionFormatter> getFormatters() {
        return fCollectionFormatters;
    }


    /**
     * String.format ignores surplus arguments, so a string without placeholders comes back
     * unchanged; any literal percent sign in a message must be written as %%.
     */
    public String getExplanation(Object[] preformat) {
        return String.format(fExplanation, preformat);
    }


    public String getText(Object[] preformat) {
        return String.format(fText, preformat);
    }
}
