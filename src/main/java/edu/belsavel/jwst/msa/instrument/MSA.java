package edu.belsavel.jwst.msa.instrument;

import edu.belsavel.jwst.prd.JwstPrdManager;
import edu.belsavel.util.angle.Angle;

/** The NIRSpec micro-shutter assembly as an aperture of the observatory. */
public final class MSA {

    /** The SIAF aperture of the whole MSA. */
    public static final String FULL_MSA_APERTURE = "NRS_FULL_MSA";

    private static final MSA sInstance = new MSA();

    private MSA() {
    }

    public static MSA getInstance() {
        return sInstance;
    }

    /**
     * The V3 position angle of the observatory for this aperture position angle of the MSA: the
     * MSA's ideal Y axis lies V3IdlYAng (from the SIAF) from V3, so V3PA = APA - V3IdlYAng, in
     * [0, 360).
     */
    public Angle apaToV3pa(Angle iApa) {
        Angle lV3IdlYAng = JwstPrdManager.getInstance().getSiaf().getByName(FULL_MSA_APERTURE).V3IdlYAng;
        return iApa.minus(lV3IdlYAng).normalizedNonnegative();
    }
}
