package edu.belsavel.interfaces.proper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsServer;
import edu.belsavel.stubs.proper.ProPerStandIn;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Properties;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import org.jdom2.Document;
import org.jdom2.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** ProPerClient against the ProPer stand-in, reached through proper.server. */
class ProPerClientTest {

    /**
     * This key is put in the system properties in setup, so only the static default client gets
     * it.
     */
    private static final String API_KEY = "standin-proper-key";

    /**
     * The factory is saved so teardown can restore the JVM-wide default after the tests.
     */
    private static SSLSocketFactory sOldFactory;
    private static HttpsServer sDefaultServer;
    private static HttpsServer sServer;

    @BeforeAll
    static void startStandIns() throws Exception {
        KeyStore lStore = KeyStore.getInstance("PKCS12");
        try (InputStream lIn = ProPerStandIn.class.getResourceAsStream("/stubs/localhost.p12")) {
            lStore.load(lIn, "changeit".toCharArray());
        }
        TrustManagerFactory lTrust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        lTrust.init(lStore);
        SSLContext lContext = SSLContext.getInstance("TLS");
        // No key managers and the default random source; only the trust side is replaced.
        lContext.init(null, lTrust.getTrustManagers(), null);
        sOldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // This replaces the default for every HttpsURLConnection in the JVM, which is why teardown
        // puts the old factory back.
        HttpsURLConnection.setDefaultSSLSocketFactory(lContext.getSocketFactory());

        // One stand-in for the default client (system properties), one for a client of its own.
        sDefaultServer = ProPerStandIn.start(0);
        // Port 0 lets the system pick a free port. The port actually bound is read back from the
        // server's address.
        sServer = ProPerStandIn.start(0);
        // The static client methods read the server address from this property as
        // "localhost:port".
        System.setProperty(ProPerClient.PROPER_SERVER_PROPERTY, "localhost:" + sDefaultServer.getAddress().getPort());
        System.setProperty(ProPerClient.PROPER_API_KEY_PROPERTY, API_KEY);
    }

    @AfterAll
    static void stopStandIns() {
        sServer.stop(0);
        System.clearProperty(ProPerClient.PROPER_SERVER_PROPERTY);
        System.clearProperty(ProPerClient.PROPER_API_KEY_PROPERTY);
        HttpsURLConnection.setDefaultSSLSocketFactory(sOldFactory);
    }

    @Test
    void callsAreAnsweredFromTheStandInData() throws Exception {
        String lRoot = "https://localhost:" + sDefaultServer.getAddress().getPort() + "/proper/";
        assertTrue(ProPerClient.properIsUp());
        // The update address ends with a ticket in UUID form, 36 characters of hex digits and
        // dashes, so only that pattern is matched.
        assertTrue(ProPerClient.getProPerUpdateAddressURL("1001").matches(
                java.util.regex.Pattern.quote(lRoot + "profile?apt&id=1001&ticket=") + "[-0-9a-f]{36}"));
        sDefaultServer.stop(0);
        assertEquals(lRoot + "profile?apt", ProPerClient.getProPerNewAddressURL());

        Properties lProperties = new Properties();
        lProperties.setProperty(ProPerClient.PROPER_SERVER_PROPERTY, "localhost:" + sServer.getAddress().getPort());
        ProPerClient lClient = new ProPerClient(lProperties);

        // The trailing asterisk in the search string matches three people.
        assertEquals(List.of("1001", "1002", "1004"), values(lClient.findPeople("mars*"), "person/@id"));
        assertEquals(List.of("1001"), values(lClient.getPeopleWithRoles("Marsh", ProPerClient.Role.HST_PC, ProPerClient.Role.JWST_PC), "person/@id"));
        // The padding around the id is expected to be trimmed before the lookup.
        assertEquals(List.of("Claire"), values(lClient.getPeople(" 1003 "), "person/firstName"));
        // A comma-separated id list returns the institutions in the order they were given.
        assertEquals(List.of("Belsavel Institute", "Institut d'Astrophysique du Sud"),
                values(lClient.getInstitutions("501, 503"), "institution/name"));
        assertEquals(List.of("Marsh", "Ruiz"), values(lClient.getInvestigators("hst", 16789), "investigator/person/lastName"));
        // These calls return raw streams, so the text is read in full and only a marker inside it
        // is checked.
        assertTrue(new String(lClient.meetingList().readAllBytes(), StandardCharsets.UTF_8).contains("name=\"HST Cycle 34 TAC\""));
        assertTrue(new String(lClient.meeting(34).readAllBytes(), StandardCharsets.UTF_8).contains("<panel name=\"Exoplanets\">"));
        assertTrue(new String(lClient.tpsGetPeople("1005").readAllBytes(), StandardCharsets.UTF_8).contains("<lastName>Ruiz</lastName>"));

        String lProposal = "<HSTProposal><ProposalInformation><ProposalID>16789</ProposalID></ProposalInformation></HSTProposal>";
        // A proposal whose ID matches the given number is accepted without an exception.
        lClient.sendProposal(lProposal, "hst", "16789");
        // When the server's proposal number differs from the one expected, the exception message
        // names both numbers.
        assertEquals("ProPer replied with proposal num 16789, expected 16790",
                assertThrows(ProPerException.class, () -> lClient.sendProposal(lProposal, "hst", "16790")).getMessage());
        // A rejected file is told from a server that is down by this client's server, not the default one.
        assertEquals("APT XML File Rejected by ProPer",
                assertThrows(ProPerException.class, () -> lClient.sendProposal("<HSTProposal/>", "hst", "16789")).getMessage());
    }

    /** The values at iPath ("child/.../name" or ".../@attribute") under the document's root. */
    private static List<String> values(Document iDocument, String iPath) {
        // The walk starts at the root element. With "person/@id", the "person" children of the
        // root are collected, then each one's id attribute is read.
        List<Element> lElements = List.of(iDocument.getRootElement());
        String[] lSteps = iPath.split("/");
        // Every step but the last is a child element name, and the children are collected from all
        // matching elements at each level.
        for (int i = 0; i < lSteps.length - 1; i++) {
            String lStep = lSteps[i];
            lElements = lElements.stream().flatMap(e -> e.getChildren(lStep).stream()).toList();
        }
        String lLast = lSteps[lSteps.length - 1];
        // A last step starting with "@" reads that attribute. Any other last step reads that
        // child's text. A missing attribute or child gives null in the list.
        return lElements.stream().map(e -> lLast.startsWith("@") ? e.getAttributeValue(lLast.substring(1)) : e.getChildText(lLast)).toList();
    }
}
