/*
 * Runs WebEtcInterface.main in this JVM, and BotTable and BotTableManager as separate java
 * processes whose working directory is a fresh temporary folder. That folder gets the resource
 * folders the programs write into, and the tests check each exit status and the tables and logs
 * left behind.
 */
package edu.belsavel.bot.bottt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The BOT table programs. Those that write files under ./src/main/resources run in a child JVM
 * in a temporary folder laid out like the project.
 */
class BotTableToolsTest {

    /**
     * JUnit makes a new folder for each test, so the runs do not see each other's files.
     */
    @TempDir
    Path fDir;

    @Test
    void webEtcInterfaceMainLoadsTheBitTables() {
        WebEtcInterface.main(new String[0]);
        // More than 600 entries loaded; a loose lower bound rather than an exact count.
        assertTrue(WebEtcInterface.queryMap.size() > 600);
    }

    @Test
    void botTableMainLogsTheChangedCountRates() throws Exception {
        Files.createDirectories(fDir.resolve("src/main/resources/edu/belsavel/bot/bottt"));
        // Copies the shipped WFC3 lookup table from the class path as text.
        String lTable = new String(getClass().getResourceAsStream("/datafiles/WFC3_InstrumentLookupTable.xml").readAllBytes(),
                StandardCharsets.UTF_8);
        Files.writeString(fDir.resolve("old.xml"), lTable);
        // Only the first value="2835" changes, to 3500. The log's 19.00% is (3500 - 2835) / 3500 =
        // 665 / 3500, so the change is taken relative to the new value.
        Files.writeString(fDir.resolve("new.xml"), lTable.replaceFirst("value=\"2835\"", "value=\"3500\""));
        assertEquals(0, run(BotTable.class, "old.xml", "new.xml", "WFC3", "10").fStatus);
        String lLog = Files.readString(fDir.resolve("src/main/resources/edu/belsavel/bot/bottt/WFC3_Files_Diff_EtcQueryBuilder_new.log"));
        assertTrue(lLog.contains("Countrates changed 19.00% from 2835.000000 to 3500.000000"), lLog);
    }

    @Test
    void botTableManagerMainBuildsATableFromTheBitTables() throws Exception {
        Files.createDirectories(fDir.resolve("src/main/resources/edu/belsavel/bot/bottt"));
        Files.createDirectories(fDir.resolve("src/main/resources/datafiles"));
        Run lRun = run(BotTableManager.class, "ACS");
        // The child's output is the failure message if the status is not 0.
        assertEquals(0, lRun.fStatus, lRun.fOutput);
        String lTable = Files.readString(fDir.resolve("src/main/resources/datafiles/ACS_InstrumentLookupTable.xml"));
        // ACS/SBC queries are answered from acs.bit (the magnitude-50 query gives the background).
        assertTrue(lTable.contains("spectralElement=\"f122m\" aperture=\"sbc\""), lTable);
        assertTrue(lTable.contains("<FieldBackgroundLevel value="), lTable);
        assertTrue(Files.exists(fDir.resolve("src/main/resources/datafiles/ACS_Generated.xml")));
        assertTrue(Files.readString(fDir.resolve("src/main/resources/edu/belsavel/bot/bottt/ACS_Diff_EtcQueryBuilder_new.log"))
                .contains("<<<DONE WITH COMPARISON FOR [ACS]>>>"));
    }

    /**
     * Combined output and exit status of one child run.
     */
    private static final class Run {
        String fOutput;
        int fStatus;
    }

    /**
     * Uses the java program of the running JVM and this test's class path, with the temporary
     * folder as working directory. Error output is merged, and all output is read before waitFor
     * so the child cannot block on a full pipe.
     */
    private Run run(Class<?> iMain, String... iArguments) throws Exception {
        List<String> lCommand = new ArrayList<>(List.of(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", classPath(), iMain.getName()));
        lCommand.addAll(List.of(iArguments));
        Process lProcess = new ProcessBuilder(lCommand).directory(fDir.toFile()).redirectErrorStream(true).start();
        Run lRun = new Run();
        lRun.fOutput = new String(lProcess.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        lRun.fStatus = lProcess.waitFor();
        return lRun;
    }

    private static String classPath() {
        // Starts from java.class.path and, when the loader is a URLClassLoader, adds each of its
        // URLs as a path.
        StringBuilder lPath = new StringBuilder(System.getProperty("java.class.path"));
        if (BotTableToolsTest.class.getClassLoader() instanceof URLClassLoader lLoader) {
            for (URL lUrl : lLoader.getURLs()) {
                lPath.append(File.pathSeparator).append(lUrl.getPath());
            }
        }
        return lPath.toString();
    }
}
