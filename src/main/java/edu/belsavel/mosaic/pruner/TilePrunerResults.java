package edu.belsavel.mosaic.pruner;

import java.util.List;

import org.locationtech.jts.geom.Coordinate;

/**
 * The centers a {@link TilePruner} kept and the coverage they give (as the pruner defines it: an
 * area or a fraction of the region).
 */
public record TilePrunerResults(List<Coordinate> tilesSelected, double coverage) {

    /** No tile kept, nothing covered. */
    public static final TilePrunerResults EMPTY = new TilePrunerResults(List.of(), 0.0);
}
