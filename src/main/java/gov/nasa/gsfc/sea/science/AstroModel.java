package gov.nasa.gsfc.sea.science;

/**
 * What a catalog tells of an object besides its position: name, type, magnitudes, size and the
 * catalog it came from. The type is {@link AstroObjectType#UNKNOWN} until set.
 */
public class AstroModel {

    private String fName;
    private AstroObjectType fType = AstroObjectType.UNKNOWN;
    private String fMagnitudeString;
    private double fMagnitude = Double.NaN;
    private double fSize = Double.NaN;
    private NormalizeByMagnitude fNormalizer;
    private DataSource fDataSource;
    private boolean fMoreDataAvailable = true;

    public String getName() {
        return fName;
    }

    public void setName(String iName) {
        fName = iName;
    }

    public AstroObjectType getType() {
        return fType;
    }

    public void setType(AstroObjectType iType) {
        fType = iType == null ? AstroObjectType.UNKNOWN : iType;
    }

    /** The magnitudes as text, e.g. "12.1+/-0.3(Fpg), 11.8+/-0.3(Jpg)". */
    public void setMagnitudeString(String iMagnitudeString) {
        fMagnitudeString = iMagnitudeString;
    }

    public void setMagnitude(double iMagnitude) {
        fMagnitude = iMagnitude;
    }

    public void setSize(double iSize) {
        fSize = iSize;
    }

    public void setNormalizer(NormalizeByMagnitude iNormalizer) {
        fNormalizer = iNormalizer;
    }

    public void setDataSource(DataSource iDataSource) {
        fDataSource = iDataSource;
    }

    /** False when the catalog holds nothing more on the object than what was read. */
    public void setMoreDataAvailable(boolean iMoreDataAvailable) {
        fMoreDataAvailable = iMoreDataAvailable;
    }

    @Override
    public String toString() {
        return fName + " [" + fType + ", " + fMagnitudeString + ", mag " + fMagnitude + ", size " + fSize + ", "
                + fNormalizer + ", " + fDataSource + (fMoreDataAvailable ? ", more" : "") + "]";
    }
}
