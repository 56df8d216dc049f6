/*
 * Loads the example Roman proposal, builds the Swing form of its first region target and checks
 * the RegionTilingPanel inside it. The checks cover the planner's tile-count label, its 360-point
 * PA chart, its canvas size and its reaction to new region points. Swing work runs through
 * invokeAndWait, planner fields are read on the JavaFX thread via onFx, and waitFor polls until
 * the asynchronous tiling settles.
 */
package edu.belsavel.mosaic.fx;

import static edu.belsavel.mosaic.fx.FxTestSupport.onFx;
import static edu.belsavel.mosaic.fx.FxTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.roman.apt.model.RomanRegionTarget;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.TinaDocument;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import javafx.scene.canvas.Canvas;
import javafx.scene.chart.XYChart;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RegionTilingPanelTest {

    @BeforeAll
    static void startFx() {
        // JavaFX must be running before any onFx or waitFor call.
        FxTestSupport.start();
    }

    /**
     * The form of the example's region target shows the tiling panel for its polygon; the PA chart
     * fills in; PA, overlap and zoom change the tiles; new points typed in the form are tiled.
     */
    @Test
    void regionTargetFormTilesItsPolygon() throws Exception {
        // Loads and initialises this class before the document is read.
        Class.forName("edu.belsavel.roman.apt.model.RomanProposalSpecification");
        // The basedir property, or the working directory without it, locates the examples folder.
        TinaDocument lDocument = TinaDocument.load(new File(System.getProperty("basedir", "."), "examples/roman-example.apt"));
        RomanRegionTarget lTarget = lDocument.getChildren(RomanRegionTarget.class, true).get(0);
        // One-element arrays let the Swing lambda hand its results out.
        JComponent[] lForm = new JComponent[1];
        RegionTilingPanel[] lPanel = new RegionTilingPanel[1];
        JFrame lFrame = new JFrame("region target");
        SwingUtilities.invokeAndWait(() -> {
            lForm[0] = FormFactory.getForm(lTarget, a -> { });
            lPanel[0] = find(lForm[0], RegionTilingPanel.class).get(0);
            lFrame.add(new JScrollPane(lForm[0]));
            lFrame.pack();
            lFrame.setVisible(true);
        });
        try {
            // count gives -1 until the label is all digits, so this waits for a real, positive
            // count.
            waitFor(() -> lPanel[0].fPlanner != null && count(lPanel[0].fPlanner) > 0);
            RomanRegionPlanner lPlanner = lPanel[0].fPlanner;
            int lCount = onFx(() -> count(lPlanner));
            assertEquals(lCount, onFx(() -> lPlanner.getMosaic().tileCenters().size()));
            // Waits until the chart is complete and its PA 0 value equals the label.
            waitFor(() -> chartAt(lPlanner, 0) == lCount);

            // a PA where the chart shows another count gives that count
            int lPa = onFx(() -> {
                // First PA whose chart count differs from the current one, or -1 if all 360 match.
                for (int i = 0; i < 360; i++) {
                    if (chartAt(lPlanner, i) != lCount) {
                        return i;
                    }
                }
                return -1;
            });
            assertTrue(lPa > 0);
            int lPaCount = chartAt(lPlanner, lPa);
            // The Callable returns null only because onFx needs a value.
            onFx(() -> { lPlanner.planningOrientationDegrees.setValue(lPa); return null; });
            assertEquals(lPaCount, (int) onFx(() -> count(lPlanner)));

            // more overlap, more tiles
            onFx(() -> { lPlanner.overlapTextArcmin.setText("8"); return null; });
            int lOverlapCount = onFx(() -> count(lPlanner));
            assertTrue(lOverlapCount > lPaCount, lOverlapCount + " > " + lPaCount);

            // zooming in draws the same tiles about twice as large
            double lWidth = onFx(() -> canvas(lPlanner).getWidth());
            onFx(() -> { lPlanner.zoom.setValue(2.0); return null; });
            double lZoomedWidth = onFx(() -> canvas(lPlanner).getWidth());
            // A threshold of 1.8 rather than 2 leaves margin for a canvas that does not exactly
            // double.
            assertTrue(lZoomedWidth > 1.8 * lWidth, lZoomedWidth + " vs " + lWidth);
            assertEquals(lOverlapCount, (int) onFx(() -> count(lPlanner)));

            // points typed in the form: the panel tiles the larger region
            JTextField lPoints = find(lForm[0], JTextField.class).stream()
                    .filter(f -> f.getText().startsWith("269.5 -29.5")).findFirst().orElseThrow();
            SwingUtilities.invokeAndWait(() -> {
                lPoints.setText("269.0 -30.0, 271.0 -30.0, 271.0 -28.5, 269.0 -28.5");
                // postActionEvent fires the field's action listeners as Enter would.
                lPoints.postActionEvent();
            });
            waitFor(() -> count(lPlanner) > lOverlapCount);

            // points that make no region: the error shows at Region Points
            SwingUtilities.invokeAndWait(() -> {
                lPoints.setText("269.0 -30.0, bogus");
                lPoints.postActionEvent();
                JLabel lLabel = find(lForm[0], JLabel.class).stream()
                        .filter(l -> RomanRegionTarget.REGION_POINTS.equals(l.getText())).findFirst().orElseThrow();
                // String.valueOf turns a null tooltip into "null" instead of throwing.
                assertTrue(String.valueOf(lLabel.getToolTipText()).contains("The region needs at least three vertices"), lLabel.getToolTipText());
            });
        } finally {
            // In finally, so the frame is disposed even when an assertion fails.
            SwingUtilities.invokeAndWait(lFrame::dispose);
        }
    }

    /**
     * Depth-first; each parent comes before its descendants.
     */
    private static <T> List<T> find(Container iContainer, Class<T> iClass) {
        List<T> lFound = new ArrayList<>();
        for (Component lChild : iContainer.getComponents()) {
            if (iClass.isInstance(lChild)) {
                lFound.add(iClass.cast(lChild));
            }
            if (lChild instanceof Container lContainer) {
                lFound.addAll(find(lContainer, iClass));
            }
        }
        return lFound;
    }

    private static int count(RomanRegionPlanner iPlanner) {
        String lText = iPlanner.tileCount.getText();
        return lText.matches("\\d+") ? Integer.parseInt(lText) : -1;
    }

    /** The chart's tile count at this aperture PA, or -1 while the chart is not complete. */
    private static int chartAt(RomanRegionPlanner iPlanner, int iPa) {
        if (iPlanner.tileCountChart.getData().size() != 1) {
            return -1;
        }
        List<XYChart.Data<Number, Number>> lData = iPlanner.tileCountChart.getData().get(0).getData();
        // A complete chart has 360 points indexed by PA in degrees.
        return lData.size() == 360 ? lData.get(iPa).getYValue().intValue() : -1;
    }

    private static Canvas canvas(RomanRegionPlanner iPlanner) {
        return (Canvas) iPlanner.fxMosaic.getChildren().get(0);
    }
}
