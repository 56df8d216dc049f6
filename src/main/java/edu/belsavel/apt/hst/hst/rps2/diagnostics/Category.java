/*
 * Maps a textual category tag to one of four shared Category instances (proposal, visit, exposure,
 * target), so callers can compare categories with ==. The constructor is private, so these
 * constants are the only instances. getCategory matches tags without regard to case and rejects
 * anything else with a DiagnosticException. toString gives back the lower-case tag.
 */
package edu.belsavel.apt.hst.hst.rps2.diagnostics;

/**
 * A proposal diagnostic category.
 */
public class Category {

    public static final String PROPOSAL_TAG = "proposal";
    public static final Category PROPOSAL_CATEGORY = new Category(PROPOSAL_TAG);
    public static final String VISIT_TAG = "visit";
    public static final Category VISIT_CATEGORY = new Category(VISIT_TAG);
    public static final String EXPOSURE_TAG = "exposure";
    public static final Category EXPOSURE_CATEGORY = new Category(EXPOSURE_TAG);
    public static final String TARGET_TAG = "target";
    public static final Category TARGET_CATEGORY = new Category(TARGET_TAG);

    private String fName = null;

    private Category(String iName) {
        fName = iName;
    }

    /**
     * A null or unknown tag fails every equalsIgnoreCase test and is reported. For example,
     * "Visit" yields VISIT_CATEGORY, but null raises "null category tag not recognized."
     */
    public static final Category getCategory(String iCategoryTag) throws DiagnosticException {
        Category lExportCategory = null;
        if (PROPOSAL_TAG.equalsIgnoreCase(iCategoryTag)) {
            lExportCategory = PROPOSAL_CATEGORY;
        } else if (VISIT_TAG.equalsIgnoreCase(iCategoryTag)) {
            lExportCategory = VISIT_CATEGORY;
        } else if (EXPOSURE_TAG.equalsIgnoreCase(iCategoryTag)) {
            lExportCategory = EXPOSURE_CATEGORY;
        } else if (TARGET_TAG.equalsIgnoreCase(iCategoryTag)) {
            lExportCategory = TARGET_CATEGORY;
        } else {
            throw new DiagnosticException(iCategoryTag + " category tag not recognized.");
        }
        return lExportCategory;
    }

    public String toString() {
        return fName;
    }
}
