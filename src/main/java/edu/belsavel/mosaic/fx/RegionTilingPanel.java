package edu.belsavel.mosaic.fx;

import edu.belsavel.mosaic.util.GeometryUtils;
import edu.belsavel.roman.apt.model.RomanRegionTarget;

import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Polygon;

/**
 * The tiling panel in a Roman region target's form: a {@link RomanRegionPlanner} in a JFXPanel,
 * tiling the target's polygon and tiling it again when its points change.
 */
public class RegionTilingPanel extends JFXPanel {

    private static final long serialVersionUID = 1L;

    private final transient RomanRegionTarget fTarget;
    private final transient PropertyChangeListener fPointsListener = e -> showRegion();
    /** Made and used on the JavaFX thread. */
    transient RomanRegionPlanner fPlanner;

    public RegionTilingPanel(RomanRegionTarget iTarget) {
        fTarget = iTarget;
        setPreferredSize(new Dimension(720, 420));
        // Closing a window must not stop JavaFX, which the other forms still use.
        Platform.setImplicitExit(false);
        // The scene is made on the JavaFX thread, and waited for: JavaFX's scene-graph classes must
        // not be first loaded by both threads at once (they deadlock doing so when addNotify runs).
        FutureTask<Scene> lScene = new FutureTask<>(() -> {
            fPlanner = new RomanRegionPlanner();
            return fPlanner.start();
        });
        Platform.runLater(lScene);
        try {
            setScene(lScene.get());
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException("The tiling panel could not be made", e);
        }
        showRegion();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        fTarget.addPropertyChangeListener(RomanRegionTarget.REGION_POINTS, fPointsListener);
    }

    @Override
    public void removeNotify() {
        fTarget.removePropertyChangeListener(RomanRegionTarget.REGION_POINTS, fPointsListener);
        super.removeNotify();
    }

    /** Hands the target's vertices (RA, Dec in degrees) to the planner; fewer than three give no region. */
    private void showRegion() {
        Coordinate[] lCorners = fTarget.getRegionTargetPoints().stream()
                .map(p -> new Coordinate(p.raDec().ra().inDegrees(), p.raDec().dec().inDegrees()))
                .toArray(Coordinate[]::new);
        Polygon lRegion = (lCorners.length < 3) ? GeometryUtils.gf.createPolygon() : GeometryUtils.findSmallerWorldPolygon(lCorners);
        Platform.runLater(() -> fPlanner.setRegionTarget(lRegion));
    }
}
