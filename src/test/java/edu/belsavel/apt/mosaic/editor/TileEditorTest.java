/*
 * Drives the tile editor through both GUI toolkits. One test runs TileEditor.main and finds its
 * JavaFX window by style sheet. The other loads the example proposal, builds the Swing form of its
 * mosaic pattern and clicks a tile in the JavaFX panel embedded there. waitFor polls until
 * asynchronous drawing has happened, and after each click waitSwing lets the Swing queue apply the
 * document edit before the pattern's EXCLUDED_TILES property is checked.
 */
package edu.belsavel.apt.mosaic.editor;

import static edu.belsavel.mosaic.fx.FxTestSupport.onFx;
import static edu.belsavel.mosaic.fx.FxTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.mosaic.fx.FxTestSupport;
import edu.belsavel.roman.apt.model.RomanMosaicPattern;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.TinaDocument;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TileEditorTest {

    @BeforeAll
    static void startFx() {
        // Started once for the class, before any test, because both tests create or read JavaFX
        // nodes.
        FxTestSupport.start();
    }

    /** TileEditor.main opens its 400x200 window with the editor's style sheet. */
    @Test
    void mainOpensItsWindow() throws Exception {
        // Runs main on its own daemon thread, so the test thread can go on polling for the window
        // and the JVM can still exit if main never returns.
        Thread lMain = new Thread(() -> TileEditor.main(new String[0]));
        lMain.setDaemon(true);
        lMain.start();
        // The stage shows up asynchronously, so this polls until a showing stage with the editor's
        // style sheet exists.
        waitFor(() -> editorStage().isPresent());
        Stage lStage = onFx(() -> editorStage().get());
        // Scene sizes are doubles, so they are compared with a tolerance of one pixel.
        assertEquals(400, onFx(() -> lStage.getScene().getWidth()), 1);
        assertEquals(200, onFx(() -> lStage.getScene().getHeight()), 1);
        // Checks that the style sheet named by the scene is actually on the class path, not just
        // listed.
        assertNotNull(Thread.currentThread().getContextClassLoader().getResource("style/tile_editor.css"));
        // Hides the window so it does not stay open for later tests; the lambda returns null
        // because onFx takes a task that returns a value.
        onFx(() -> { lStage.hide(); return null; });
    }

    /**
     * The form of the example's mosaic pattern (2 x 3, tile 6 left out) embeds the editor with its
     * six tiles; a click leaves tile 5 out of the document, another brings it back.
     */
    @Test
    void mosaicPatternFormTogglesATile() throws Exception {
        // Forces this class to load and initialize before the example document is read.
        Class.forName("edu.belsavel.roman.apt.model.RomanProposalSpecification");
        // Falls back to the current directory when the basedir property is unset.
        TinaDocument lDocument = TinaDocument.load(new File(System.getProperty("basedir", "."), "examples/roman-example.apt"));
        RomanMosaicPattern lPattern = lDocument.getChildren(RomanMosaicPattern.class, true).get(0);
        // One-element array so the Swing lambda can hand the panel back; a local captured by a
        // lambda must be effectively final.
        MosaicPatternTileEditorPanel[] lPanel = new MosaicPatternTileEditorPanel[1];
        JFrame lFrame = new JFrame("mosaic pattern");
        // The form is built and shown on the event dispatch thread, and invokeAndWait returns only
        // after lPanel[0] has been set.
        SwingUtilities.invokeAndWait(() -> {
            JComponent lForm = FormFactory.getForm(lPattern, a -> { });
            // find searches the whole component tree; get(0) throws if the form holds no such
            // panel.
            lPanel[0] = find(lForm, MosaicPatternTileEditorPanel.class).get(0);
            lFrame.add(new JScrollPane(lForm));
            lFrame.pack();
            lFrame.setVisible(true);
        });
        try {
            // The JavaFX scene is attached and filled later, so this waits until it exists and
            // holds all six tiles of the 2 x 3 pattern.
            waitFor(() -> lPanel[0].getScene() != null && tiles(lPanel[0]).size() == 6);
            // disabled takes 1-based tile numbers: tile 6 starts excluded and tile 5 starts
            // included.
            assertTrue(onFx(() -> disabled(lPanel[0], 6) && !disabled(lPanel[0], 5)));
            // Index 4 is the fifth node, which is tile 5.
            onFx(() -> { click(tiles(lPanel[0]).get(4)); return null; });
            waitSwing();
            // After the click, tile 5 joins the tile that was already excluded, giving "5, 6".
            assertEquals("5, 6", lPattern.getProperty(RomanMosaicPattern.EXCLUDED_TILES).getValue());
            assertFalse(lPattern.isTileIncluded(5));
            // the editor is drawn again from the document, tile 5 left out
            waitFor(() -> tiles(lPanel[0]).size() == 6 && disabled(lPanel[0], 5));

            // A second click on the same tile includes it again.
            onFx(() -> { click(tiles(lPanel[0]).get(4)); return null; });
            waitSwing();
            // Only tile 6 is still excluded, as it was before the first click.
            assertEquals("6", lPattern.getProperty(RomanMosaicPattern.EXCLUDED_TILES).getValue());
        } finally {
            // Disposed in finally so a failed assertion does not leave the frame open.
            SwingUtilities.invokeAndWait(lFrame::dispose);
        }
    }

    /**
     * Tile n is node n - 1 of tiles; it counts as disabled when it carries TileEditor's disabled
     * style class.
     */
    private static boolean disabled(MosaicPatternTileEditorPanel iPanel, int iTile) {
        return tiles(iPanel).get(iTile - 1).getStyleClass().contains(TileEditor.TILE_DISABLED_CLASS);
    }

    /**
     * Depth-first walk over the Swing tree: each child that is an instance of iClass is added
     * before any matches nested inside it.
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

    /**
     * The test holds no reference to the stage that main creates, so it picks the first showing
     * stage whose scene lists the editor's style sheet.
     */
    private static Optional<Stage> editorStage() {
        return Window.getWindows().stream().filter(Window::isShowing).filter(Stage.class::isInstance).map(Stage.class::cast)
                .filter(s -> s.getScene().getStylesheets().contains("style/tile_editor.css")).findFirst();
    }

    private static List<Node> tiles(MosaicPatternTileEditorPanel iPanel) {
        // Copies the nodes with style class tile under the scene root into an indexable list, in
        // the iteration order of the set that lookupAll returns.
        return List.copyOf(iPanel.getScene().getRoot().lookupAll(".tile"));
    }

    private static void click(Node iNode) {
        // A single click with the primary button at (5, 5), given as both scene and screen
        // coordinates, with no modifier keys, the primary button flagged down, synthesized set and
        // no pick result. fireEvent delivers it straight to the node, with no real mouse or focus
        // involved.
        Event.fireEvent(iNode, new MouseEvent(MouseEvent.MOUSE_CLICKED, 5, 5, 5, 5, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    /** Lets the Swing event queue run what the click put on it (the document edit). */
    private static void waitSwing() throws Exception {
        // The pause lets the JavaFX handler post its work to the Swing queue. The empty
        // invokeAndWait then returns only after everything queued before it has run.
        Thread.sleep(100);
        SwingUtilities.invokeAndWait(() -> { });
    }
}
