package edu.belsavel.mosaic.pruner;

import edu.belsavel.mosaic.util.GeometryUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.prep.PreparedGeometry;
import org.locationtech.jts.geom.prep.PreparedGeometryFactory;
import org.locationtech.jts.operation.union.CascadedPolygonUnion;

/**
 * Tile pruner that greedily removes tiles to minimize the total tile coverage area while maintaining the
 * region coverage.
 */
public final class GreedyPruner implements TilePruner {

    private static final Logger LOGGER = Logger.getLogger(GreedyPruner.class.getName());

    /**
     * Both properties are read once, when the class is loaded, so changing them later in the same
     * JVM has no effect.
     */
    private static final String TILE_MAX_TO_PRUNE = "roman.region.tileMaxToPrune";
    private static final String COVERAGE_THRESHOLD_PROPERTY = "roman.region.regionMinCoverage";
    private static final double DEFAULT_TILE_THRESHOLD = 0.0;
    private static final double DEFAULT_COVERAGE_THRESHOLD = 1.0;
    /**
     * Fraction of a full tile's area that a partial intersection must reach for the tile to be
     * kept without being a drop candidate.
     */
    static final double tileThreshold;
    /**
     * Fraction of the region's area that the pruned set must still cover.
     */
    static final double coverageThreshold;

    static {
        // Parse tile threshold as double from property using Double.parseDouble(). Default to DEFAULT_TILE_THRESHOLD
        // Note: the property value is between 0 and 1
        double calcTileThreshold = DEFAULT_TILE_THRESHOLD;
        // A value that does not parse is logged and the default is kept.
        try {
            String tileThresholdString = System.getProperty(TILE_MAX_TO_PRUNE);
            if (tileThresholdString != null) {
                calcTileThreshold = Double.parseDouble(tileThresholdString);
                LOGGER.log(Level.INFO, "Parsed tile threshold: " + calcTileThreshold);
            }
        } catch (NumberFormatException ex) {
            LOGGER.log(Level.SEVERE, "Invalid tile threshold: " + ex.getMessage());
        }

        // Parse coverage threshold as double from property using Double.parseDouble(). Default to DEFAULT_COVERAGE_THRESHOLD
        double calcCoverageThreshold = DEFAULT_COVERAGE_THRESHOLD;
        try {
            String coverageThresholdString = System.getProperty(COVERAGE_THRESHOLD_PROPERTY);
            if (coverageThresholdString != null) {
                calcCoverageThreshold = Double.parseDouble(coverageThresholdString);
                LOGGER.log(Level.INFO, "Parsed coverage threshold: " + calcCoverageThreshold);
            }
        } catch (NumberFormatException ex) {
            LOGGER.log(Level.SEVERE, "Invalid coverage threshold: " + ex.getMessage());
        }

        // Out-of-range values fall back to the default rather than being clamped, so 1.2 becomes
        // the default, not 1.
        if (calcTileThreshold < 0 || calcTileThreshold > 1) {
            LOGGER.log(Level.WARNING, "Invalid tile threshold: " + calcTileThreshold + " (must be between 0 and 1)");
            calcTileThreshold = DEFAULT_TILE_THRESHOLD;
        }
        if (calcCoverageThreshold < 0 || calcCoverageThreshold > 1) {
            LOGGER.log(Level.WARNING, "Invalid coverage threshold: " + calcCoverageThreshold + " (must be between 0 and 1)");
            calcCoverageThreshold = DEFAULT_COVERAGE_THRESHOLD;
        }
        
        // assign static finals
        tileThreshold = calcTileThreshold;
        coverageThreshold = calcCoverageThreshold;

        LOGGER.log(Level.INFO, "Tile threshold set to: " + tileThreshold);
        LOGGER.log(Level.INFO, "Coverage threshold set to: " + coverageThreshold);
    }

    // Record to store tile data
    // coverageArea is the effective coverage area of the tile intersection. In other words, it is the implied
    // increase in tile coverage area if a tile is included in the result set.
    private record TileData(Coordinate center, Polygon tile, Geometry intersection, double coverageArea) { }

