package gov.nasa.gsfc.sea.science;

import edu.belsavel.util.coords.Coords;

/**
 * A named sky position with an optional uncertainty ellipse: full width and height of the ellipse
 * (same units as the catalog gives, arcseconds for the surveys here) and its position angle.
 */
public class NamedPosition implements Positionable {

    private final String fName;
    private final Coords fCoords;
    private final double fWidth;
    private final double fHeight;
    private final double fAngle;

    public NamedPosition(String iName, Coords iCoords) {
        this(iName, iCoords, 0.0, 0.0, 0.0);
    }

    public NamedPosition(String iName, Coords iCoords, double iWidth, double iHeight, double iAngle) {
        fName = iName;
        fCoords = iCoords;
        fWidth = iWidth;
        fHeight = iHeight;
        fAngle = iAngle;
    }

    public String getName() {
        return fName;
    }

    @Override
    public Coords getCoords() {
        return fCoords;
    }

    public double getWidth() {
        return fWidth;
    }

    public double getHeight() {
        return fHeight;
    }

    public double getAngle() {
        return fAngle;
    }
}
