package edu.belsavel.mosaic.util;

import java.util.Arrays;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.PrecisionModel;

public class GeometryUtils {

    private GeometryUtils() {
    }

    /**
     * Default floating precision model, so coordinates are not snapped; geometries carry SRID
     * 4326.
     */
    public static final GeometryFactory gf = new GeometryFactory(new PrecisionModel(), 4326);
    /**
     * Coordinate is mutable and this instance is shared, so callers must not modify it.
     */
    public static final Coordinate EMPTY_COORDINATE = new Coordinate(0.0, 0.0);

    /**
     * Given a polygon coordinate boundary, returns a closed polygon in which every longitude
     * more than 180 degrees above the minimum longitude is shifted down by 360 degrees
     * @param boundary JTS geometry coordinates
     * @return a JTS polygon with longitudes of coordinates modified such that the polygon does not wrap around 0 degrees
     */
    public static Polygon findSmallerWorldPolygon(Coordinate[] boundary) {
        // orElse covers only an empty array; at least one point is still needed to close the ring
        // below.
        double minRA = Arrays.stream(boundary)
                .mapToDouble(Coordinate::getX)
                .min()
                .orElse(0.0);

        // Example: with minimum longitude 1, a point at 359 exceeds 181 and becomes -1, so a ring
        // across 0 becomes contiguous.
        double wrapThreshold = minRA + 180.0;

        // One extra slot for the closing point; an already closed boundary ends with its first
        // point twice.
        Coordinate[] shifted = new Coordinate[boundary.length + 1];
        for (int i = 0; i < boundary.length; i++) {
            double lon = boundary[i].getX();
            double lat = boundary[i].getY();
            if (lon > wrapThreshold) {
                lon -= 360.0;
            }
            shifted[i] = new Coordinate(lon, lat);
        }

        // Close the polygon by repeating the first coordinate
        shifted[boundary.length] = shifted[0];
        return gf.createPolygon(shifted);
    }

    public static Polygon createRectangle(double minX, double minY, double maxX, double maxY) {
        // Counter-clockwise when minX < maxX and minY < maxY.
        Coordinate[] coordinates = new Coordinate[] {
            new Coordinate(minX, minY),
            new Coordinate(maxX, minY),
            new Coordinate(maxX, maxY),
            new Coordinate(minX, maxY),
            new Coordinate(minX, minY)  // Closing the polygon
        };

        return gf.createPolygon(coordinates);
    }

    public static boolean isRegionDefined(Polygon region) {
        // Null-safe; empty polygons count as undefined.
        return region != null &&
               !region.isEmpty() &&
               region.getDimension() >= 2;
    }

    /**
     * Rotate coordinate (x, y) around the origin by angle, return the rotated x and y
     * @param coordinate of cartesian coordinate
     * @param angleDeg in degrees (positive means clockwise)
     * @return first and second coordinates of rotated coordinate
     */
    public static Coordinate rotate2D(Coordinate coordinate, double angleDeg) {
        // Rotates the point clockwise: (1, 0) at 90 degrees becomes (0, -1).
        double t = Math.toRadians(angleDeg); // clockwise positive
        double c = Math.cos(t);              // (axes rotate opposite, counter-clockwise)
        double s = Math.sin(t);
        double u = coordinate.x * c + coordinate.y * s;
        double v = -coordinate.x * s + coordinate.y * c;
        // Drops z; the result is 2D.
        return new Coordinate(u, v);
    }

    public static List<Coordinate> rotate2D(List<Coordinate> coordinates, double angleDeg) {
        // Same formula as the single-point version, with cos and sin computed once for the whole
        // list; the result is unmodifiable.
        double t = Math.toRadians(angleDeg); // clockwise positive
        double c = Math.cos(t);              // (axes rotate opposite, counter-clockwise)
        double s = Math.sin(t);
        return coordinates.stream()
                .map(coord -> new Coordinate(
                        coord.x * c + coord.y * s,
                        -coord.x * s + coord.y * c))
                .toList();
    }

    public static Polygon rotate2D(Polygon polygon, double angleDeg) {
        // The exterior ring and each hole are rotated; the closing point rotates with the first,
        // keeping each ring closed.
        Coordinate[] original = polygon.getExteriorRing().getCoordinates();
        Coordinate[] transformed = Arrays.stream(original)
                .map(c -> rotate2D(c, angleDeg))
                .toArray(Coordinate[]::new);
        LinearRing[] holes = new LinearRing[polygon.getNumInteriorRing()];
        for (int i = 0; i < holes.length; i++) {
            holes[i] = gf.createLinearRing(Arrays.stream(polygon.getInteriorRingN(i).getCoordinates())
                    .map(c -> rotate2D(c, angleDeg))
                    .toArray(Coordinate[]::new));
        }
        return gf.createPolygon(gf.createLinearRing(transformed), holes);
    }
}
