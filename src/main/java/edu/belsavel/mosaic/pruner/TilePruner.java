package edu.belsavel.mosaic.pruner;

import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

/**
 * Chooses, from candidate tile centers on a grid, the tiles kept to cover a region. The region,
 * the centers and the tile sizes are in the same plane coordinates (degrees).
 */
public interface TilePruner {

    TilePrunerResults prune(Geometry region, double tileWidthDegrees, double tileHeightDegrees, List<Coordinate> tileCenters);
}
