package edu.belsavel.mosaic.strategy;

import edu.belsavel.mosaic.pruner.GreedyPruner;
import edu.belsavel.mosaic.pruner.TilePruner;
import edu.belsavel.mosaic.pruner.TilePrunerResults;
import edu.belsavel.mosaic.util.EulerRotation;
import edu.belsavel.mosaic.util.GeometryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Polygon;

/**
 * A Tiler that generates rectangular tiles oriented via a rhumb-line pattern
 * and fits them onto a spherical polygon using a tile pruner.
 *
 * <p>Unlike rectilinear tiling in RA/Dec, this tiler builds a grid aligned at
 * a 60° skew in UV space.
 * The tiles are then placed in UV coordinates, masked using a rotated polygon,
 * and filtered using a {@link TilePruner} (a {@link GreedyPruner} by default)
 * to retain only those that cover the region.
 *
 * <p>The final output is a list of RA/Dec coordinates representing the selected
 * tile centers.
 */
public final class RhumbLineTiler implements Tiler
{

    /**
     * Decides which grid candidates are kept as covering tiles.
     */
    private final TilePruner tilePruner;

    /**
     * Constructs a {@code RhumbLineTiler} with the specified pruner.
     *
     * @param iTilePruner the pruner to apply after tile placement
     */
    public RhumbLineTiler(TilePruner iTilePruner)
    {
        // Fails at construction on a null pruner rather than on first use.
        tilePruner = Objects.requireNonNull(iTilePruner);
    }

    /**
     * Constructs a {@code RhumbLineTiler} using a {@link GreedyPruner}.
     */
    public RhumbLineTiler()
    {
        this(new GreedyPruner());
    }

    @Override
    public List<Coordinate> tilePolygon(TilingParameters iTilingParams)
    {

        // Guard clause for null or empty geometry
        if (iTilingParams.polygon() == null || iTilingParams.polygon().isEmpty()) {
            return List.of();
        }

        // Set the origin for UV-space computation (reference position)
        double alpha = iTilingParams.referencePos().getX();
        double delta = iTilingParams.referencePos().getY();

        // Create an Euler rotation instance for mapping RA/Dec to UV space
        EulerRotation eulerRotationInverse = new EulerRotation(alpha, delta, iTilingParams.v3OrientDeg(), true);

        // Transform the input polygon into a UV-space polygon, aligned to local tangent coordinates
        Polygon uvPolygon = eulerRotationInverse.transform(iTilingParams.polygon());

        // Apply 60° skew to the UV-space polygon using a 2D rotation (local transform for tiling grid)
        Polygon xyPolygon = GeometryUtils.rotate2D(uvPolygon, 60.0);

        // Sanity check
        if (!xyPolygon.isValid()) {
            // Invalid geometry yields no tiles instead of reaching the pruner.
            return List.of();
        }

        // Compute bounding box of skewed polygon for tile grid generation
        Envelope xyEnvelope = xyPolygon.getEnvelopeInternal();
        double xMin = xyEnvelope.getMinX();
        double xMax = xyEnvelope.getMaxX();
        double yMin = xyEnvelope.getMinY();
        double yMax = xyEnvelope.getMaxY();

        // Compute step sizes accounting for overlap
        double stepX = Math.max(1.0E-9, iTilingParams.tileWidthDeg() - iTilingParams.overlapDeg());
        double stepY = Math.max(1.0E-9, iTilingParams.tileHeightDeg() - iTilingParams.overlapDeg());

        // Expand scan range to cover full envelope
        int xStart = (int) (xMin / stepX) - 1;
        int xEnd = (int) (xMax / stepX) + 1;
        int yStart = (int) (yMin / stepY) - 1;
        int yEnd = (int) (yMax / stepY) + 1;

        // Generate candidate tile centers in UV space
        List<Coordinate> centerCandidates = new ArrayList<>();
        for (int i = xStart; i < xEnd; i++) {
            // Row and column centers sit at half-step offsets, so column i spans [i*stepX,
            // (i+1)*stepX].
            double xCenter = (i + 0.5) * stepX;  // center of this column
            for (int j = yStart; j < yEnd; j++) {
                double yCenter = (j + 0.5) * stepY;  // center of this row
                centerCandidates.add(new Coordinate(xCenter, yCenter));
            }
        }

        // Prune overlapping or redundant tile candidates using the specified strategy
        TilePrunerResults results = tilePruner.prune(
            xyPolygon,
            iTilingParams.tileWidthDeg(),
            iTilingParams.tileHeightDeg(),
            centerCandidates
        );

        // Rotate covering centers back to UV space and discard points outside RA/Dec bounds
        List<Coordinate> coveringTiles = results.tilesSelected();
        // -60 undoes the 60° rotation applied to the polygon, returning centers to UV space.
        List<Coordinate> uvCenters = GeometryUtils.rotate2D(coveringTiles, -60.0);
        List<Coordinate> uvFilteredCenters = uvCenters.stream()
            .filter(c -> Math.abs(c.x) < 180 && Math.abs(c.y) < 90)
            .toList();

        // Create an Euler rotation instance for mapping UV to RA/Dec space
        EulerRotation eulerRotation = new EulerRotation(alpha, delta, iTilingParams.v3OrientDeg(), false);

        // Transform UV coordinates back to RA/Dec space
        return eulerRotation.transform(uvFilteredCenters);
    }
}
