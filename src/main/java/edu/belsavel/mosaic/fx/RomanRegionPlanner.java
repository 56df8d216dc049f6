/*
 * Builds a JavaFX planner view that covers a polygon region with rectangular tiles and draws the
 * result on a zoomable, pannable canvas. Tile width, height, overlap and aperture PA live in
 * double properties that the text fields and slider bind to. Changing any of them re-renders, and
 * size or overlap changes also refresh the tile-count chart through TileCountCalculator. start()
 * runs commonInitialization to wire listeners and the scroll pane, then finalizeInitialization to
 * place the controls beside it. render() gets a mosaic from getMosaic and the shared tiler,
 * projects region and tiles with MosaicRenderer, fits them with MosaicCamera and paints one Canvas
 * held in fxMosaic.
 */
package edu.belsavel.mosaic.fx;

import edu.belsavel.mosaic.render.MosaicCamera;
import edu.belsavel.mosaic.render.MosaicRenderer;
import edu.belsavel.mosaic.render.TileCountCalculator;
import edu.belsavel.mosaic.strategy.Mosaic;
import edu.belsavel.mosaic.strategy.RhumbLineTiler;
import edu.belsavel.mosaic.strategy.Tiler;
import edu.belsavel.mosaic.strategy.TilingParameters;
import edu.belsavel.mosaic.util.AngleUtils;
import edu.belsavel.mosaic.util.General;
import edu.belsavel.mosaic.util.GeometryUtils;

import java.util.List;
import java.util.stream.DoubleStream;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.converter.NumberStringConverter;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Polygon;

/**
 * Holds its region in regionTarget, which starts as an empty polygon, so until setRegionTarget is
 * called render only clears the canvas and shows a count of 0.
 */
public class RomanRegionPlanner
{
	public static final String APERTURE_PA = "Aperture PA";
	/**
	 * One tiler instance serves both getMosaic and the tile-count chart calculation, so the
	 * plotted counts and the drawn mosaic come from the same tiling logic.
	 */
	private final Tiler tiler = new RhumbLineTiler();

	/**
	 * Lower clamp used by getTileWidthArcmin and getTileHeightArcmin: a stored width of 5 arcmin
	 * is tiled and drawn as 20.
	 */
	public static final double MinTileSizeArcmin = 20.0d;
	/**
	 * Used both as the left and right padding of the control grid and as the padding handed to
	 * MosaicCamera.
	 */
	private static final double PAD = 20;

	public static final double DefaultTileWidthArcmin = General.WX_UNADJUSTED_ARCMIN;
	public static final double DefaultTileHeightArcmin = General.WY_UNADJUSTED_ARCMIN;
	public static final double DefaultOverlapArcmin = 0;
	public static final double DefaultPlanningOrientationDegrees = 0.0;
	static final double MinPlanningOrientationDegrees = 0.0;
	static final double MaxPlanningOrientationDegrees = 360.0;

	/**
	 * Zoom slider range; getSlider starts the slider at this minimum, and commonInitialization
	 * later moves it to 1.0.
	 */
	private static final double MinZoom = 0.2;
	private static final double MaxZoom = 5.0;

	// TextField column counts.
	private static final int TileSizeTextBoxColumns = 7;

	/**
	 * Shared by the width and height fields, so a value of 45.678 is shown as "45.7".
	 */
	private static final NumberStringConverter TileSizeConverter = new NumberStringConverter("#0.0");

	/**
	 * These properties hold the planner state; fields and slider bind to them, and the getters
	 * read them with clamping applied.
	 */
	final DoubleProperty tileWidthValueArcmin = new SimpleDoubleProperty(DefaultTileWidthArcmin);
	final DoubleProperty tileHeightValueArcmin = new SimpleDoubleProperty(DefaultTileHeightArcmin);
	final DoubleProperty overlapValueArcmin = new SimpleDoubleProperty(DefaultOverlapArcmin);
	final DoubleProperty planningOrientationValue = new SimpleDoubleProperty(DefaultPlanningOrientationDegrees);

	final ScrollPane scrollPane = new ScrollPane();

