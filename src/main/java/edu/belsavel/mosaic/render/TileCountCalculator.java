package edu.belsavel.mosaic.render;

import edu.belsavel.mosaic.strategy.Mosaic;
import edu.belsavel.mosaic.strategy.Tiler;
import edu.belsavel.mosaic.strategy.TilingParameters;
import edu.belsavel.mosaic.util.AngleUtils;
import edu.belsavel.mosaic.util.GeometryUtils;

import java.util.IntSummaryStatistics;
import java.util.List;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.scene.chart.Axis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ProgressBar;

/**
 * A class that executes the core algorithm to calculate the number of mosaic tiles
 * needed for a specific geometry as a function of Aperture orientation.
 */
public final class TileCountCalculator
{

    private static final Logger LOGGER = Logger.getLogger(TileCountCalculator.class.getName());

    /**
     * Guards every read and write of currentTask, which the calling thread swaps and the FX thread
     * clears after completion.
     */
    private final Object taskLock = new Object();

    // Tags each UI request so stale callbacks don't touch the chart
    private final AtomicInteger generation = new AtomicInteger(0);

    // The currently-running task (if any)
    private Task<XYChart.Series<Number, Number>> currentTask = null;

    /**
     * Calculates the number of mosaic tiles required to cover the specified target geometry
     * as a function of Aperture orientation angle (0°–359°, in 1° increments).
     *
     * <p>This method runs the tiling calculation for each aperture orientation angle (0–359°),
     * converted to V3 position angle, and plots the corresponding tile counts on the provided
     * {@link LineChart}.
     * It also updates the {@link ProgressBar} to reflect the iterative progress.</p>
     *
     * <p>If the input polygon is not defined, or the tile width or height does not exceed
     * the overlap, the method clears the chart and hides the progress bar without
     * performing any calculations.</p>
     *
     * <p><b>Threading:</b><br>
     * This method creates and launches a background {@link Task}.
     * Previous calculations are automatically canceled before new ones are started.
     * UI updates are performed on the JavaFX Application Thread via
     * {@code Platform.runLater(...)}.</p>
     *
     * <p><b>Synchronization:</b><br>
     * Calculation tasks are synchronized through an internal lock object ({@code taskLock}),
     * and outdated callbacks are ignored using an {@link AtomicInteger} generation counter.</p>
     *
     * @param iTilingParameters the {@link TilingParameters} that define the geometry, tile size, and overlap to use
     * @param iTiler            the {@link Tiler} used to compute tile placements for each orientation
     * @param iChart            the {@link LineChart} on which tile count results will be plotted
     * @param iProgressBar      the {@link ProgressBar} used to display calculation progress
     */
    public void calculate(TilingParameters iTilingParameters, Tiler iTiler, LineChart<Number, Number> iChart, ProgressBar iProgressBar)
    {
        // Guard clause
        if (!GeometryUtils.isRegionDefined(iTilingParameters.polygon()) ||
            iTilingParameters.tileWidthDeg() - iTilingParameters.overlapDeg() <= 0 ||
            iTilingParameters.tileHeightDeg() - iTilingParameters.overlapDeg() <= 0) {

            // Bumping the generation here also invalidates callbacks of any earlier task still
            // pending, so a later valid request always wins over this clear.
            int g = generation.incrementAndGet();
            Platform.runLater(() -> {
                if (g != generation.get()) return;
                iChart.getData().clear();
                iProgressBar.progressProperty().unbind();
                iProgressBar.setVisible(false);
            });
            return;
        }

        // Each request takes a fresh generation; every UI callback below checks both this number
        // and task identity before touching the chart or progress bar.
        int g = generation.incrementAndGet();

        Task<XYChart.Series<Number, Number>> task = createSeriesTask(iTilingParameters, iTiler);
        synchronized (taskLock) {
            // The replaced task's own handlers then find a newer generation and do nothing, so a
            // cancelled run never hides the new progress bar.
            if (currentTask != null) currentTask.cancel();
            currentTask = task;
        }

        Platform.runLater(() -> {
            if (g != generation.get() || task != currentTask) return;
            iChart.getData().clear();
            iProgressBar.progressProperty().unbind();
            // Unbinding first is required because JavaFX throws when setting a bound property.
            iProgressBar.setProgress(0);
            iProgressBar.setVisible(true);
            iProgressBar.progressProperty().bind(task.progressProperty());
        });

        // All three handlers are registered before the thread starts at the bottom, so a fast
        // finish cannot slip past them.
        task.setOnSucceeded(e -> Platform.runLater(() -> {
            if (g != generation.get() || task != currentTask) return;
            XYChart.Series<Number, Number> series = task.getValue();
            if (series != null) {
                iChart.getData().setAll(List.of(series));

                // Adjust Y-axis bounds to the data range rounded outward to multiples of 5
                Axis<?> yAxisRaw = iChart.getYAxis();
                if (yAxisRaw instanceof NumberAxis yAxis) {
                    IntSummaryStatistics stats = series.getData().stream()
                        .map(XYChart.Data::getYValue).mapToInt(Number::intValue)
                        .summaryStatistics();

                    // Pad by ±1 so edges don't touch chart frame
                    int lower = Math.floorDiv(stats.getMin() - 1, 5) * 5;
                    // The extra +5 keeps one full step of headroom, e.g. a maximum of 24 gives
                    // floorDiv(25,5)*5+5 = 30.
                    int upper = Math.floorDiv(stats.getMax() + 1, 5) * 5 + 5;

                    yAxis.setLowerBound(lower);
                    yAxis.setUpperBound(upper);
                }

                // Adjust X-axis bounds to full 0–360 range for planning orientation
                Axis<?> xAxisRaw = iChart.getXAxis();
                if (xAxisRaw instanceof NumberAxis xAxis) {
                    xAxis.setLowerBound(0);
                    xAxis.setUpperBound(360);
                    xAxis.setTickUnit(30);
                }
            }
            synchronized (taskLock) {
                // Only clear the slot if it still holds this task, so a newer task installed in
                // the meantime stays cancellable.
                if (currentTask == task) currentTask = null;
            }
            iProgressBar.progressProperty().unbind();
            iProgressBar.setVisible(false);
        }));

        task.setOnCancelled(e -> Platform.runLater(() -> {
            if (g != generation.get() || task != currentTask) return;
            LOGGER.log(Level.INFO, "Tile count calculation was cancelled.");
            synchronized (taskLock) {
                if (currentTask == task) currentTask = null;
            }
            iProgressBar.progressProperty().unbind();
            iProgressBar.setVisible(false);
        }));

        task.setOnFailed(e -> Platform.runLater(() -> {
            if (g != generation.get() || task != currentTask) return;
            LOGGER.log(Level.SEVERE, "Tile count calculation failed", task.getException());
            synchronized (taskLock) {
                if (currentTask == task) currentTask = null;
            }
            iProgressBar.progressProperty().unbind();
            iProgressBar.setVisible(false);
        }));

        // Daemon so an unfinished calculation never keeps the JVM alive after the application
        // exits.
        Thread background = new Thread(task, "TileCountCalculator");
        background.setDaemon(true);
        background.start();
    }

