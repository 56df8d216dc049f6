/*
 * The dump and list commands write to a fixed file under /tmp, and update also writes a table
 * there, so each check reads those files right after its own run. The analysis test gets GSC2
 * objects from CatalogStandIn's server and has Analyzer judge them under several exposure
 * descriptions, including one built from a WFC3/IR exposure added to the example proposal.
 */
package edu.belsavel.bot.brightobjects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import edu.belsavel.apt.multimagcatalogclients.Gsc2VoTableClient;
import edu.belsavel.hst.apt.model.HstExampleMaker;
import edu.belsavel.hst.apt.model.HstExposureCopy;
import edu.belsavel.hst.apt.model.HstExposureSpecification;
import edu.belsavel.hst.apt.model.HstOptionalParameters;
import edu.belsavel.hst.apt.model.HstVisitSpecification;
import edu.belsavel.stubs.catalogs.CatalogStandIn;
import edu.belsavel.stubs.etc.EtcStandIn;
import edu.belsavel.tina.model.UserActions;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The bright object lookup table: its command line (dump, list, update through the ETC
 * stand-in; run in a child JVM, as it exits), the analysis of catalog objects over the shipped
 * tables, and BrightObjectUtilities.main.
 */
class HstBrightObjectLookupTableTest {

    /**
     * Fixed path that both dump and list overwrite; each read has to follow its own run.
     */
    private static final Path DUMP = Path.of("/tmp/BOT_TableDump.xml");

    @Test
    void dumpAndListPrintTheTables() throws Exception {
        // The child's exit status; 0 means the command succeeded.
        assertEquals(0, run("dump", "WFC3"));
        String lDump = Files.readString(DUMP);
        assertTrue(lDump.contains("Dumping Table = /datafiles/WFC3_InstrumentLookupTable.xml"), lDump);
        assertTrue(lDump.contains("ResponseType = local SpectralElement = f606w"), lDump);
        // 1.5e10 * 1.05 * 10^-6 * 0.18 (the stand-in's model at V=15, G2V).
        assertTrue(lDump.contains("SpectralType = G2V Value = 2835"), lDump);

        assertEquals(0, run("list", "ACS"));
        String lList = Files.readString(DUMP);
        assertTrue(lList.contains("Detector = SBC"), lList);
        assertTrue(lList.contains("ResponseType = global SpectralElement = f122m Aperture = sbc"), lList);
    }

    @Test
    void updateTakesLocalAndGlobalRatesFromTheEtc() throws Exception {
        // Free port chosen by the system; the ETC URL below is built from it.
        HttpServer lEtc = EtcStandIn.start(0);
        try {
            // Because the first argument is a -D option, run does not insert the class, so the
            // class name follows the option here.
            assertEquals(0, run("-Dbot.etc.url=http://localhost:" + lEtc.getAddress().getPort() + EtcStandIn.PATH,
                    HstBrightObjectLookupTable.class.getName(), "update", "WFC3"));
        } finally {
            // Stopped in finally even if the child fails.
            lEtc.stop(0);
        }
        String lDump = Files.readString(DUMP);
        // Brightest pixel (local) and whole source (global) of a G2V star in F606W at V=15.
        assertTrue(lDump.contains("SpectralType = G2V Value = 2835 [Sending ETC Request]  NewValue = 2835.000"), lDump);
        assertTrue(lDump.contains("SpectralType = G2V Value = 15750 [Sending ETC Request]  NewValue = 15750.000"), lDump);
        // Update also writes the WFC3 table, which now includes the F160W entries.
        assertTrue(Files.readString(Path.of("/tmp/WFC3_InstrumentLookupTable.xml")).contains("spectralElement=\"f160w\""));
    }

