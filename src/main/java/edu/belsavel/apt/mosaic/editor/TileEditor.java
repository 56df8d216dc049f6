package edu.belsavel.apt.mosaic.editor;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.mosaic.model.DisplayMosaic;

import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;

/**
 * Display a JFX view of the tiles of a {@link DisplayMosaic}.
 *
 */
public class TileEditor extends Application {
    /**
     * Width of the border around the rectangle.
     */
    private static final int REGION_TILING_SIZE_BORDER_WIDTH = 4;

    /**
     * Color of the border around the rectangle.
     */
    private static final Color REGION_TILING_SIZE_BORDER_COLOR = Color.web("#B0CCE5");

    /**
     * Width of the legend itself.
     */
    private static final int REGION_TILING_SIZE_LEGEND_LENGTH = 15;

    /**
     * Height of the legend.
     */
    private static final int REGION_TILING_SIZE_LEGEND_WIDTH = 4;

    /**
     * Text to be displayed in the rectangle label.
     */
    private static final String REGION_TILING_SIZE_LEGEND_TEXT = "Region Tiling Size";

    /**
     * Reference to {@link TileEditorViewModel} that controls this view.
     */
    private final TileEditorViewModel viewModel;

    /**
     * CheckBox to hide the tile labels.
     */
    private final CheckBox hideLabels = new CheckBox("Hide Sequence Labels");

    /**
     * Pane for displaying {@link DisplayMosaic}'s bounding box.
     */
    private final Group borderGroup = new Group();

    /**
     * Pane for displaying axis labels.
     */
    private final Group axisGroup = new Group();

    /**
     * Pane for displaying tiles.
     */
    private final Group tileGroup = new Group();

    /**
     * Pane for displaying {@link DisplayMosaic} sequence labels.
     */
    private final Group labelGroup = new Group();

    /**
     * Pane for displaying the reticle (model origin) cross-hair.
     */
    private final Group reticleGroup = new Group();

    /**
     * Pane for displaying tile crossouts.
     */
    private final Group crossGroup = new Group();

    /**
     * CSS class for disabled tiles.
     */
    public static final String TILE_DISABLED_CLASS = "disabled";

    /**
     * This font is used to display text next to tiles in the view.
     */
    public static final Font SEQUENCE_LABEL_FONT = Font.font(14);

    /**
     * Radius of the tile label circle.
     */
    public static final double SEQUENCE_LABEL_RADIUS;

    static {
        // Compute the SEQUENCE_LABEL_RADIUS. It's the width of a 3-digit number with some padding added.
        Text text = new Text("120");
        text.setFont(SEQUENCE_LABEL_FONT);
        // The radius is 0.6 of the width of a three-digit label, so the circle is 1.2 times the
        // text width. For example, a 20 px wide "120" gives a 12 px radius and a 24 px circle.
        SEQUENCE_LABEL_RADIUS = text.getBoundsInLocal().getWidth() * 0.6;
    }

    private static final double AXIS_ORIGIN_INSET = 2;
    private static final double AXIS_LENGTH = 40;
    private static final double TOP_PANE_HEIGHT = 40;
    private static final Color AXIS_COLOR = Color.web("#888888");
    private static final double ARROW_HEAD_SIZE = 6.0;
    private static final double RETICLE_SIZE = 12.0;
    private static final Color RETICLE_COLOR = Color.gray(0.4).deriveColor(0, 1.0, 1.0, 0.7);

    private Scene scene;

    /**
     * @return Scene height available for the viewport. Subtracts the fixed height of the topPane.
     */
    private double contentHeight() {
        // Before start() sets the scene this returns 1.0. The floor of 1.0 keeps the height
        // positive when the scene is shorter than the top pane, so the layout scale never becomes
        // zero or negative.
        return scene != null ? Math.max(1.0, scene.getHeight() - TOP_PANE_HEIGHT) : 1.0;
    }

    /**
     * @return Scene width available for the viewport.
     */
    private double contentWidth() {
        return scene != null ? scene.getWidth() : 1.0;
    }


    /**
     * Application.launch creates the class through this public no-argument constructor.
     */
    public TileEditor() {
        this(new TileEditorViewModel());
    }