	final TextField tileWidthTextArcmin = new TextField();
	final TextField tileHeightTextArcmin = new TextField();
	final TextField overlapTextArcmin = new TextField();
	final Slider planningOrientationDegrees = getSlider(MinPlanningOrientationDegrees, MaxPlanningOrientationDegrees);
	final TextField planningOrientationDegreesText = new TextField();
	private final TileCountCalculator tileCountCalculator = new TileCountCalculator();

	Polygon regionTarget = GeometryUtils.gf.createPolygon(); // default value is an empty polygon.
	/**
	 * Group whose only content is the canvas created by ensureCanvas; start() rotates it by 180
	 * degrees.
	 */
	final Group fxMosaic = new Group();
	final Text tileCount = new Text("Tiles: ");
	final Slider zoom = getSlider(MinZoom, MaxZoom);
	private boolean suspendScrollRender = false;
	/**
	 * Fixed axis ranges: aperture PA 0 to 360 in steps of 45, tile count 100 to 300.
	 */
	final NumberAxis tileOrientAxis = new NumberAxis(APERTURE_PA, 0, 360, 45);
	final NumberAxis tileCountAxis = new NumberAxis("Tile Count", 100, 300, 5);
	final LineChart<Number, Number> tileCountChart = new LineChart<>(tileOrientAxis, tileCountAxis);
	/**
	 * Handed to the tile-count calculator along with the chart; its visibility drives layout
	 * because of the binding in start().
	 */
	final ProgressBar progressBar = new ProgressBar();

	public Scene start()
	{
		// Must run before finalizeInitialization, which places the scroll pane whose content and
		// listeners are configured here.
		commonInitialization();

		// Finalize
		tileCountChart.setMaxSize(350, 200);
		fxMosaic.setRotate(180d);
		progressBar.setVisible(false); // valid values are -1.0 (indeterminate) or 0.0-1.0 (100% done)
		// Binding managed to visible makes the hidden bar take no space in the VBox.
		progressBar.managedProperty().bind(progressBar.visibleProperty());
		progressBar.setMaxWidth(Double.MAX_VALUE);

		Pane pane = finalizeInitialization(tileCountChart, progressBar);

		return new Scene(pane);
	}

	/**
	 * @wbp.parser.entryPoint
	 */
	final void commonInitialization()
	{
		// Shared by width, height and overlap: the chart is recomputed first, then the mosaic is
		// redrawn.
		ChangeListener<Number> restartTilingListener = (observable, oldValue, newValue) -> {
			calculateTileCountChart();
			planAndDisplay(false);
		};

		tileWidthValueArcmin.addListener(restartTilingListener);
		tileWidthTextArcmin.textProperty().bindBidirectional(tileWidthValueArcmin, TileSizeConverter);
		tileWidthTextArcmin.setPrefColumnCount(TileSizeTextBoxColumns);

		tileHeightValueArcmin.addListener(restartTilingListener);
		tileHeightTextArcmin.textProperty().bindBidirectional(tileHeightValueArcmin, TileSizeConverter);
		tileHeightTextArcmin.setPrefColumnCount(TileSizeTextBoxColumns);

		overlapValueArcmin.addListener(restartTilingListener);
		// Overlap uses a default NumberStringConverter rather than the one-decimal format of the
		// tile sizes.
		overlapTextArcmin.textProperty().bindBidirectional(overlapValueArcmin, new NumberStringConverter());

		// Orientation changes only redraw the mosaic and leave the chart untouched; the chart's x
		// axis already covers aperture PA from 0 to 360.
		planningOrientationValue.addListener((observable, oldValue, newValue) -> {
			planAndDisplay(false);
		});
		// Slider and text field both bind to the same property, so editing either one moves the
		// other and fires the listener once.
		planningOrientationDegrees.valueProperty().bindBidirectional(planningOrientationValue);
		planningOrientationDegreesText.textProperty().bindBidirectional(planningOrientationValue, new NumberStringConverter());

		tileCountChart.setCreateSymbols(false);
		tileCountChart.setLegendVisible(false);

		// The StackPane is the scroll content that render resizes to the zoomed layout size, which
		// is what gives the scroll bars their range.
		StackPane zoomRoot = new StackPane(fxMosaic);
		scrollPane.setContent(zoomRoot);
		scrollPane.setPannable(true);
		scrollPane.setFitToWidth(false);
		scrollPane.setFitToHeight(false);
		scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
		scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);

