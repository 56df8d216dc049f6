package edu.belsavel.mosaic.strategy;

import java.util.List;

import org.locationtech.jts.geom.Coordinate;

/**
 * The result of a tiling: the (RA, Dec) tile centers in degrees and the aperture position angle
 * (degrees) they were computed at.
 *
 * @param tileCenters       the tile centers, (RA, Dec) in degrees
 * @param apertureOrientDeg the aperture position angle of every tile, in degrees
 */
public record Mosaic(List<Coordinate> tileCenters, double apertureOrientDeg) {

    /** No tiles. */
    public static final Mosaic EMPTY = new Mosaic(List.of(), 0.0);
}
