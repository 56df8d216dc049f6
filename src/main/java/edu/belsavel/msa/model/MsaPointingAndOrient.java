package edu.belsavel.msa.model;

import edu.belsavel.util.angle.Angle;

/**
 * An MSA pointing (sky position, aperture and V2/V3 reference point) with its V3 position angle.
 */
public interface MsaPointingAndOrient {

    Angle getRa();

    Angle getDec();

    Angle getV2();

    Angle getV3();

    Angle getV3Pa();

    String getApertureName();
}
