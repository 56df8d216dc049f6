package edu.belsavel.utilities;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

import gov.nasa.gsfc.util.MessageLogger;

/**
 * Opens web pages in the user's browser.
 */
public final class BrowserLauncher {

    private BrowserLauncher() {
    }

    /**
     * Opens iUrl with the desktop's browser, or with <code>xdg-open</code> where the desktop API
     * can't browse. A failure is logged; with iPopupErrors it is also shown to the user.
     */
    public static void openURL(String iUrl, boolean iPopupErrors) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(iUrl));
            } else {
                new ProcessBuilder("xdg-open", iUrl).start();
            }
        } catch (IOException | RuntimeException | java.net.URISyntaxException e) {
            MessageLogger.getInstance().writeError(BrowserLauncher.class,
                    "Could not open a browser on " + iUrl + ": " + e.getMessage(), iPopupErrors);
        }
    }
}
