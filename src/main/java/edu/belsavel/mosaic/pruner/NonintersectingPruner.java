package edu.belsavel.mosaic.pruner;

import edu.belsavel.mosaic.util.GeometryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.prep.PreparedGeometry;
import org.locationtech.jts.geom.prep.PreparedGeometryFactory;
import org.locationtech.jts.operation.union.CascadedPolygonUnion;

/**
 * Simple pruner that simply drops any tiles from the tile list that do not intersect the region.
 * The coverage returned is the fraction of the region area covered by the kept tiles.
 */
public final class NonintersectingPruner implements TilePruner {

    private static final Logger LOGGER = Logger.getLogger(NonintersectingPruner.class.getName());

    /**
     * Unlike the greedy pruner, this reports coverage as a ratio of the region area, not as an
     * area in square degrees.
     */
    @Override
    public TilePrunerResults prune(Geometry region, double tileWidthDegrees, double tileHeightDegrees, List<Coordinate> tileCenters) {
        PreparedGeometry regionPrepared = PreparedGeometryFactory.prepare(region);
        double tileHalfWidth = tileWidthDegrees / 2;
        double tileHalfHeight = tileHeightDegrees / 2;
        // A zero-area region makes the ratio below non-finite.
        double regionArea = region.getArea();
        
        // Get intersecting tiles
        List<Coordinate> intersectingTileCenters = new ArrayList<>();
        List<Geometry> tileIntersections = new ArrayList<>();
        for (Coordinate center : tileCenters) {
            Polygon tile = GeometryUtils.createRectangle(center.x - tileHalfWidth, center.y - tileHalfHeight,
                    center.x + tileHalfWidth, center.y + tileHalfHeight);
            // Any intersection is enough, including one along an edge with zero area, so such
            // tiles are kept.
            if (!regionPrepared.intersects(tile)) {
                continue;
            }
            intersectingTileCenters.add(center);
            tileIntersections.add(region.intersection(tile));
        }
        
        // compute fraction covered by tiles
        Geometry tileCoverageRegion = new CascadedPolygonUnion(tileIntersections).union();
        double tileCoverageRegionArea = tileCoverageRegion == null ? 0.0 : tileCoverageRegion.getArea();
        // A value of 1 means the kept tiles cover the whole region. Anything else only produces a
        // warning.
        double tileCoverageReqionPct = tileCoverageRegionArea / regionArea;
        // sanity check that tile coverage region == region polygon area
        // warn if ratio is not 1
        if (Math.abs(tileCoverageReqionPct - 1.0) > 1e-9) {
            LOGGER.warning("Tile coverage ratio expected to be complete, but was: " + tileCoverageReqionPct);
        }
        // return new tile prunerResults with filtered tiles and coverage ratio
        return new TilePrunerResults(intersectingTileCenters, tileCoverageRegionArea / regionArea);
    }
}
