package gov.nasa.gsfc.sea.science;

/**
 * The focal plane an aperture belongs to.
 */
public class FocalPlane {

    /** A new aperture of the same class, initialized from the same resources. */
    public Aperture cloneAperture(Aperture iAperture) {
        try {
            Aperture lClone = iAperture.getClass().getDeclaredConstructor().newInstance();
            if (iAperture.getResources() != null) {
                lClone.initFromResources(iAperture.getResources());
            }
            lClone.setParentFocalPlane(this);
            return lClone;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot clone aperture " + iAperture, e);
        }
    }
}