		// Keeps the content point at the viewport centre fixed while zooming. Example: viewport
		// 800 wide at zoom 1 gives layout 800, nothing to scroll and centre 400; at zoom 2 the
		// layout is 1600, the centre maps to 800, scrollable width is 800, so targetH = (800 -
		// 400) / 800 = 0.5.
		zoom.valueProperty().addListener((observable, oldValue, newValue) -> {
			Bounds viewport = scrollPane.getViewportBounds();
			// Clamped to 1 so the arithmetic stays finite before the pane has a real size.
			double vpWidth = Math.max(1.0, viewport.getWidth());
			double vpHeight = Math.max(1.0, viewport.getHeight());

			// Same rule as render: the layout is never smaller than the viewport.
			double oldLayoutWidth = Math.max(vpWidth, vpWidth * oldValue.doubleValue());
			double oldLayoutHeight = Math.max(vpHeight, vpHeight * oldValue.doubleValue());
			double scrollableWidthOld = Math.max(0.0, oldLayoutWidth - vpWidth);
			double scrollableHeightOld = Math.max(0.0, oldLayoutHeight - vpHeight);

			double currentCenterX = scrollPane.getHvalue() * scrollableWidthOld + vpWidth / 2.0;
			double currentCenterY = scrollPane.getVvalue() * scrollableHeightOld + vpHeight / 2.0;

			// oldValue comes from a slider whose minimum is 0.2, so this ratio never divides by
			// zero.
			double scale = newValue.doubleValue() / oldValue.doubleValue();
			double newLayoutWidth = Math.max(vpWidth, vpWidth * newValue.doubleValue());
			double newLayoutHeight = Math.max(vpHeight, vpHeight * newValue.doubleValue());

			double distanceFromOldCenterX = currentCenterX - oldLayoutWidth / 2.0;
			double distanceFromOldCenterY = currentCenterY - oldLayoutHeight / 2.0;
			double newCenterX = newLayoutWidth / 2.0 + distanceFromOldCenterX * scale;
			double newCenterY = newLayoutHeight / 2.0 + distanceFromOldCenterY * scale;

			double newScrollableWidth = Math.max(0.0, newLayoutWidth - vpWidth);
			double newScrollableHeight = Math.max(0.0, newLayoutHeight - vpHeight);
			double targetH = newScrollableWidth > 0.0 ? (newCenterX - vpWidth / 2.0) / newScrollableWidth : 0.0;
			double targetV = newScrollableHeight > 0.0 ? (newCenterY - vpHeight / 2.0) / newScrollableHeight : 0.0;

			suspendScrollRender = true;
			try {
				// Rendering resizes the content, and applyCss plus layout make the scroll pane
				// pick up the new extents before the scroll positions are set.
				render();
				scrollPane.applyCss();
				scrollPane.layout();
				// With nothing to scroll, the target is 0 and the current position is left alone.
				if (newScrollableWidth > 0.0) {
					scrollPane.setHvalue(targetH);
				}
				if (newScrollableHeight > 0.0) {
					scrollPane.setVvalue(targetV);
				}
			} finally {
				suspendScrollRender = false;
			}
		});

		// Panning changes h/v values, which redraws, so the scroll position set by the zoom
		// listener also triggers a render.
		scrollPane.hvalueProperty().addListener((observable, oldValue, newValue) -> render());
		scrollPane.vvalueProperty().addListener((observable, oldValue, newValue) -> render());
		// Moving from the slider minimum of 0.2 to 1.0 fires the zoom listener once during
		// initialization.
		zoom.setValue(1.0);

