/*
 * Turns an RA/Dec region polygon and a list of tiles into plane outlines and paints them on a
 * JavaFX canvas. The expected order is projectData first, then computeBounds on its two lists,
 * then MosaicCamera.computeCamera on those bounds, then draw with the result. Each point passes
 * through the Euler rotation and a 60° rotation, and then through a rotation by the orientation
 * minus 60°. Tile quads are built axis-aligned after the first rotation, so the second rotation
 * turns them together with the region.
 */
package edu.belsavel.mosaic.render;

import edu.belsavel.mosaic.util.EulerRotation;
import edu.belsavel.mosaic.util.GeometryUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.stream.Stream;

import javafx.geometry.Rectangle2D;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Polygon;

public final class MosaicRenderer {

    /** Input tile: center (RA/Dec in degrees) + sky size (arcmin). */
    public record Tile(Coordinate coordinate, double wxArcmin, double wyArcmin) {}

    /** Result of projecting all features into the display plane. */
    public record ProjectedData(List<Coordinate> regionXY, List<List<Coordinate>> tilePolysXY) {}

    /** Projects sky-space geometries into tangent-plane display coordinates. */
    public static ProjectedData projectData(Polygon iRegionRaDec,
                                            List<Tile> iTiles,
                                            Coordinate iReferencePosition,
                                            double iV3orientDeg) {
        // One rotation built from the reference position and orientation is shared by every region
        // vertex and tile center.
        EulerRotation toUV = new EulerRotation(iReferencePosition.getX(), iReferencePosition.getY(), iV3orientDeg, true);
        List<Coordinate> regionXY = new ArrayList<>();
        // getCoordinates returns the closed ring, so the first vertex appears again at the end.
        for (Coordinate skyCoord : iRegionRaDec.getCoordinates()) {
            regionXY.add(skyToXY(skyCoord, toUV));
        }

        List<List<Coordinate>> tilePolysXY = new ArrayList<>(iTiles.size());
        for (Tile tile : iTiles) {
            // Only the tile center goes through the sky rotation; its size is added afterwards in
            // plane units.
            Coordinate centerXY = skyToXY(tile.coordinate(), toUV);
            tilePolysXY.add(buildTileQuad(centerXY, tile.wxArcmin(), tile.wyArcmin()));
        }

        // Rotate by the V3 orientation less the fixed 60° display rotation
        double correctionAngle = iV3orientDeg + -60.0;
        return new ProjectedData(rotateAll(regionXY, correctionAngle), rotateAllQuads(tilePolysXY, correctionAngle));
    }

    /**
     * Full sky-to-display pipeline: Euler rotation (RA/DEC → V2/V3 degrees)
     * followed by fixed 60° rotation (V2/V3 → display plane).
     */
    private static Coordinate skyToXY(Coordinate skyCoord, EulerRotation toUV) {
        // The sky point is passed with z set to 1, and only x and y of the result are kept.
        Coordinate uvCoord = toUV.transform(new Coordinate(skyCoord.x, skyCoord.y, 1));
        return GeometryUtils.rotate2D(new Coordinate(uvCoord.x, uvCoord.y), 60.0);
    }

    // ── Tile quad ───────────────────────────────────────────────────────

    /** Converts arcminute dimensions to degrees and builds an axis-aligned quad around center. */
    private static List<Coordinate> buildTileQuad(Coordinate center, double wxArcmin, double wyArcmin) {
        // Half-sizes in degrees. Example: 10 arcmin gives 0.5 * 10 / 60 ≈ 0.0833.
        double hx = 0.5 * wxArcmin / 60;
        double hy = 0.5 * wyArcmin / 60;
        // Corners run counterclockwise from bottom-left, which forms the closed outline that
        // drawPoly fills.
        return List.of(
                new Coordinate(center.x - hx, center.y - hy),
                new Coordinate(center.x + hx, center.y - hy),
                new Coordinate(center.x + hx, center.y + hy),
                new Coordinate(center.x - hx, center.y + hy)
        );
    }

    // ── Batch rotation helpers ──────────────────────────────────────────

    private static List<Coordinate> rotateAll(List<Coordinate> points, double angleDeg) {
        // Builds a new list in the same order and leaves the input list unchanged.
        List<Coordinate> result = new ArrayList<>(points.size());
        for (Coordinate p : points) result.add(GeometryUtils.rotate2D(p, angleDeg));
        return result;
    }

    private static List<List<Coordinate>> rotateAllQuads(List<List<Coordinate>> quads, double angleDeg) {
        List<List<Coordinate>> result = new ArrayList<>(quads.size());
        for (List<Coordinate> quad : quads) result.add(rotateAll(quad, angleDeg));
        return result;
    }

    public static void draw(GraphicsContext g, ProjectedData data, MosaicCamera camera) {
        // The 8-digit hex colors carry alpha 0x33, which is about 20% opacity. The region is
        // painted first so that the tiles draw over it.
        g.setFill(Color.web("#94a3b833"));
        g.setStroke(Color.web("#334155"));
        g.setLineWidth(1.25);
        drawPoly(g, data.regionXY(), camera);

        g.setFill(Color.web("#60a5fa33"));
        g.setStroke(Color.web("#2563eb"));
        g.setLineWidth(0.6);
        data.tilePolysXY().forEach(tile -> drawPoly(g, tile, camera));
    }

    private static void drawPoly(GraphicsContext g, List<Coordinate> poly, MosaicCamera camera) {
        int n = poly.size();
        double[] xs = new double[n];
        double[] ys = new double[n];
        for (int i = 0; i < n; i++) {
            // Screen position is offset plus scale times plane coordinate, with no y flip.
            // Example: scale 100, offsetX 50, x 2 gives 250.
            xs[i] = camera.offsetX() + camera.scale() * poly.get(i).x;
            ys[i] = camera.offsetY() + camera.scale() * poly.get(i).y;
        }
        // Fills before stroking so the outline stays visible on top of the fill.
        g.fillPolygon(xs, ys, n);
        g.strokePolygon(xs, ys, n);
    }

    public static Rectangle2D computeBounds(List<Coordinate> regionPoints,
                                            List<List<Coordinate>> tileQuads) {
        // Needs at least one point. With none, the min stays +Infinity and the max stays
        // -Infinity, so the width comes out negative.
        List<Coordinate> allPoints = Stream.concat(regionPoints.stream(), tileQuads.stream().flatMap(Collection::stream)).toList();
        DoubleSummaryStatistics xStats = allPoints.stream().mapToDouble(p -> p.x).summaryStatistics();
        DoubleSummaryStatistics yStats = allPoints.stream().mapToDouble(p -> p.y).summaryStatistics();
        return new Rectangle2D(xStats.getMin(), yStats.getMin(), xStats.getMax() - xStats.getMin(), yStats.getMax() - yStats.getMin());
    }

}
