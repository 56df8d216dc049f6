package edu.belsavel.apt.mosaic.editor;

import edu.belsavel.apt.mosaic.model.RomanDisplayMosaic;
import edu.belsavel.roman.apt.model.RomanMosaicPattern;

import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

/**
 * The tile editor in a Roman mosaic pattern's form: a {@link TileEditor} in a JFXPanel showing the
 * pattern's tiles. Clicking a tile leaves it out of the pattern or includes it again; the editor
 * follows the pattern's changes (rows, columns, overlaps, excluded tiles, undo).
 */
public class MosaicPatternTileEditorPanel extends JFXPanel {

    private static final long serialVersionUID = 1L;

    private final transient RomanMosaicPattern fPattern;
    private final transient TileEditorViewModel fViewModel = new TileEditorViewModel();
    private final transient PropertyChangeListener fPatternListener;

    public MosaicPatternTileEditorPanel(RomanMosaicPattern iPattern) {
        fPattern = iPattern;
        fPatternListener = e -> fViewModel.setMosaic(new RomanDisplayMosaic(fPattern));
        setPreferredSize(new Dimension(520, 320));
        // Closing a window must not stop JavaFX, which the other forms still use.
        Platform.setImplicitExit(false);
        fViewModel.setMosaic(new RomanDisplayMosaic(iPattern));
        // The scene is made on the JavaFX thread, and waited for: JavaFX's scene-graph classes must
        // not be first loaded by both threads at once (they deadlock doing so when addNotify runs).
        FutureTask<Scene> lScene = new FutureTask<>(() -> new TileEditor(fViewModel).start());
        Platform.runLater(lScene);
        try {
            setScene(lScene.get());
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException("The tile editor could not be made", e);
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        fPattern.addPropertyChangeListener(fPatternListener);
    }

    @Override
    public void removeNotify() {
        fPattern.removePropertyChangeListener(fPatternListener);
        super.removeNotify();
    }
}
