/*
 * Fixed set of catalog object kinds, each known by its short name, which toString also returns.
 */
package gov.nasa.gsfc.sea.science;

/**
 * Kind of a catalog object (star, galaxy...), told by its short name, e.g. "Star".
 */
public final class AstroObjectType {

    public static final AstroObjectType STAR = new AstroObjectType("Star");
    public static final AstroObjectType GALAXY = new AstroObjectType("Galaxy");
    public static final AstroObjectType BLEND = new AstroObjectType("Blend");
    public static final AstroObjectType NON_STAR = new AstroObjectType("NonStar");
    public static final AstroObjectType UNCLASSIFIED = new AstroObjectType("Unclassified");
    public static final AstroObjectType DEFECT = new AstroObjectType("Defect");
    public static final AstroObjectType UNKNOWN = new AstroObjectType("Unknown");

    private final String fShortName;

    /**
     * The constructor is private, so the seven constants are the only instances and kinds can be
     * compared by identity.
     */
    private AstroObjectType(String iShortName) {
        fShortName = iShortName;
    }

    public String getShortName() {
        return fShortName;
    }

    @Override
    public String toString() {
        return fShortName;
    }
}