    /**
     * Builds a {@link Task} that computes tile counts for each aperture orientation angle in the range [0°, 360°).
     *
     * <p>The returned task:
     * <ul>
     *   <li>Runs the tiling algorithm for each integer degree orientation</li>
     *   <li>Reports progress via {@link Task#updateProgress(long, long)}</li>
     *   <li>Constructs a JavaFX {@link XYChart.Series} mapping (angle → tile count)</li>
     * </ul>
     * </p>
     *
     * @param tilingParameters the {@link TilingParameters} defining the target geometry and tiling configuration
     * @param iTiler           the {@link Tiler} used to compute tile coverage for each orientation
     * @return a configured task that calculates and returns a tile count series
     *         once completed
     */
    private Task<XYChart.Series<Number, Number>> createSeriesTask(TilingParameters tilingParameters, Tiler iTiler)
    {
        return new Task<>() {
            // Held on the task so the finally block can shut down the executor whichever way the
            // loop exits.
            private ExecutorService exec;

            @Override protected XYChart.Series<Number, Number> call() {
                XYChart.Series<Number, Number> series = new XYChart.Series<>();

                @SuppressWarnings("unchecked")
                XYChart.Data<Number, Number>[] buffer = new XYChart.Data[360];

                updateProgress(0, 360);
                boolean userCancelled = false;
                try {
                    // One virtual thread per angle, so all 360 tiling runs may proceed
                    // concurrently.
                    exec = Executors.newVirtualThreadPerTaskExecutor();
                    var ecs = new ExecutorCompletionService<XYChart.Data<Number, Number>>(exec);

                    // Submit all angles as separate tasks
                    for (int ang = 0; ang < 360; ang++) {
                        final int planningOrient = ang;
                        ecs.submit(() -> {
                            // A null result is dropped by the collector, leaving that angle out of
                            // the series.
                            if (isCancelled()) return null;

                            // Convert here (per task) from planning to true V3
                            double v3OrientDeg = AngleUtils.apertureToV3pa(planningOrient);
                            TilingParameters params = tilingParameters.withV3OrientDeg(v3OrientDeg);

                            Mosaic mosaic = iTiler.generateMosaic(params);
                            int tileCount = mosaic.tileCenters().size();
                            // The X value is the planning angle 0..359, not the V3 angle, and
                            // doubles as the buffer index.
                            return new XYChart.Data<>(planningOrient, tileCount);
                        });
                    }

                    // Take them in completion order; bail early on cancel
                    for (int done = 0; done < 360; done++) {
                        if (isCancelled()) { userCancelled = true; break; }
                        try {
                            Future<XYChart.Data<Number, Number>> f = ecs.take();
                            if (f != null) {
                                XYChart.Data<Number, Number> d = f.get();
                                if (d != null) buffer[d.getXValue().intValue()] = d;
                            }
                            // Progress counts finished angles, including ones whose subtask threw.
                            updateProgress(done + 1, 360);
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                            LOGGER.log(Level.INFO, "Tile count task interrupted at " + done + "/360.");
                            break;
                        } catch (Exception ex) {
                            LOGGER.log(Level.WARNING, "Tile count task failed for one angle: " + ex.getMessage(), ex);
                            updateProgress(done + 1, 360);
                        }
                    }
                } finally {
                    if (exec != null) {
                        // shutdownNow interrupts running subtasks; shutdown lets them finish.
                        if (userCancelled || isCancelled()) {
                            // Ask tasks to stop quickly
                            exec.shutdownNow();
                        } else {
                            // Let in-flight tasks complete
                            exec.shutdown();
                        }
                        try {
                            // After 5 s the wait is abandoned with a warning and the task returns
                            // anyway.
                            if (!exec.awaitTermination(5, TimeUnit.SECONDS)) {
                                LOGGER.log(Level.WARNING, "Tile count executor did not terminate cleanly.");
                            }
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                            LOGGER.log(Level.INFO, "Interrupted while awaiting executor termination.");
                        }
                    }
                }

                // A cancelled task returns an empty series; the generation checks keep any handler
                // of a replaced task from plotting it.
                if (isCancelled()) return series;

                // Add in ascending order without locks
                for (int ang = 0; ang < 360; ang++) {
                    XYChart.Data<Number, Number> d = buffer[ang];
                    if (d != null) series.getData().add(d);
                }
                return series;
            }
        };
    }
}
