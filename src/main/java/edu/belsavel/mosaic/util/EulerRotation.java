package edu.belsavel.mosaic.util;

import java.util.Arrays;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;

/**
 * Class to provide matrix-based transformation between spherical coordinate systems
 *     (e.g., galactic to equatorial).
 */
public final class EulerRotation {

    /**
     * Fixed 3x3 matrix set once in the constructor; instances are immutable.
     */
    private final double[][] transform;

    /**
     * Construct an EulerRotation object to transform between spherical coordinate systems
     *     representing the coordinate system in a transform by rotation angles alpha, delta, gamma
     *     set inverse to true to get the reverse transform (eg., degrees equatorial to degrees galactic)
     * @param alpha first rotation angle
     * @param delta second rotation angle
     * @param gamma third rotation angle
     * @param inverse true if conversion is from spherical coordinates to degrees
     */
    public EulerRotation(double alpha, double delta, double gamma, boolean inverse) {
        alpha = Math.toRadians(alpha);
        delta = Math.toRadians(delta);
        gamma = Math.toRadians(gamma);
        // Negating each angle inverts each single-axis rotation; the reversed product order below
        // completes the inverse.
        if (inverse) {
            alpha = -alpha;
            delta = -delta;
            gamma = -gamma;
        }

        // z-axis rotation matrix R[3] = az;    ! Right ascension
        double cos_al = Math.cos(alpha);
        double sin_al = Math.sin(alpha);
        double[][] r3 = new double[][]{
                {cos_al, -sin_al, 0},
                {sin_al, cos_al, 0},
                {0, 0, 1}
        };

        // y-axis rotation matrix R[2] = dy;    ! Declination
        double cos_de = Math.cos(delta);
        double sin_de = Math.sin(delta);
        double[][] r2 = new double[][]{
                {cos_de, 0, -sin_de},
                {0, 1, 0},
                {sin_de, 0, cos_de}
        };

        // x-axis rotation matrix R[1] = gx;    ! Galactic inclination angule to Equator
        double cos_ga = Math.cos(gamma);
        double sin_ga = Math.sin(gamma);
        double[][] r1 = new double[][]{
                {1, 0, 0},
                {0, cos_ga, sin_ga},
                {0, -sin_ga, cos_ga}
        };

        // The multiplication order is reversed for the inverse transform
        if (inverse) {
            double[][] tmp = matrixMultiply(r2, r3);
            transform = matrixMultiply(r1, tmp);
        }
        else {
            double[][] tmp = matrixMultiply(r2, r1);
            transform = matrixMultiply(r3, tmp);
        }
    }

    private static double[][] matrixMultiply(double[][] m1, double[][] m2) {
        double[][] res = new double[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    // Accumulates into a fresh array, which Java zero-initialises.
                    res[i][j] += m1[i][k] * m2[k][j];
                }
            }
        }
        return res;
    }

    /**
     * Apply the Euler rotation to triplet (x,y,z)
     * @param x x-component of position vector
     * @param y y-component of position vector
     * @param z z-component of position vector
     * @return transformed coordinate triplet
     */
    public double[] apply(double x, double y, double z) {
        // Treats (x, y, z) as a column vector: row i of the matrix dotted with it.
        return new double[]{
                transform[0][0] * x + transform[0][1] * y + transform[0][2] * z,
                transform[1][0] * x + transform[1][1] * y + transform[1][2] * z,
                transform[2][0] * x + transform[2][1] * y + transform[2][2] * z,
        };
    }

    /**
     * Apply the Euler rotation to a position
     * @param c JTS coordinate with x,y,z set
     * @return JTS coordinate with x,y,z transformed
     */
    public Coordinate apply(Coordinate c) {
        // c.z must be set; a 2D coordinate's NaN z makes every output component NaN.
        double[] v = apply(c.x, c.y, c.z);
        return new Coordinate(v[0],v[1],v[2]);
    }

    /**
     * Transform from a spherical coordinate system into another
     * @param c JTS coordinate with lon, lat in degrees and optional radius
     * @return JTS coordinate with lon, lat, radius transformed
     */
    public Coordinate transform(Coordinate c) {
        // Going through lbr2xyz replaces a NaN radius with 1, so 2D lon/lat input works here.
        Coordinate xyz = CoordinateConverters.lbr2xyz(c);
        Coordinate rot = apply(xyz);
        // The rotation preserves length, so the radius is kept; longitude comes back on (-180,
        // 180].
        return CoordinateConverters.xyz2lbr(rot);
    }

    /**
     * Apply the Euler rotation to a polygon
     * @param polygon Mosaic coordinate frame polygon, lon/lat in JTS coordinate
     * @return JTS Polygon with lon, lat transformed
     */
    public Polygon transform(Polygon polygon) {
        GeometryFactory factory = GeometryUtils.gf;
        Coordinate[] coordinates = polygon.getExteriorRing().getCoordinates();
        // The closing point equals the first, and equal inputs give equal outputs, so the ring
        // stays closed.
        Coordinate[] newCoordinates = this.transform(coordinates);
        LinearRing[] holes = new LinearRing[polygon.getNumInteriorRing()];
        for (int i = 0; i < holes.length; i++) {
            holes[i] = factory.createLinearRing(this.transform(polygon.getInteriorRingN(i).getCoordinates()));
        }
        return factory.createPolygon(factory.createLinearRing(newCoordinates), holes);
    }

    /**
     * Apply the Euler rotation to an array of coordinates
     * @param coords Mosaic coordinate frame coordinate array
     * @return JTS coordinate array
     */
    public Coordinate[] transform(Coordinate[] coords) {
        // Builds new coordinates; the input array is left unchanged.
        return Arrays.stream(coords)
                .map(this::transform)
                .toArray(Coordinate[]::new);
    }

    /**
     * Apply the Euler rotation to a Java list of coordinates
     * @param coords Mosaic coordinate frame coordinate List
     * @return JTS coordinate List
     */
    public List<Coordinate> transform(List<Coordinate> coords) {
        return coords.stream()
                .map(coord -> transform(coord))
                .toList();
    }
}