    /**
     * Create a new view with a {@link TileEditorViewModel}
     */
    public TileEditor(TileEditorViewModel viewModel) {
        // Initialize hideLabels checkbox state
        hideLabels.setSelected(false);

        // Disable focusTraversable on all the groups to avoid keyboard intercepts.
        borderGroup.setFocusTraversable(false);
        axisGroup.setFocusTraversable(false);
        tileGroup.setFocusTraversable(false);
        labelGroup.setFocusTraversable(false);
        reticleGroup.setFocusTraversable(false);
        crossGroup.setFocusTraversable(false);

        this.viewModel = viewModel;
        // The listener may run on any thread that sets the mosaic. updateForNewMosaic moves the
        // work to the JavaFX thread.
        viewModel.getMosaicProperty().addListener((observable, oldValue, newValue) -> updateForNewMosaic(newValue));

        // Bind the visibility property of the labelGroup to the hideLabels checkbox.
        labelGroup.visibleProperty().bind(hideLabels.selectedProperty().not());

        Cosi.completeInitialization(this, TileEditor.class);
    }

    private void updateForNewMosaic(DisplayMosaic mosaic) {
        // Scene graph changes must run on the JavaFX Application Thread.
        Platform.runLater(() -> {
            // TODO A Control Subclass. Where is the best place to check if the scene is available.
            if (scene == null) {
                // A mosaic that arrives before start() has built the scene is drawn by start().
                return;
            }

            // The old children must go first. Resize relayout pairs tileGroup children with mosaic
            // tiles by index, so leftovers would shift every pairing.
            clearTiles();

            // I'm using a List here so that both the retained references and the iteration order are well-defined.
            // (Compare to a Set).
            List<Rectangle> tiles = mosaic.tiles().stream()
                .map(tile -> addTile(tileGroup, tile, mosaic.tileWidth(), mosaic.tileHeight()))
                .collect(Collectors.toList());
            // Labels pair model and view tiles by index, so both lists must be in the same order.
            addTileLabels(mosaic.tiles(), tiles, labelGroup);

            // Update the positions and sizes of the tiles. We pass in the list of tiles so that
            // a given tile can be found by index in the mosaic.
            viewModel.updateTileLayout(tiles, contentWidth(), contentHeight());

            // Trigger a layout pass; otherwise changing the JFX CSS styles (such as
            // fill or stroke) won't take effect.
            tileGroup.applyCss();
            tileGroup.layout();

            // Draw region tiling size boundary
            renderRegionTileSizeBoundary();

            // Draw the axis indicator and the reticle
            renderAxisAndReticle();
        });
    }


    /**
     * Draw (or redraw) the region tiling size boundary rectangle.
     * <p>
     * This should be called whenever the tile set or viewport size changes so that the rectangle
     * stays aligned with the rendered tiles. Package-private for testing.
     */
    void renderRegionTileSizeBoundary() {
        // TODO A Control Subclass. Where is the best place to check if the scene is available.
        if (scene == null) {
            return;
        }

        DisplayMosaic mosaic = viewModel.getMosaicProperty().getValue();
        List<Rectangle> tiles = getTiles();
        // Tiles exist only after a mosaic has been drawn, so the mosaic is non-null past this
        // check.
        if (tiles.isEmpty()) {
            return;
        }

        // updateTileLayout gives every tile the same size, so the first tile stands for all of
        // them.
        double rectWidth = tiles.getFirst().getWidth();
        double rectHeight = tiles.getFirst().getHeight();

        // Shrink the boundary rectangle by half of the overlap at each edge so that
        // it represents the actual usable (non-overlapping) region.
        double colOverlap = mosaic.columnOverlap();
        double rowOverlap = mosaic.rowOverlap();
        // Overlap is a fraction of the tile size. A 0.1 overlap on 100 px tiles is 10 px, so each
        // edge moves in by 5 px.
        double colOverlapPerTile = colOverlap * rectWidth;
        double rowOverlapPerTile = rowOverlap * rectHeight;

        // Show the tiling boundary relative to the leftmost and upmost tiles
        // TODO revise for very first tile missing
        double minX = tiles.stream().mapToDouble(Rectangle::getX).min().orElse(0.0) + colOverlapPerTile / 2.0;
        double minY = tiles.stream().mapToDouble(Rectangle::getY).min().orElse(0.0) + rowOverlapPerTile / 2.0;
        // Convert the DisplayMosaic dimensions to pixel dimensions for annotation
        double scale = rectWidth / mosaic.tileWidth();
        // The scale is pixels per model unit. A 50 px tile for a model tile width of 100 gives
        // 0.5, so a tiling width of 400 draws as 200 px.
        double width = mosaic.tilingWidth() * scale;
        double height = mosaic.tilingHeight() * scale;

        // Remove the existing square representing the tiling usage boundary.
        borderGroup.getChildren().clear();

        // Render the new tiling usage boundary square.
        Rectangle border = new Rectangle(minX, minY, width, height);
        // The fill is null so the tiles stay visible inside the outline.
        border.setFill(null);
        border.setStroke(REGION_TILING_SIZE_BORDER_COLOR);
        border.setStrokeWidth(REGION_TILING_SIZE_BORDER_WIDTH);
        borderGroup.getChildren().add(border);
    }