    /**
     * Tiles that are fully inside the region, or whose overlap reaches the tile threshold, are
     * always kept. Smaller partial tiles are dropped one at a time, smallest overlap first, while
     * the union still meets the coverage threshold.
     */
    @Override
    public TilePrunerResults prune(Geometry region, double tileWidthDegrees, double tileHeightDegrees, List<Coordinate> tileCenters) {
        Objects.requireNonNull(region);
        Objects.requireNonNull(tileCenters);
        // With either setting at its limit, the greedy search is skipped. Every tile with a
        // positive-area overlap is kept, even one whose overlap is fully covered by other tiles.
        if (coverageThreshold == 1.0 || tileThreshold == 0.0) {
            // if coverage threshold is 1 (or tile threshold is 0) prune nothing: keep every tile whose
            // intersection with the region has a positive area
            if (tileCenters.isEmpty()) {
                return TilePrunerResults.EMPTY;
            }
            double tileHalfWidth = tileWidthDegrees / 2;
            double tileHalfHeight = tileHeightDegrees / 2;
            List<Coordinate> keptCenters = new ArrayList<>();
            List<Geometry> intersections = new ArrayList<>();
            for (Coordinate center : tileCenters) {
                Polygon tile = GeometryUtils.createRectangle(center.x - tileHalfWidth, center.y - tileHalfHeight,
                        center.x + tileHalfWidth, center.y + tileHalfHeight);
                if (!region.intersects(tile)) {
                    continue;
                }

                Geometry tileIntersection = region.intersection(tile);
                // A tile that only touches the region along an edge or at a corner has a zero-area
                // intersection and is not kept.
                if (!tileIntersection.isEmpty() && tileIntersection.getArea() > 0) {
                    keptCenters.add(center);
                    intersections.add(tileIntersection);
                }
            }
            // Returns before building a union, which happens only from a non-empty list.
            if (keptCenters.isEmpty()) {
                return TilePrunerResults.EMPTY;
            }
            // The union counts overlapping areas once. The result is in square degrees.
            double coverageArea = new CascadedPolygonUnion(intersections).union().getArea();
            return new TilePrunerResults(keptCenters, coverageArea);
        }

        // This is a prepared geometry that will be used for fast coverage tests
        PreparedGeometry regionPrep = PreparedGeometryFactory.prepare(region);
        double regionArea = region.getArea();

        // The area in degrees^2 that is required to be covered by the pruned set
        double requiredCoverageArea = regionArea * coverageThreshold;

        // For example, a 0.5 x 0.4 degree tile has an area of 0.2. With a threshold of 0.25, a
        // partial tile needs at least 0.05 of overlap to be kept outright.
        double tileArea = tileWidthDegrees * tileHeightDegrees;
        double tileAreaToKeep = tileArea * tileThreshold;

        // The center of our tile is the center coordinate that we get from the tile center list.
        // Use tiles to store necessary tile data
        List<TileData> coveringTiles = new ArrayList<>();
        List<TileData> dropCandidates = new ArrayList<>();

        // Compute the tile, tile intersection, and intersection area coverage for each new tile
        double tileHalfWidth = tileWidthDegrees / 2;
        double tileHalfHeight = tileHeightDegrees / 2;
        for (Coordinate center : tileCenters) {
            Polygon tile = GeometryUtils.createRectangle(center.x - tileHalfWidth, center.y - tileHalfHeight, 
                    center.x + tileHalfWidth, center.y + tileHalfHeight);
            if (!regionPrep.intersects(tile)) {
                continue;
            }

            // For a fully contained tile, the tile itself is the intersection, so no overlay is
            // computed.
            if (regionPrep.contains(tile)) {
                // the tile is completely within the region
                coveringTiles.add(new TileData(center, tile, tile, tileArea));
                continue;
            }

            // There is a partial intersection of the tile and the region, so compute the region
            // of that intersection
            Geometry tileIntersection = region.intersection(tile);
            double tileIntersectionArea = tileIntersection.getArea();
            // Rare numeric edge case where intersection exists but area rounds to zero
            if (tileIntersectionArea <= 0) {
                // Skip degenerate or rounding artifact intersection with no meaningful area
                continue;
            }
            TileData tileData = new TileData(center, tile, tileIntersection, tileIntersectionArea);
            if (tileIntersectionArea >= tileAreaToKeep) {
                // The tile covers the intersection region sufficiently to be kept
                coveringTiles.add(tileData);
                continue;
            }
            dropCandidates.add(tileData);
        }

        // All tiles that intersect the region, covering tiles first
        List<TileData> allTiles = new ArrayList<>();
        // Only drop candidates go into the queue, so the tiles added here first are never removed.
        allTiles.addAll(coveringTiles);
        allTiles.addAll(dropCandidates);

        // No tile overlaps the region, so there is nothing to union.
        if (allTiles.isEmpty()) {
            return TilePrunerResults.EMPTY;
        }

        // Create the tile intersection list from the tile data
        List<Geometry> tileIntersections = allTiles.stream()
                .map(TileData::intersection)
                .collect(Collectors.toCollection(ArrayList::new));

        // Compute an initial lower bound for the tile coverage area. The coverage area can't be smaller than this
        // Note that this value will be updated after dropping a tile.
        double coverageAreaLowerBound = new CascadedPolygonUnion(tileIntersections).union().getArea();

        // Smallest overlap first, so the cheapest tiles are tried before larger ones.
        PriorityQueue<TileData> pq = new PriorityQueue<>(Comparator.comparingDouble(TileData::coverageArea));
        pq.addAll(dropCandidates);

        while (!pq.isEmpty()) {
            // Attempt to remove a tile
            TileData dropCandidate = pq.poll();
            // The removal matches by equality against the same intersection object stored in the
            // list.
            boolean removedResult = tileIntersections.remove(dropCandidate.intersection());
            if (!removedResult) {
                LOGGER.log(Level.SEVERE, "Tile intersection could not be removed from  tile intersection list: {0}", dropCandidate);
            }
            // Removing one piece can shrink the union by at most that piece's area. For example,
            // with a union of 9.8, a drop of 0.2 and a required area of 9.5, the remaining union
            // is at least 9.6, so it is accepted without a union.
            coverageAreaLowerBound -= dropCandidate.coverageArea();
            // After an exact recompute, the bound equals the true area until the next subtraction.
            if (coverageAreaLowerBound >= requiredCoverageArea) {
                // Even the lower bound still meets the required coverage, so the drop is accepted
                continue;
            }
            // The lower bound is too small, so recompute the exact coverage area without the drop candidate
            coverageAreaLowerBound = tileIntersections.isEmpty() ? 0.0 : new CascadedPolygonUnion(tileIntersections).union().getArea();
            // The loop stops at the first drop that breaks coverage. Larger candidates left in the
            // queue are all kept and are never tried.
            if (coverageAreaLowerBound < requiredCoverageArea) {
                // If the tile drop makes the coverage area too small, then put the drop candidate
                // back in the list and exit the loop
                tileIntersections.add(dropCandidate.intersection());
                // The bound is not restored, but the loop ends here, so it is never read again.
                pq.add(dropCandidate);
                break;
            }
        }
        // Everything that remains in the drop candidate queue will be kept
        coveringTiles.addAll(pq);
        // Compute the final total coverageArea and use this as the return results
        Geometry coveringRegion = new CascadedPolygonUnion(coveringTiles.stream().map(TileData::intersection).toList()).union();
        // This is recomputed because the running bound may be below the true area after accepted
        // drops.
        double coveringArea = coveringRegion == null ? 0.0 : coveringRegion.getArea();
        // This happens when the tiles never covered the required area to begin with. The result is
        // still returned after logging.
        if (coveringArea < requiredCoverageArea) {
            String message = String.format("Covering area is too small: actual=%.5f, required=%.5f", coveringArea, requiredCoverageArea);
            LOGGER.log(Level.SEVERE, message);
        }
        // Extract the tile centers of the covering tiles and create and return a results object
        List<Coordinate> centers = coveringTiles.stream()
                .map(TileData::center)
                .toList();
        // Kept drop candidates follow the queue's iteration order, which is not sorted.
        return new TilePrunerResults(centers, coveringArea);
    }
}
