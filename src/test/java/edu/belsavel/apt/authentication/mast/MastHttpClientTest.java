package edu.belsavel.apt.authentication.mast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import edu.belsavel.apt.authentication.SizedInputStream;
import edu.belsavel.stubs.mast.MastStandIn;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.Timer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MastHttpClient against the MAST stand-in. Proprietary files are fetched in a child JVM, given
 * the token in MAST_API_TOKEN as a user gives it (no dialog), or typed into the dialog.
 */
class MastHttpClientTest {

    private static HttpServer sServer;
    private static String sRoot;

    @BeforeAll
    static void startStandIn() throws Exception {
        sServer = MastStandIn.start(0);
        sRoot = "http://localhost:" + sServer.getAddress().getPort();
    }

    @AfterAll
    static void stopStandIn() {
        sServer.stop(0);
    }

    /**
     * Opens each URL argument through MastHttpClient and prints its size and content. With the
     * property test.dialog.token, that token is typed into the MAST token dialog and OK pressed.
     */
    public static void main(String[] iUrls) throws Exception {
        String lTyped = System.getProperty("test.dialog.token");
        if (lTyped != null) {
            boolean[] lSeen = {false};
            Timer lTimer = new Timer(200, e -> {
                for (Window lWindow : Window.getWindows()) {
                    if (lWindow instanceof JDialog lDialog && lDialog.isShowing() && lDialog.getTitle().equals("MAST Authentication")) {
                        // The option pane clears its value when the dialog's shown event comes: answer on the next tick.
                        if (!lSeen[0]) {
                            lSeen[0] = true;
                            return;
                        }
                        ((JPasswordField) find(lDialog, JPasswordField.class)).setText(lTyped);
                        ((JOptionPane) find(lDialog, JOptionPane.class)).setValue(JOptionPane.OK_OPTION);
                        ((Timer) e.getSource()).stop();
                    }
                }
            });
            lTimer.start();
        }
        for (String lUrl : iUrls) {
            try {
                SizedInputStream lStream = MastHttpClient.openInputStream(URI.create(lUrl).toURL());
                System.out.print(lStream.getContentSize() + " " + new String(lStream.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        System.exit(0);
    }

    @Test
    void publicFilesOpenDirectlyAndProprietaryOnesWithAValidToken() throws Exception {
        // The size is the reply's Content-Length.
        assertEquals("73.0 HST program 12345, visit 01: public data.\nThis file is served to anyone.\n",
                fetch(null, sRoot + "/files/public/hst_12345_01_readme.txt"));

        String lProprietary = sRoot + "/files/proprietary/hst_16789_01_drz.txt";
        assertEquals("97.0 HST program 16789, visit 01: proprietary data.\nThis file is served only with a valid MAST token.\n",
                fetch("f3a9c2e71b4d4e0a9d51c8b7a2e6f014", lProprietary));
        // whoami names no user for an unknown token: the login fails.
        assertEquals("org.apache.http.auth.AuthenticationException: Invalid MAST Token\n", fetch("not-a-token", lProprietary));
    }

    /** The user types the token into the dialog; it is kept (encrypted) in the user's preferences. */
    @Test
    void aTokenTypedIntoTheDialogOpensProprietaryFiles(@TempDir Path iPrefs) throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        assertEquals("97.0 HST program 16789, visit 01: proprietary data.\nThis file is served only with a valid MAST token.\n",
                fetch(null, sRoot + "/files/proprietary/hst_16789_01_drz.txt",
                        "-Dtest.dialog.token=5b0e8d2c9a7f43e1b6c4d9e2f8a1c357", "-Djava.util.prefs.userRoot=" + iPrefs));
    }

    private static Component find(Container iParent, Class<?> iClass) {
        for (Component lChild : iParent.getComponents()) {
            Component lFound = iClass.isInstance(lChild) ? lChild : lChild instanceof Container c ? find(c, iClass) : null;
            if (lFound != null) {
                return lFound;
            }
        }
        return null;
    }

    private static String fetch(String iToken, String iUrl, String... iJvmOptions) throws Exception {
        if (iToken == null && iJvmOptions.length == 0) {
            SizedInputStream lStream = MastHttpClient.openInputStream(URI.create(iUrl).toURL());
            return lStream.getContentSize() + " " + new String(lStream.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> lCommand = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", classPath(), "-Dmast.login.target=" + sRoot + "/portal/Mashup/Mashup.asmx/whoami"));
        lCommand.addAll(List.of(iJvmOptions));
        lCommand.addAll(List.of(MastHttpClientTest.class.getName(), iUrl));
        ProcessBuilder lBuilder = new ProcessBuilder(lCommand);
        if (iToken == null) {
            lBuilder.environment().remove("MAST_API_TOKEN");
        } else {
            lBuilder.environment().put("MAST_API_TOKEN", iToken);
        }
        lBuilder.redirectError(ProcessBuilder.Redirect.INHERIT);
        Process lProcess = lBuilder.start();
        String lOut = new String(lProcess.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(lProcess.waitFor() == 0, lOut);
        return lOut;
    }

    /** The class path of this test, also where a launcher loads the tests in a class loader of its own. */
    private static String classPath() {
        StringBuilder lPath = new StringBuilder(System.getProperty("java.class.path"));
        if (MastHttpClientTest.class.getClassLoader() instanceof URLClassLoader lLoader) {
            for (URL lUrl : lLoader.getURLs()) {
                lPath.append(File.pathSeparator).append(lUrl.getPath());
            }
        }
        return lPath.toString();
    }
}