    @Test
    void analysisFindsTheConcernsOfTheField() throws Exception {
        HttpServer lCatalogs = CatalogStandIn.start(0);
        // Cleared in finally, before the server stops, so later tests do not inherit the URL.
        System.setProperty("bot.catalog.url", "http://localhost:" + lCatalogs.getAddress().getPort());
        List<BrightObjectTarget> lTargets;
        try {
            Gsc2VoTableClient lClient = new Gsc2VoTableClient();
            lClient.setServerName("gsss.belsavel.edu");
            lClient.setScriptLocation("/webservices/vo/ConeSearch.aspx");
            // GSC2 matches the catalog name that each createFieldAnalysis call is given.
            lClient.setShortDatabaseName("GSC2");
            lTargets = BrightObjectTarget.createBrightObjectTargets(lClient.getCatalogEntries(
                    new Coords(Angle.degrees(6.022333333333333), Angle.degrees(-72.08144444444444)), 3.0));
        } finally {
            System.clearProperty("bot.catalog.url");
            lCatalogs.stop(0);
        }
        Analyzer lAnalyzer = new Analyzer();
        FieldAnalysis lUvis = lAnalyzer.createFieldAnalysis(lTargets,
                new HstExposureDescription("HST", "HST", "WFC3", "UVIS", "UVIS", "F606W", 350.0, null, 0, "NO"), "GSC2");
        // 1 + 4 + 0 + 1 = 6, one verdict for each of the six objects this cone search returns.
        assertTrue(lUvis.toString().endsWith("Safe: 1 Science: 4 Health: 0 Unknown: 1"), lUvis.toString());
        FieldAnalysis lSbc = lAnalyzer.createFieldAnalysis(lTargets,
                new HstExposureDescription("HST", "HST", "ACS", "SBC", "SBC", "F122M", 100.0, null, 0, "NO"), "GSC2");
        // The same objects raise health concerns for ACS/SBC.
        assertTrue(lSbc.hasHealthConcerns());
        // No table for this filter: not supported.
        assertEquals(null, lAnalyzer.createFieldAnalysis(lTargets,
                new HstExposureDescription("HST", "HST", "WFC3", "UVIS", "UVIS", "F200LP", 350.0, null, 0, "NO"), "GSC2"));

        // A WFC3/IR MULTIACCUM exposure of the proposal takes its time from SAMP-SEQ and NSAMP.
        HstExposureSpecification lIr = UserActions.create(HstExampleMaker.makeExample().getVisits()
                .getChildren(HstVisitSpecification.class).get(1), "New Exposure");
        UserActions.set(lIr, HstExposureSpecification.CONFIG, "WFC3/IR");
        UserActions.set(lIr, HstExposureSpecification.OPMODE, "MULTIACCUM");
        UserActions.set(lIr, HstExposureSpecification.APERTURE, "IR");
        UserActions.set(lIr, HstExposureSpecification.SPECTRAL_ELEMENT, "F160W");
        HstExposureDescription lIrDescription = new HstExposureDescription(lIr.getChildren(HstExposureCopy.class).get(0));
        // Without SAMP-SEQ and NSAMP set, the description is not initialized.
        assertFalse(lIrDescription.isInitialized());
        UserActions.set((HstOptionalParameters) lIr.getOpOptionalParameterContainer(), HstOptionalParameters.SAMP_SEQ, "SPARS25");
        UserActions.set((HstOptionalParameters) lIr.getOpOptionalParameterContainer(), HstOptionalParameters.NSAMP, "10");
        // Built again so that the description reflects the parameters just set.
        lIrDescription = new HstExposureDescription(lIr.getChildren(HstExposureCopy.class).get(0));
        assertTrue(lIrDescription.isInitialized());
        // SPARS25 with 10 samples (227.932 s) plus the IR aperture's correction.
        assertEquals(233.752, lIrDescription.getExposureTime(), 1e-6);
        assertTrue(lAnalyzer.createFieldAnalysis(lTargets, lIrDescription, "GSC2").toString().contains("Science:"));
    }

    @Test
    void ignoredTargetParametersKeepTheirUnits() {
        // The units string is kept as given, and the unit type comes back empty.
        SeverityLevelParameters lParameters = new SeverityLevelParameters("Has 2MASS mags and no GSC2 mags so is", "---");
        assertEquals("---", lParameters.getUnits());
        assertEquals("", lParameters.getUnitType());
    }

    @Test
    void brightObjectUtilitiesMainPrintsItsDemoDocument() throws Exception {
        PrintStream lOut = System.out;
        ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(lBytes, true, StandardCharsets.UTF_8));
        try {
            BrightObjectUtilities.main(new String[0]);
        } finally {
            System.setOut(lOut);
        }
        assertTrue(lBytes.toString(StandardCharsets.UTF_8).contains("<Title Attrib=\"Value\">"));
    }

    /** Runs HstBrightObjectLookupTable.main with iArguments (or, if the first is a -D option, java iArguments). */
    private static int run(String... iArguments) throws Exception {
        List<String> lCommand = new ArrayList<>(List.of(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp", classPath()));
        // If the first argument is a -D option, the caller has to name the class after it, since
        // java expects system properties before the class.
        if (!iArguments[0].startsWith("-D")) {
            lCommand.add(HstBrightObjectLookupTable.class.getName());
        }
        lCommand.addAll(List.of(iArguments));
        Process lProcess = new ProcessBuilder(lCommand).redirectErrorStream(true).start();
        // Output is drained and discarded so the child cannot block on a full pipe; callers read
        // results from the files instead.
        lProcess.getInputStream().readAllBytes();
        return lProcess.waitFor();
    }

    private static String classPath() {
        // Starts from java.class.path and, when the loader is a URLClassLoader, adds each of its
        // URLs as a path.
        StringBuilder lPath = new StringBuilder(System.getProperty("java.class.path"));
        if (HstBrightObjectLookupTableTest.class.getClassLoader() instanceof URLClassLoader lLoader) {
            for (URL lUrl : lLoader.getURLs()) {
                lPath.append(File.pathSeparator).append(lUrl.getPath());
            }
        }
        return lPath.toString();
    }
}
