package edu.belsavel.mosaic.strategy;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Polygon;

/**
 * Encapsulates parameters that define a tiling configuration for mosaic generation within a target polygon region.
 *
 * <p>This record defines the full configuration used by a {@link Tiler} to generate mosaic tile placements.
 * It specifies the spatial layout of the tiling process, including the target area to cover, tile dimensions, overlap, and orientation.</p>
 *
 * @param polygon           the target region to be tiled (JTS {@link Polygon} in RA/Dec decimal degrees)
 * @param referencePos      the celestial reference point (RA, Dec) used for local tangent projection
 * @param v3OrientDeg       the V3 position angle (in degrees) for the tiling orientation
 * @param tileWidthDeg      the width of each tile in angular degrees
 * @param tileHeightDeg     the height of each tile in angular degrees
 * @param overlapDeg        the angular overlap required between adjacent tiles
 */
public record TilingParameters(Polygon polygon,
                               Coordinate referencePos,
                               double v3OrientDeg,
                               double tileWidthDeg,
                               double tileHeightDeg,
                               double overlapDeg)
{
    /**
     * Returns a copy with the same fields except {@code v3OrientDeg}.
     */
    public TilingParameters withV3OrientDeg(double newV3OrientDeg)
    {
        // The same Polygon and Coordinate objects are shared, not copied, so all copies made per
        // angle see one geometry and reference point.
        return new TilingParameters(polygon, referencePos, newV3OrientDeg, tileWidthDeg, tileHeightDeg, overlapDeg);
    }
}