		scrollPane.viewportBoundsProperty().addListener((observable, oldValue, newValue) -> render());
		// Deferred so one render happens after the scene has laid out and the viewport bounds are
		// real.
		Platform.runLater(this::render);
	}

	/**
	 * Stacks the control grid and then the given nodes in a left column, with the mosaic scroll
	 * pane in the centre.
	 */
	final Pane finalizeInitialization(Node... iNodes)
	{
		VBox vbox = new VBox();

		vbox.getChildren().addAll(getControls());
		vbox.getChildren().addAll(iNodes);

		BorderPane bp = new BorderPane();
		bp.setLeft(vbox);
		bp.setCenter(scrollPane);
		return bp;
	}

	public static Slider getSlider(double iMin, double iMax)
	{
		return getSlider(iMin, iMax, iMin);
	}

	public static Slider getSlider(double iMin, double iMax, double iValue)
	{
		// A start value outside the range is rejected, for example getSlider(0, 360, 400) throws
		// IllegalArgumentException.
		if ((iValue < iMin) || (iValue > iMax)) {
			String errorMsg = String.format("Slider value must be between %.2f and %.2f. Was: %.2f", iMin, iMax, iValue);
			throw new IllegalArgumentException(errorMsg);
		}

		Slider slider = new Slider(iMin, iMax, iValue);
		slider.setShowTickLabels(true);
		slider.setShowTickMarks(true);
		return slider;
	}

	/**
	 * @wbp.parser.entryPoint
	 */
	GridPane getControls()
	{
		GridPane gridPane = new GridPane();

		gridPane.add(new Text("Segment Width:"), 0, 0);
		gridPane.add(tileWidthTextArcmin, 1, 0);
		// Width and height fields are disabled, so only overlap and PA can be edited here; the
		// public setters still change the sizes.
		tileWidthTextArcmin.setDisable(true);
		gridPane.add(new Text("arcmin"), 2, 0);

		gridPane.add(new Text("Segment Height:"), 0, 1);
		gridPane.add(tileHeightTextArcmin, 1, 1);
		tileHeightTextArcmin.setDisable(true);
		gridPane.add(new Text("arcmin"), 2, 1);

		gridPane.add(new Text("Segment Overlap:"), 0, 2);
		gridPane.add(overlapTextArcmin, 1, 2);
		gridPane.add(new Text("arcmin"), 2, 2);

		gridPane.add(new Text(APERTURE_PA), 0, 3);
		gridPane.add(planningOrientationDegreesText, 1, 3);
		gridPane.add(planningOrientationDegrees, 2, 3);

		gridPane.add(new Text("Zoom:"), 0, 4);
		// Zoom slider spans two columns to use the space of both the field and unit columns.
		gridPane.add(zoom, 1, 4, 2, 1);

		gridPane.add(new Text("Tile Count:"), 0, 5);
		gridPane.add(tileCount, 1, 5);

		gridPane.setPadding(new Insets(2, PAD, 2, PAD));
		gridPane.setHgap(2);
		gridPane.setVgap(2);

		// Fixed widths for label, field and unit or slider columns.
		ColumnConstraints c1 = new ColumnConstraints(120);
		ColumnConstraints c2 = new ColumnConstraints(50);
		ColumnConstraints c3 = new ColumnConstraints(130);
		gridPane.getColumnConstraints().addAll(c1, c2, c3);

		return gridPane;
	}

	public DoubleProperty tileWidthPropertyArcmin()
	{
		return tileWidthValueArcmin;
	}

	public void setTileWidthArcmin(double iTileWidth)
	{
		tileWidthValueArcmin.setValue(iTileWidth);
	}

	double getTileWidthArcmin()
	{
		// Reads the raw property but never reports less than MinTileSizeArcmin.
		return Math.max(tileWidthValueArcmin.getValue(), MinTileSizeArcmin);
	}

	double getTileWidthDegrees()
	{
		return AngleUtils.arcminToDegrees(getTileWidthArcmin());
	}

	public DoubleProperty tileHeightPropertyArcmin()
	{
		return tileHeightValueArcmin;
	}

	public void setTileHeightArcmin(double iTileHeight)
	{
		tileHeightValueArcmin.setValue(iTileHeight);
	}

	double getTileHeightArcmin()
	{
		return Math.max(tileHeightValueArcmin.getValue(), MinTileSizeArcmin);
	}

	double getTileHeightDegrees()
	{
		return AngleUtils.arcminToDegrees(getTileHeightArcmin());
	}

	public DoubleProperty overlapPropertyArcmin()
	{
		return overlapValueArcmin;
	}

	public void setOverlapArcmin(double iOverlap)
	{
		overlapValueArcmin.setValue(iOverlap);
	}

	double getOverlapArcmin()
	{
		// Overlap is capped at half of the smaller clamped tile side: width 20, height 30 and
		// overlap 50 give min(50, 10, 15) = 10.
		double overlap = overlapValueArcmin.getValue();

		double halfWidthArcmin = getTileWidthArcmin() / 2.0;
		double halfHeightArcmin = getTileHeightArcmin() / 2.0;
		return DoubleStream.of(overlap, halfWidthArcmin, halfHeightArcmin).min().getAsDouble();
	}

	double getOverlapDegrees()
	{
		return AngleUtils.arcminToUnnormalizedDegrees(getOverlapArcmin());
	}

	public DoubleProperty planningOrientationPropertyDegrees()
	{
		return planningOrientationValue;
	}

	/**
	 * Takes an int, so a fractional PA can only be set through the property, text field or slider.
	 */
	public void setPlanningOrientationDegrees(int iPlanningOrientation)
	{
		planningOrientationValue.setValue(iPlanningOrientation);
	}

	public double getV3OrientDegrees()
	{
		// The property holds aperture PA; tiling and projection work in the V3 PA returned here.
		return AngleUtils.apertureToV3pa(planningOrientationValue.doubleValue());
	}

	Tiler getTiler()
	{
		return tiler;
	}

	public void setRegionTarget(Polygon iRegionTarget)
	{
		// Stores a JTS deep copy so later changes to the caller's polygon do not affect the plan;
		// then both redraws and refreshes the chart.
		regionTarget = (Polygon) iRegionTarget.copy();
		planAndDisplay(true);
	}

	@SuppressWarnings("unused")
	private void withSuspendedRendering(Runnable action)
	{
		boolean previousState = suspendScrollRender;
		suspendScrollRender = true;
		try {
			action.run();
		} finally {
			suspendScrollRender = previousState;
			if (!suspendScrollRender) {
				render();
			}
		}
	}

	private void calculateTileCountChart()
	{
		// The chart calculation runs even without a defined region, using EMPTY_COORDINATE as its
		// reference point.
		Coordinate referencePos = GeometryUtils.isRegionDefined(regionTarget)
			? regionTarget.getCentroid().getCoordinate() : GeometryUtils.EMPTY_COORDINATE;

		TilingParameters params = new TilingParameters(
			regionTarget, referencePos, getV3OrientDegrees(), getTileWidthDegrees(), getTileHeightDegrees(), getOverlapDegrees()
		);

		tileCountCalculator.calculate(params, tiler, tileCountChart, progressBar);
	}

	private void planAndDisplay(boolean iUpdateCharts)
	{
		// Always redraws; the chart is recomputed only when the caller asks, as setRegionTarget
		// does.
		render();
		if (iUpdateCharts) {
			calculateTileCountChart();
		}
	}

	public Mosaic getMosaic()
	{
		// An undefined region yields Mosaic.EMPTY instead of asking the tiler.
		if (!GeometryUtils.isRegionDefined(regionTarget)) {
			return Mosaic.EMPTY;
		}

		double widthDegrees = getTileWidthDegrees();
		double heightDegrees = getTileHeightDegrees();
		double overlapDegrees = getOverlapDegrees();
		// Rejects a zero or negative spacing between tile centres, where spacing is tile size
		// minus overlap.
		if ((widthDegrees - overlapDegrees <= 0.0) || (heightDegrees - overlapDegrees <= 0.0)) {
			return Mosaic.EMPTY;
		}

		// The region centroid is the reference position for tiling, matching the one render uses
		// for projection.
		Coordinate referencePos = regionTarget.getCentroid().getCoordinate();
		double v3orientDegrees = getV3OrientDegrees();

		TilingParameters tilingParams = new TilingParameters(
			regionTarget, referencePos, v3orientDegrees, widthDegrees, heightDegrees, overlapDegrees
		);

		return getTiler().generateMosaic(tilingParams);
	}

	private void clearCanvasAndSetTileCountToZero()
	{
		// Creates the canvas on first use, so clearing works even before any mosaic was drawn.
		Canvas c = ensureCanvas(fxMosaic);
		c.getGraphicsContext2D()
			.clearRect(0, 0, c.getWidth(), c.getHeight());
		tileCount.setText("0");
	}

	/**
	 * Runs on every input, zoom, scroll and viewport change: tiles are recomputed each time, then
	 * projected, fitted to the canvas and drawn.
	 */
	void render()
	{
		// Early exit if region is not defined
		if (!GeometryUtils.isRegionDefined(regionTarget)) {
			clearCanvasAndSetTileCountToZero();
			return;
		}

		// 1) Compute planning center (GEO)
		Coordinate referencePosition = regionTarget.getCentroid().getCoordinate();

		double v3orientDegrees = getV3OrientDegrees();

		// 2) Generate tiles (GEO)
		Mosaic mosaic = getMosaic();
		List<Coordinate> centers = mosaic.tileCenters();
		double tileWidth = getTileWidthArcmin();
		double tileHeight = getTileHeightArcmin();
		// Tiles carry sizes in arcmin while the tiler received degrees; both come from the same
		// clamped getters.
		List<MosaicRenderer.Tile> tiles = centers.stream()
			.map(c -> new MosaicRenderer.Tile(c, tileWidth, tileHeight)).toList();

		// 3. Viewport size
		Bounds vb = scrollPane.getViewportBounds();
		double viewportWidth = Math.max(1.0, vb.getWidth());
		double viewportHeight = Math.max(1.0, vb.getHeight());

		// 4. Project region and tiles into XY space
		MosaicRenderer.ProjectedData data = MosaicRenderer.projectData(
			regionTarget, tiles, referencePosition, v3orientDegrees
		);

		// Compute XY bounds of region and tiles
		Rectangle2D bounds = MosaicRenderer.computeBounds(data.regionXY(), data.tilePolysXY());
		// With zero-area bounds the count is still updated, but the canvas is neither resized nor
		// cleared.
		if (bounds.getWidth() <= 0 || bounds.getHeight() <= 0) {
			tileCount.setText(Integer.toString(centers.size()));
			return;
		}

		// 5) Current zoom level
		double zoomLevel = zoom.getValue();

		// Paint on Canvas
		Canvas canvas = ensureCanvas(fxMosaic);
		// Example: a 600x400 viewport at zoom 0.5 keeps a 600x400 layout, while zoom 2 gives
		// 1200x800 and scroll bars appear.
		double contentWidth = viewportWidth * zoomLevel;
		double contentHeight = viewportHeight * zoomLevel;
		double layoutWidth = Math.max(viewportWidth, contentWidth);
		double layoutHeight = Math.max(viewportHeight, contentHeight);
		canvas.setWidth(layoutWidth);
		canvas.setHeight(layoutHeight);
		// Resizing the scroll content, not only the canvas, is what lets the scroll pane compute
		// its scroll range.
		scrollPane.getContent().resize(layoutWidth, layoutHeight);
		GraphicsContext g = canvas.getGraphicsContext2D();
		g.clearRect(0, 0, layoutWidth, layoutHeight);

		MosaicCamera camera = MosaicCamera.computeCamera(bounds, viewportWidth, viewportHeight, layoutWidth, layoutHeight, zoomLevel, PAD);

		// 6. Render data on canvas
		MosaicRenderer.draw(g, data, camera);

		// 7. Update total tile count
		tileCount.setText(Integer.toString(centers.size()));
	}

	/**
	 * Returns the first Canvas in the group, creating and adding one on the first call, so every
	 * render reuses a single canvas.
	 */
	private static Canvas ensureCanvas(Group iGroup)
	{
		return iGroup.getChildren()
			.stream()
			.filter(Canvas.class::isInstance)
			.map(Canvas.class::cast)
			.findFirst()
			.orElseGet(() -> {
				Canvas c = new Canvas();
				iGroup.getChildren()
					.add(c);
				return c;
			});
	}
}
