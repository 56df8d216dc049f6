/*
 * Starts CatalogStandIn's HTTP server once for the class on a free port and directs catalog
 * requests to it through the bot.catalog.url property. The same cone search around NGC104 runs
 * through each VOTable client, and the tests check counts, magnitudes, object types and proper
 * motions. Other tests check that the magnitude range ignores the default locale and that two
 * mains print to System.err in order.
 */
package edu.belsavel.apt.multimagcatalogclients;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import edu.belsavel.stubs.catalogs.CatalogStandIn;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The GSC2, 2MASS and GALEX VOTable clients against the cone-search stand-in, and the command-line
 * mains of the catalog package.
 */
class CatalogClientsTest {

    /**
     * Right ascension and declination of the search centre, in degrees.
     */
    private static final Coords NGC104 = new Coords(Angle.degrees(6.022333333333333), Angle.degrees(-72.08144444444444));

    /**
     * Shared by every test: created in startStandIn and stopped in stopStandIn.
     */
    private static HttpServer sServer;

    @BeforeAll
    static void startStandIn() throws Exception {
        // Port 0 lets the system pick a free port; the port actually used is read back from the
        // server's address.
        sServer = CatalogStandIn.start(0);
        // Cleared again in stopStandIn so later test classes do not inherit the local URL.
        System.setProperty("bot.catalog.url", "http://localhost:" + sServer.getAddress().getPort());
    }

    @AfterAll
    static void stopStandIn() {
        System.clearProperty("bot.catalog.url");
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        sServer.stop(0);
    }

    /**
     * TwoMassVoTableClient and GalexVoTableClient are passed here as well, so both are subtypes of
     * Gsc2VoTableClient. Results are keyed by name, and toMap throws IllegalStateException if two
     * objects share a name.
     */
    private static Map<String, MultiMagTarget> query(Gsc2VoTableClient iClient) throws Exception {
        iClient.setServerName("gsss.belsavel.edu");
        iClient.setScriptLocation("/webservices/vo/ConeSearch.aspx");
        return Arrays.stream(iClient.getCatalogEntries(NGC104, 3.0))
                .collect(Collectors.toMap(MultiMagTarget::getName, t -> t));
    }

    @Test
    void coneSearchesReturnTheCatalogObjectsWithinTheRadius() throws Exception {
        Map<String, MultiMagTarget> lGsc2 = query(new Gsc2VoTableClient());
        // The 7th object lies ~19' away.
        assertEquals(6, lGsc2.size());
        MultiMagTarget lBright = lGsc2.get("S2OE000001");
        // V corrected by B-V (10.3 - 9.5 = 0.8): 9.5 - 0.09 * 0.8, B-V scaled by 0.85.
        assertEquals(9.428, lBright.getMagnitude("V"), 1e-9);
        // 0.8 * 0.85 = 0.68.
        assertEquals(0.68, lBright.getMagnitude("BV"), 1e-9);
        assertEquals("Star", lBright.getModel().getType().getShortName());
        // Proper motion and its error both from mas/yr to arcsec/yr.
        assertEquals(0.0051, lBright.getProperMotion().getOffset().getRa(), 1e-12);
        assertEquals(0.0005, lBright.getProperMotion().getRaError(), 1e-12);
        // A missing F magnitude shows as NaN, not as 0.
        assertTrue(Double.isNaN(lGsc2.get("S2OE000005").getMagnitude("F")));
        assertEquals("Galaxy", lGsc2.get("S2OE000004").getModel().getType().getShortName());

        Map<String, MultiMagTarget> lTwoMass = query(new TwoMassVoTableClient());
        assertEquals(2, lTwoMass.size());
        // The model is normalized in the band of the J magnitude that it is given.
        assertTrue(lTwoMass.values().iterator().next().getModel().toString().contains("Johnson/J="));

        Map<String, MultiMagTarget> lGalex = query(new GalexVoTableClient());
        assertEquals(3, lGalex.size());
        assertEquals(12.9, lGalex.get("GALEX J000521.2-720448").getMagnitude("NuvMag"), 1e-9);
        // -999 marks a missing FUV measurement.
        assertTrue(Double.isNaN(lGalex.get("GALEX J000515.0-720430").getMagnitude("FuvMag")));
    }

    @Test
    void magnitudeRangeHasDecimalPointsInACommaLocale() {
        Locale lDefault = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Gsc2VoTableClient lClient = new Gsc2VoTableClient();
            lClient.setBrightLimit(9.5);
            lClient.setFaintLimit(18.0);
            assertEquals("&MAGRANGE=9.500000,18.000000", lClient.getMagRange());
        } finally {
            // Restores the default locale in finally so other tests keep their formatting.
            Locale.setDefault(lDefault);
        }
    }

    @Test
    void mainsPrintTheirLines() throws Exception {
        PrintStream lErr = System.err;
        ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
        // Both mains write to System.err, which is captured here as UTF-8.
        System.setErr(new PrintStream(lBytes, true, StandardCharsets.UTF_8));
        try {
            Gsc2VoTableClient.main(new String[0]);
            VoTableMapper.main(new String[0]);
        } finally {
            System.setErr(lErr);
        }
        // Line separators are normalized to \n, and all four lines must arrive in this order
        // across the two calls.
        assertEquals("Starting Gsc2VoTableClient test.\nEnding Gsc2VoTableClient test.\nyes\nno\n",
                lBytes.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n"));
    }
}
