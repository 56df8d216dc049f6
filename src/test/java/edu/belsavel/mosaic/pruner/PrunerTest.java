package edu.belsavel.mosaic.pruner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.belsavel.mosaic.util.GeometryUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Polygon;

class PrunerTest {

    /**
     * A union over no tiles is no area, not a crash: no tile touching the region (non-intersecting
     * pruner), and a pruning greedy pruner trying to drop the only tile of a small region.
     */
    @Test
    void emptyUnionsGiveNoArea() throws Exception {
        Polygon lRegion = GeometryUtils.createRectangle(0.1, 0.1, 0.2, 0.2);

        TilePrunerResults lNone = new NonintersectingPruner().prune(lRegion, 1.0, 1.0, List.of(new Coordinate(5.0, 5.0)));
        assertEquals(List.of(), lNone.tilesSelected());
        assertEquals(0.0, lNone.coverage());

        // the pruning settings are read when GreedyPruner loads, so it is loaded afresh with them set
        System.setProperty("roman.region.tileMaxToPrune", "0.9");
        System.setProperty("roman.region.regionMinCoverage", "0.5");
        TilePruner lGreedy;
        try {
            lGreedy = (TilePruner) new FreshLoader().loadClass(GreedyPruner.class.getName()).getConstructor().newInstance();
        } finally {
            System.clearProperty("roman.region.tileMaxToPrune");
            System.clearProperty("roman.region.regionMinCoverage");
        }
        TilePrunerResults lKept = lGreedy.prune(lRegion, 1.0, 1.0, List.of(new Coordinate(0.5, 0.5)));
        assertEquals(List.of(new Coordinate(0.5, 0.5)), lKept.tilesSelected());
        assertEquals(0.01, lKept.coverage(), 1e-9);
    }

    /** Defines GreedyPruner (and its nested classes) itself; everything else comes from the test's loader. */
    private static final class FreshLoader extends ClassLoader {

        FreshLoader() {
            super(PrunerTest.class.getClassLoader());
        }

        @Override
        protected Class<?> loadClass(String iName, boolean iResolve) throws ClassNotFoundException {
            if (!iName.startsWith(GreedyPruner.class.getName())) {
                return super.loadClass(iName, iResolve);
            }
            synchronized (getClassLoadingLock(iName)) {
                Class<?> lClass = findLoadedClass(iName);
                if (lClass == null) {
                    try (InputStream lIn = getParent().getResourceAsStream(iName.replace('.', '/') + ".class")) {
                        byte[] lBytes = lIn.readAllBytes();
                        lClass = defineClass(iName, lBytes, 0, lBytes.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(iName, e);
                    }
                }
                return lClass;
            }
        }
    }
}
