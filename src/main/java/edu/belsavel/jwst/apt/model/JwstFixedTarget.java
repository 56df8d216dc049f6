package edu.belsavel.jwst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.model.FixedTarget;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.util.coords.Coords;

import java.util.Date;

/**
 * A JWST fixed target: name, position at an epoch, proper motion and parallax.
 */
public class JwstFixedTarget extends FixedTarget {

    public static final String RA_PM = "RA Proper Motion (mas/yr)";
    public static final String DEC_PM = "Dec Proper Motion (mas/yr)";
    public static final String EPOCH = "Epoch";
    public static final String PARALLAX = "Annual Parallax (mas)";

    /** Milliseconds of arc in a degree. */
    private static final double MAS_PER_DEGREE = 3600000.0;
    private static final double MILLISECONDS_PER_YEAR = 365.25 * 86400000.0;
    /** J2000.0 (1 January 2000, 12:00 TT, taken as UTC) in milliseconds. */
    private static final long J2000_MILLISECONDS = 946728000000L;

    private final CosiConstrainedDouble fRaProperMotion = new CosiConstrainedDouble(this, RA_PM, false, null, null);
    private final CosiConstrainedDouble fDecProperMotion = new CosiConstrainedDouble(this, DEC_PM, false, null, null);
    private final CosiConstrainedDouble fEpoch = new CosiConstrainedDouble(this, EPOCH, false, 1900.0, 2100.0);
    private final CosiConstrainedDouble fParallax = new CosiConstrainedDouble(this, PARALLAX, false, 0.0, null);

    public JwstFixedTarget() {
        setProperties(fName, fCoordinates, fRaProperMotion, fDecProperMotion, fEpoch, fParallax);
        Cosi.completeInitialization(this, JwstFixedTarget.class);
    }

    @Override
    public String getTypeName() {
        return "Fixed Target";
    }

    /** A change of one of the target's fields is a change of the observations on it too. */
    @Override
    public void firePropertyChange(String iPropertyName, Object iOld, Object iNew) {
        super.firePropertyChange(iPropertyName, iOld, iNew);
        if (getProperty(iPropertyName) != null && getTinaDocument() instanceof JwstProposalSpecification lProposal) {
            for (JwstObservation lObservation : lProposal.getObservations().getChildren(JwstObservation.class)) {
                if (lObservation.getTarget() == this) {
                    lObservation.specificationChanged(iPropertyName);
                }
            }
        }
    }

    /** The RA proper motion (times cos Dec) in degrees per year, or null. */
    public Double getRaProperMotionDegrees() {
        return (fRaProperMotion.get() == null) ? null : fRaProperMotion.get() / MAS_PER_DEGREE;
    }

    /** The Dec proper motion in degrees per year, or null. */
    public Double getDecProperMotionDegrees() {
        return (fDecProperMotion.get() == null) ? null : fDecProperMotion.get() / MAS_PER_DEGREE;
    }

    /** The parallax in degrees, or null. */
    public Double getParallaxDegrees() {
        return (fParallax.get() == null) ? null : fParallax.get() / MAS_PER_DEGREE;
    }

    /** The epoch of the coordinates (J2000 when none is given), in milliseconds. */
    public long getEpochMilliseconds() {
        return toMilliseconds((fEpoch.get() == null) ? 2000.0 : fEpoch.get());
    }

    /** The time of the decimal year iYear (e.g. 2016.0), in milliseconds since 1970. */
    public static long toMilliseconds(double iYear) {
        return J2000_MILLISECONDS + Math.round((iYear - 2000.0) * MILLISECONDS_PER_YEAR);
    }

    /**
     * The position in degrees ({RA, Dec}) at the time, moved by the proper motion from the
     * epoch; null while there are no coordinates.
     */
    public double[] getPositionDegrees(Date iAt) {
        Coords lCoords = getCoordinates();
        if (lCoords == null) {
            return null;
        }
        double lRa = lCoords.ra().inDegrees();
        double lDec = lCoords.dec().inDegrees();
        double lYears = (iAt.getTime() - getEpochMilliseconds()) / MILLISECONDS_PER_YEAR;
        if (getRaProperMotionDegrees() != null) {
            lRa += getRaProperMotionDegrees() * lYears / Math.cos(Math.toRadians(lDec));
        }
        if (getDecProperMotionDegrees() != null) {
            lDec += getDecProperMotionDegrees() * lYears;
        }
        return new double[] {((lRa % 360.0) + 360.0) % 360.0, lDec};
    }
}