    /**
     * Draw (or redraw) the +X/+Y axis indicator with reticle and arrow heads.
     * <p>
     * The axis is drawn as an L-shaped indicator in the bottom-left corner of the viewport.
     * The reticle marks the screen position of the model origin.
     */
    private void renderAxisAndReticle() {
        if (scene == null) {
            return;
        }

        // This runs on every resize. Without the clears, copies of the axis and the reticle would
        // pile up.
        axisGroup.getChildren().clear();
        reticleGroup.getChildren().clear();

        double h = contentHeight();
        double ox = AXIS_ORIGIN_INSET;
        // Screen y grows downward, so the origin sits near the content bottom and +Y is drawn
        // upward.
        double oy = h - AXIS_ORIGIN_INSET;

        // Plottable +X axis (horizontal) with dashed line and arrow at far end
        Line xAxis = new Line(ox, oy, ox + AXIS_LENGTH, oy);
        xAxis.setStroke(AXIS_COLOR);
        xAxis.setStrokeWidth(2);
        xAxis.getStrokeDashArray().addAll(4.0, 4.0);
        // The default SQUARE cap would add 1 px to each end of every dash at width 2, leaving 6 px
        // dashes and 2 px gaps instead of 4 and 4.
        xAxis.setStrokeLineCap(StrokeLineCap.BUTT);
        axisGroup.getChildren().add(xAxis);

        // Plottable +Y axis (vertical) with solid line and arrow at far end
        Line yAxis = new Line(ox, oy, ox, oy - AXIS_LENGTH);
        yAxis.setStroke(AXIS_COLOR);
        yAxis.setStrokeWidth(2);
        axisGroup.getChildren().add(yAxis);

        // Arrow head for +X axis
        Polygon xHead = new Polygon(
            ox + AXIS_LENGTH, oy,
            ox + AXIS_LENGTH - ARROW_HEAD_SIZE, oy - ARROW_HEAD_SIZE / 2,
            ox + AXIS_LENGTH - ARROW_HEAD_SIZE, oy + ARROW_HEAD_SIZE / 2
        );
        // The tip is at the axis end, and the base is ARROW_HEAD_SIZE back and ARROW_HEAD_SIZE
        // wide.
        xHead.setFill(AXIS_COLOR);
        axisGroup.getChildren().add(xHead);

        // Arrow head for +Y axis
        Polygon yHead = new Polygon(
            ox, oy - AXIS_LENGTH,
            ox - ARROW_HEAD_SIZE / 2, oy - AXIS_LENGTH + ARROW_HEAD_SIZE,
            ox + ARROW_HEAD_SIZE / 2, oy - AXIS_LENGTH + ARROW_HEAD_SIZE
        );
        yHead.setFill(AXIS_COLOR);
        axisGroup.getChildren().add(yHead);

        // Text labels
        Text xLabel = new Text(ox + AXIS_LENGTH + 4, oy + 4, "+X");
        xLabel.setFont(Font.font(10));
        xLabel.setFill(AXIS_COLOR);
        axisGroup.getChildren().add(xLabel);

        Text yLabel = new Text(ox + 4, oy - AXIS_LENGTH - 4, "+Y");
        yLabel.setFont(Font.font(10));
        yLabel.setFill(AXIS_COLOR);
        axisGroup.getChildren().add(yLabel);

        // Compute screen position of model origin (0, 0)
        Point2D center = viewModel.modelToScreen(0, 0);
        double cx = center.getX();
        double cy = center.getY();

        Line hReticle = new Line(cx - RETICLE_SIZE, cy, cx + RETICLE_SIZE, cy);
        Line vReticle = new Line(cx, cy - RETICLE_SIZE, cx, cy + RETICLE_SIZE);
        hReticle.setStroke(RETICLE_COLOR);
        hReticle.setStrokeWidth(1.5);
        vReticle.setStroke(RETICLE_COLOR);
        vReticle.setStrokeWidth(1.5);
        reticleGroup.getChildren().addAll(hReticle, vReticle);
    }


    /**
     * Convenience for running this as an application (when running from the command line).
     */
    @SuppressWarnings("unused")
    public static void main(String[] args) {
        launch(args);
    }


    @Override
    public void start(Stage primaryStage) throws Exception {
        // start() builds the scene and sets the scene field, which every render method checks.
        Scene scene = start();
        primaryStage.setScene(scene);
        primaryStage.show();
    }


