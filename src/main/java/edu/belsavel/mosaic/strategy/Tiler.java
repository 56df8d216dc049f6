package edu.belsavel.mosaic.strategy;

import edu.belsavel.mosaic.util.AngleUtils;

import java.util.List;

import org.locationtech.jts.geom.Coordinate;

/**
 * A functional interface for generating mosaic tiling patterns over a spherical region.
 *
 * <p>Implementations of this interface take into consideration the full {@link TilingParameters}
 * and return a list of (RA, Dec) tile center coordinates.
 *
 * <p>Angle note: <code>iTilingParams.v3OrientDeg</code> is interpreted in V3-PA space,
 * not aperture space.
 *
 * <p>The default method {@link Tiler#generateMosaic(TilingParameters)} passes the <code>iTilingParams</code>
 * through to {@link Tiler#tilePolygon(TilingParameters)}.
 */
@FunctionalInterface
public interface Tiler
{

    /**
     * Generates a {@link Mosaic} using the provided tiling parameters.
     * The mosaic orientation is {@link TilingParameters#v3OrientDeg()} converted to aperture space.
     *
     * @param iTilingParams specifies the tiling parameters (polygon, tile size, overlap, and V3 position angle orientation)
     * @return the generated mosaic including the aperture orientation
     */
    default Mosaic generateMosaic(TilingParameters iTilingParams)
    {
        // tilePolygon receives the V3 angle unchanged; only the Mosaic records the angle converted
        // to aperture space.
        List<Coordinate> coordinates = tilePolygon(iTilingParams);
        // The recorded angle is derived from v3OrientDeg, so it always matches the orientation the
        // tiles were computed at.
        return new Mosaic(coordinates, AngleUtils.v3paToAperture(iTilingParams.v3OrientDeg()));
    }

    /**
     * Computes the (RA, Dec) coordinates of tile centers
     * covering the provided polygon, given the tile dimensions and reference position.
     *
     * @param iTilingParams specifies the tiling parameter polygon, tile size, overlap, and position angle orientation
     * @return list of (RA, Dec) center coordinates for each tile
     */
    List<Coordinate> tilePolygon(TilingParameters iTilingParams);

}
