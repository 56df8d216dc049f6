package edu.belsavel.mosaic.fx;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;

/** Starts JavaFX once for the GUI tests (software rendering, which works under Xvfb) and runs code on its thread. */
public final class FxTestSupport {

    private static boolean sStarted;

    private FxTestSupport() {
    }

    public static synchronized void start() {
        if (!sStarted) {
            System.setProperty("prism.order", "sw");
            try {
                Platform.startup(() -> { });
            } catch (IllegalStateException e) {
                // already running
            }
            Platform.setImplicitExit(false);
            sStarted = true;
        }
    }

    public static <T> T onFx(Callable<T> iCode) throws Exception {
        FutureTask<T> lTask = new FutureTask<>(iCode);
        Platform.runLater(lTask);
        return lTask.get(20, TimeUnit.SECONDS);
    }

    /** Waits (up to 20 s) until the condition, checked on the JavaFX thread, holds. */
    public static void waitFor(BooleanSupplier iCondition) throws Exception {
        long lEnd = System.currentTimeMillis() + 20000;
        while (!onFx(iCondition::getAsBoolean)) {
            if (System.currentTimeMillis() > lEnd) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
