/*
 * Stands in for JSky's jsky.science.Coordinates (outside code that no registry serves): only the
 * unit constants the catalog clients pass to ProperMotion.
 */
package jsky.science;

/** Unit names for angular values. */
public final class Coordinates {

    public static final String ARCSEC = "arcsec";
    public static final String DEGREE = "degree";

    private Coordinates() {
    }
}
