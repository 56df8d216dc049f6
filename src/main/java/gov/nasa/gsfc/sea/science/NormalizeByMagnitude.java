package gov.nasa.gsfc.sea.science;

/**
 * Normalizes an object's spectrum to a magnitude in one band.
 */
public class NormalizeByMagnitude {

    private final String fBand;
    private final double fMagnitude;

    public NormalizeByMagnitude(String iBand, double iMagnitude) {
        fBand = iBand;
        fMagnitude = iMagnitude;
    }

    @Override
    public String toString() {
        return fBand + "=" + fMagnitude;
    }
}
