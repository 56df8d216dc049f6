package edu.belsavel.mosaic.util;

import org.locationtech.jts.geom.Coordinate;

public class CoordinateConverters {

    private CoordinateConverters() {
    }

    /**
     * @param iCoordinate in l, b (degrees), optional radius (length units, usually arcmin)
     * @return location vector in x, y, z
     */
    public static Coordinate lbr2xyz(Coordinate iCoordinate) {
        double lon = Math.toRadians(iCoordinate.getX());
        double lat = Math.toRadians(iCoordinate.getY());
        // A 2D JTS coordinate has z = NaN, so a missing radius yields a unit vector.
        double r = Double.isNaN(iCoordinate.z) ? 1 : iCoordinate.z;

        double x = r * Math.cos(lat) * Math.cos(lon);
        double y = r * Math.cos(lat) * Math.sin(lon);
        double z = r * Math.sin(lat);
        return new Coordinate(x, y, z);
    }

    /**
     * @param iCoordinate location vector in x, y, z
     * @return l, b (degrees), radius (length units, usually arcmin)
     */
    public static Coordinate xyz2lbr(Coordinate iCoordinate) {
        double x = iCoordinate.getX();
        double y = iCoordinate.getY();
        double z = iCoordinate.getZ();
        
        double rc2 = x * x + y * y;
        // atan2 puts longitude on (-180, 180], not [0, 360).
        double l = Math.toDegrees(Math.atan2(y, x));
        // At a pole rc2 is 0 and z/0 is infinite, so latitude is ±90 and longitude is 0; the zero
        // vector gives NaN.
        double b = Math.toDegrees(Math.atan(z / Math.sqrt(rc2)));
        double r = Math.sqrt(rc2 + z * z);
        return new Coordinate(l, b, r);
    }
}
