package edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg;

import edu.belsavel.pcg.model.PCGAngle;
import edu.belsavel.pcg.model.PCGTime;

/**
 * One pointing of a PCG visit. Only fixed targets give coordinates and astrometry.
 */
public interface PcgVpPointing {

    enum TargetType { FIXED, MOVING, GENERIC }

    TargetType getTargetType();

    String getTargetId();

    String getPointingType();

    String getApertureName();

    PCGAngle getV2();

    PCGAngle getV3();

    /** The RA, corrected for proper motion to the visit's dates when asked. */
    PCGAngle getRa(boolean iPmCorrected);

    PCGAngle getDec(boolean iPmCorrected);

    PCGAngle getRaUncertainty();

    PCGAngle getDecUncertainty();

    /** Null when not given. */
    PCGAngle getRaProperMotion();

    /** Null when not given. */
    PCGAngle getDecProperMotion();

    /** The coordinates' epoch (the proper-motion corrected one when asked), or null. */
    PCGTime getEpoch(boolean iPmCorrected);

    /** Null when not given. */
    PCGAngle getAnnualParallax();
}
