package edu.belsavel.mosaic.util;

public final class AngleUtils {
    private AngleUtils() {
    }

    public static double posMod(double v, double mod) {
        // Java's % keeps the sign of v, so adding mod and taking % again maps negatives into [0,
        // mod): posMod(-30, 360) = 330.
        return ((v % mod) + mod) % mod;
    }

    /**
     * @param deg degrees can be any number positive or negative
     * @return a number on [0, 360)
     */
    public static double normalizeDegrees(double deg) {
        return posMod(deg, 360);
    }

    /**
     * @param degrees degrees can be any number
     * @return a number on [0, 21600)
     */
    public static double degreesToArcmin(double degrees) {
        return normalizeDegrees(degrees) * 60.0;
    }

    public static double arcminToDegrees(double arcmin) {
        return normalizeDegrees(arcmin / 60.0);
    }

    /**
     * Keeps the sign and size, for spans and offsets that must not wrap at 360.
     */
    public static double arcminToUnnormalizedDegrees(double arcmin) {
        return arcmin / 60.0;
    }

    public static double arcsecsToArcmin(double arcsecs) {
        return arcsecs / 60.0;
    }
    /**
     * With GAMMA_DEGREES = -60, aperture 0 gives V3PA 60, and v3paToAperture(60) gives 0 back.
     */
    public static double apertureToV3pa(double aperture) { return normalizeDegrees(aperture - General.GAMMA_DEGREES); }
    public static double v3paToAperture(double v3pa) { return normalizeDegrees(v3pa + General.GAMMA_DEGREES); }
}
