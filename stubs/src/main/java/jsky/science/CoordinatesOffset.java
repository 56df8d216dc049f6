/*
 * Stands in for JSky's jsky.science.CoordinatesOffset (outside code that no registry serves):
 * an offset in right ascension and declination, in the units of the object holding it.
 */
package jsky.science;

/** An RA/Dec offset pair. */
public class CoordinatesOffset {

    private final double fRa;
    private final double fDec;

    public CoordinatesOffset(double iRa, double iDec) {
        fRa = iRa;
        fDec = iDec;
    }

    public double getRa() {
        return fRa;
    }

    public double getDec() {
        return fDec;
    }
}
