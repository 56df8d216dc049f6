package gov.nasa.gsfc.sea.science;

import edu.belsavel.util.coords.Coords;

import jsky.science.ProperMotion;

/**
 * A catalog object: its model (name, type, magnitudes), its position and uncertainty ellipse, its
 * proper motion (zero when the catalog gives none) and epoch.
 */
public class Target {

    private final AstroModel fModel;
    private final Positionable fPosition;
    private final boolean fNamedByModel;
    private ProperMotion fProperMotion;
    private String fEpoch;
    private int fCount;

    /**
     * @param iProperMotion null for none (zero motion)
     * @param iNamedByModel true: the target's name is the model's; false: the position's, if it
     *            is a NamedPosition
     */
    public Target(AstroModel iModel, Positionable iPosition, ProperMotion iProperMotion, boolean iNamedByModel) {
        fModel = iModel;
        fPosition = iPosition;
        fNamedByModel = iNamedByModel;
        fProperMotion = iProperMotion == null ? new ProperMotion(0.0, 0.0, 0.0, 0.0) : iProperMotion;
    }

    public String getName() {
        if (!fNamedByModel && fPosition instanceof NamedPosition lNamed) {
            return lNamed.getName();
        }
        return fModel.getName();
    }

    public Coords getCoords() {
        return fPosition.getCoords();
    }

    public AstroModel getModel() {
        return fModel;
    }

    public ProperMotion getProperMotion() {
        return fProperMotion;
    }

    public void setProperMotion(ProperMotion iProperMotion) {
        fProperMotion = iProperMotion == null ? new ProperMotion(0.0, 0.0, 0.0, 0.0) : iProperMotion;
    }

    /** Half the width of the uncertainty ellipse, 0 when there is none. */
    public double getUncertaintyMajorAxis() {
        return fPosition instanceof NamedPosition lNamed ? lNamed.getWidth() / 2.0 : 0.0;
    }

    /** Half the height of the uncertainty ellipse, 0 when there is none. */
    public double getUncertaintyMinorAxis() {
        return fPosition instanceof NamedPosition lNamed ? lNamed.getHeight() / 2.0 : 0.0;
    }

    public double getUncertaintyAngle() {
        return fPosition instanceof NamedPosition lNamed ? lNamed.getAngle() : 0.0;
    }

    public void setEpoch(String iEpoch) {
        fEpoch = iEpoch;
    }

    /** A tally a caller keeps on the target, e.g. how many objects of another catalog matched it. */
    public int getCount() {
        return fCount;
    }

    public void setCount(int iCount) {
        fCount = iCount;
    }

    @Override
    public String toString() {
        return getName() + " " + getCoords() + (fEpoch == null ? "" : " epoch " + fEpoch);
    }
}