    public Scene start() {
        // tileGroup is nested in a Group so that it can be centered in the pane.
        Group sceneGroup = new Group();
        sceneGroup.setFocusTraversable(false);
        // Insertion order is drawing order: the boundary under the tiles, labels above them,
        // crossouts above the labels, and the reticle on top.
        sceneGroup.getChildren().add(borderGroup);
        sceneGroup.getChildren().add(tileGroup);
        sceneGroup.getChildren().add(labelGroup);
        sceneGroup.getChildren().add(crossGroup);
        sceneGroup.getChildren().add(reticleGroup);
        sceneGroup.getChildren().add(hideLabels);

        // Overlay groups anchored over the bottom-left of the mosaic display.
        // The axis indicator sits on top of the tile content.
        Group overlayGroup = new Group();
        overlayGroup.setFocusTraversable(false);
        // The overlay sits over the tiles. Mouse transparency lets clicks reach them.
        overlayGroup.setMouseTransparent(true);
        overlayGroup.getChildren().add(axisGroup);

        AnchorPane anchorPane = new AnchorPane(sceneGroup, overlayGroup);
        AnchorPane.setBottomAnchor(overlayGroup, 5.0);
        AnchorPane.setLeftAnchor(overlayGroup, 5.0);

        // Legend for the region tiling size border.
        Rectangle legendImage = new Rectangle(REGION_TILING_SIZE_LEGEND_LENGTH, REGION_TILING_SIZE_LEGEND_WIDTH, REGION_TILING_SIZE_BORDER_COLOR);
        Label legendLabel = new Label(REGION_TILING_SIZE_LEGEND_TEXT);
        legendLabel.setGraphic(legendImage);
        legendLabel.setFocusTraversable(false);

        BorderPane topPane = new BorderPane();
        topPane.setFocusTraversable(false);
        topPane.setLeft(legendLabel);
        topPane.setRight(hideLabels);
        topPane.setPadding(new Insets(0, 10, 0, 10));

        BorderPane pane = new BorderPane(anchorPane, topPane, null, null, null);

        // contentHeight subtracts the fixed TOP_PANE_HEIGHT, not the measured top pane. A 400x200
        // scene gives a 400x160 viewport.
        scene = new Scene(pane, 400, 200);
        // The layout listeners are registered before the reticle listeners so that the reticle
        // reads the freshly cached layout.
        scene.widthProperty().addListener(e -> viewModel.updateTileLayout(getTiles(), contentWidth(), contentHeight()));
        scene.heightProperty().addListener(e -> viewModel.updateTileLayout(getTiles(), contentWidth(), contentHeight()));
        scene.widthProperty().addListener(e -> renderRegionTileSizeBoundary());
        scene.heightProperty().addListener(e -> renderRegionTileSizeBoundary());
        // Re-draw the +X/+Y indicator and reticle on viewport resize so the axis
        // stays in a fixed display position relative to the corner.
        scene.widthProperty().addListener(e -> renderAxisAndReticle());
        scene.heightProperty().addListener(e -> renderAxisAndReticle());

        // This stylesheet supplies the "tile", "disabled" and "crossout" style classes used below.
        scene.getStylesheets().add("style/tile_editor.css");

        if (viewModel.getMosaicProperty().getValue() != null) {
            updateForNewMosaic(viewModel.getMosaicProperty().getValue());
        }
        return scene;
    }


    /**
     * The cast requires tileGroup to hold only Rectangles. Any other node type would throw
     * ClassCastException.
     */
    private List<Rectangle> getTiles() {
        return tileGroup.getChildren().stream()
            .map(Rectangle.class::cast)
            .collect(Collectors.toList());
    }


    /**
     * The loop runs over viewTiles, so modelTiles must be at least as long.
     */
    private static void addTileLabels(List<DisplayMosaic.Tile> modelTiles, List<Rectangle> viewTiles, Group labelGroup) {
        for (int i = 0; i < viewTiles.size(); i++) {
            // Set up a circle and sequence number for this tile
            Rectangle tile = viewTiles.get(i);
            Circle circle = new Circle(SEQUENCE_LABEL_RADIUS, Color.WHITESMOKE);
            circle.setStroke(Color.BLACK);

            // Pass through circle click events to the tile rectangle
            circle.addEventHandler(MouseEvent.MOUSE_CLICKED, tile::fireEvent);

            // Position the circle so that it is centered on the given tile
            circle.layoutXProperty().bind(tile.xProperty().add(tile.widthProperty().divide(2)));
            circle.layoutYProperty().bind(tile.yProperty().add(tile.heightProperty().divide(2)));

            // NOTE: Order is important here. Adding the circle before the label causes the label to be rendered on top of the circle.
            // Add the circle and label to the labelGroup
            labelGroup.getChildren().add(circle);

            // Position the label so that it is centered on the given tile
            Label label = new Label(Integer.toString(modelTiles.get(i).getTileIndex()));

            // Pass through label click events to the tile rectangle
            label.addEventHandler(MouseEvent.MOUSE_CLICKED, tile::fireEvent);

            label.setFont(SEQUENCE_LABEL_FONT);
            // Binding to the label's own width recenters it once it is measured. Before the first
            // layout its width is 0.
            label.layoutXProperty().bind(tile.xProperty().add(tile.widthProperty().divide(2).subtract(label.widthProperty().divide(2))));
            label.layoutYProperty().bind(tile.yProperty().add(tile.heightProperty().divide(2).subtract(label.heightProperty().divide(2))));
            labelGroup.getChildren().addAll(label);
        }
    }


    // Tile Management


    private Rectangle addTile(Group group, DisplayMosaic.Tile tile, double displayWidth, double displayHeight) {
        // A crossout is made for every tile but is shown only while the tile is disabled.
        Rectangle rectangle = createRectangle(tile, displayWidth, displayHeight);
        Line crossout = createCrossout(rectangle);
        // Without disable support, excluded tiles are drawn like included ones.
        if (viewModel.supportsDisableTile() && !tile.isIncluded()) {
            displayDisabled(rectangle, crossout);
        }
        attachClickHandlers(tile, rectangle, crossout);
        group.getChildren().add(rectangle);
        return rectangle;
    }


    private void attachClickHandlers(DisplayMosaic.Tile tile, Rectangle rectangle, Line crossout) {
        // Both flags are read once, when the tile is created. A later change takes effect only
        // when the mosaic is rebuilt.
        if (viewModel.supportsDisableTile() && viewModel.isEditable()) {
            rectangle.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
                // The style class, not tile.isIncluded(), decides the toggle, because the model
                // update lands later on the Swing thread.
                if (rectangle.getStyleClass().contains(TILE_DISABLED_CLASS)) {
                    rectangle.getStyleClass().remove(TILE_DISABLED_CLASS);
                    updateCrossout(crossout, false);
                    viewModel.setIncluded(tile, true);
                }
                else {
                    displayDisabled(rectangle, crossout);
                    viewModel.setIncluded(tile, false);
                }
            });
        }
    }


    private Rectangle createRectangle(DisplayMosaic.Tile tile, double displayWidth, double displayHeight) {
        Rectangle rectangle = new Rectangle();
        rectangle.getStyleClass().add("tile");
        rectangle.setWidth(displayWidth);
        rectangle.setHeight(displayHeight);
        // These are raw model coordinates. updateTileLayout replaces them with scaled positions.
        rectangle.setX(tile.position().getX());
        rectangle.setY(tile.position().getY());
        return rectangle;
    }


    private void displayDisabled(Rectangle rectangle, Line crossout) {
        // Callers only reach this when the class is absent, so it is never added twice.
        rectangle.getStyleClass().add(TILE_DISABLED_CLASS);
        updateCrossout(crossout, true);
    }


    private Line createCrossout(Rectangle rectangle) {
        Line crossout = new Line();

        // The diagonal is inset 2.5 px from each corner. The bindings keep it on the tile through
        // relayouts.
        double pad = 2.5;
        crossout.startXProperty().bind(rectangle.xProperty().add(pad));
        crossout.startYProperty().bind(rectangle.yProperty().add(pad));
        crossout.endXProperty().bind(rectangle.xProperty().add(rectangle.widthProperty()).subtract(pad));
        crossout.endYProperty().bind(rectangle.yProperty().add(rectangle.heightProperty()).subtract(pad));
        // The crossout lies over the tile, so its clicks toggle the tile too.
        crossout.addEventHandler(MouseEvent.MOUSE_CLICKED, rectangle::fireEvent);

        crossout.getStyleClass().add("crossout");
        return crossout;
    }


    private void updateCrossout(Line crossout, boolean enabled) {
        // The contains check is needed because a Group rejects duplicate children with
        // IllegalArgumentException.
        if (enabled && !crossGroup.getChildren().contains(crossout)) {
            crossGroup.getChildren().add(crossout);
        }
        else if (!enabled) {
            crossGroup.getChildren().remove(crossout);
        }
    }


    private void clearTiles() {
        // Labels and crossouts are bound to the old rectangles, so all three groups are cleared
        // together.
        tileGroup.getChildren().clear();
        labelGroup.getChildren().clear();
        crossGroup.getChildren().clear();
    }

}
