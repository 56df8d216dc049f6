/*
 * Stand-in for the ProPer web service (proposals and people) that ProPerClient talks to, with its
 * TAC panel export: the same paths and replies, answered from the data in /stubs/proper/proper.xml.
 */
package edu.belsavel.stubs.proper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

import static edu.belsavel.stubs.StandInReplies.reply;

/**
 * A small HTTPS server on localhost (ProPerClient always speaks https). Its certificate, for the
 * name localhost, is in <code>/stubs/localhost.p12</code> (password <code>changeit</code>), made
 * with <code>keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 36500
 * -dname CN=localhost -ext SAN=dns:localhost -storetype PKCS12</code>; clients trust it through that
 * file as their trust store. Paths:
 * <ul>
 * <li><code>/proper/isUp</code>: "ack". <code>/proper/profile?apt[&amp;id=][&amp;ticket=]</code>: the profile page.</li>
 * <li><code>/proper/rest/getTicket</code>: a new ticket for the profile page.</li>
 * <li><code>/proper/rest/findPeople?name=&amp;max=</code>: people whose first, last or full name matches
 * the name (<code>*</code> a wildcard, case ignored), at most max.</li>
 * <li><code>/proper/rest/getPeople?ids=</code>, <code>?lastName=&amp;roles=</code> (people with that last
 * name and one of the roles), and the same under <code>/proper/tacPanelSelectionRest/</code>.</li>
 * <li><code>/proper/rest/getInstitutions?ids=</code>, <code>/proper/rest/getInvestigators?mission=&amp;id=</code>.</li>
 * <li><code>POST /proper/rest/proposal/MISSION</code>: takes a proposal's XML, answers
 * <code>{"mission": MISSION, "number": N}</code> where N is the text of its first
 * <code>ProposalID</code> element; 404 (rejected) if it is not XML or has none.</li>
 * <li><code>/tacPanel/export/meetingList</code>, <code>/tacPanel/export/meeting?id=</code>.</li>
 * </ul>
 * All but isUp and profile need an <code>apiKey</code> header listed in
 * <code>/stubs/proper/api-keys.txt</code>, else 401. Clients reach it with
 * <code>-Dproper.server=localhost:PORT</code>.
 */
public final class ProPerStandIn {

    private static final String DATA = "/stubs/proper/proper.xml";
    private static final String API_KEYS = "/stubs/proper/api-keys.txt";
    private static final String KEY_STORE = "/stubs/localhost.p12";
    private static final char[] KEY_STORE_PASSWORD = "changeit".toCharArray();

    private final Element fData;
    private final Set<String> fApiKeys = new HashSet<>();
    private final Set<String> fTickets = new HashSet<>();

    private ProPerStandIn() throws IOException, JDOMException {
        try (InputStream lIn = ProPerStandIn.class.getResourceAsStream(DATA)) {
            fData = new SAXBuilder().build(lIn).getRootElement();
        }
        try (InputStream lIn = ProPerStandIn.class.getResourceAsStream(API_KEYS)) {
            for (String lLine : new String(lIn.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (!lLine.isBlank() && !lLine.startsWith("#")) {
                    fApiKeys.add(lLine.trim());
                }
            }
        }
    }

    /** Starts the stand-in on iPort of localhost (0 picks a free port). */
    public static HttpsServer start(int iPort) throws IOException, JDOMException, GeneralSecurityException {
        ProPerStandIn lStandIn = new ProPerStandIn();
        HttpsServer lServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), iPort), 0);
        lServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        lServer.createContext("/proper/", lStandIn::handle);
        lServer.createContext("/tacPanel/export/", lStandIn::handle);
        lServer.start();
        return lServer;
    }

    /** Usage: <code>ProPerStandIn [port]</code> (default 8092). */
    public static void main(String[] iArgs) throws Exception {
        HttpsServer lServer = start(iArgs.length > 0 ? Integer.parseInt(iArgs[0]) : 8092);
        int lPort = lServer.getAddress().getPort();
        System.out.println("ProPer stand-in on https://localhost:" + lPort + "/proper/");
        System.out.println("Client settings: -Dproper.server=localhost:" + lPort
                + " -Dproper.api.key=<a key from src/main/resources/stubs/proper/api-keys.txt>"
                + " -Djavax.net.ssl.trustStore=src/main/resources/stubs/localhost.p12 -Djavax.net.ssl.trustStorePassword=changeit");
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        KeyStore lStore = KeyStore.getInstance("PKCS12");
        try (InputStream lIn = ProPerStandIn.class.getResourceAsStream(KEY_STORE)) {
            lStore.load(lIn, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory lKeys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        lKeys.init(lStore, KEY_STORE_PASSWORD);
        SSLContext lContext = SSLContext.getInstance("TLS");
        lContext.init(lKeys.getKeyManagers(), null, null);
        return lContext;
    }

    private void handle(HttpExchange iExchange) throws IOException {
        String lPath = iExchange.getRequestURI().getPath();
        Map<String, String> lQuery = query(iExchange.getRequestURI().getRawQuery());
        try {
            if (lPath.equals("/proper/isUp")) {
                reply(iExchange, 200, "text/plain", "ack");
            } else if (lPath.equals("/proper/profile")) {
                reply(iExchange, 200, "text/html", profile(lQuery));
            } else if (!fApiKeys.contains(iExchange.getRequestHeaders().getFirst("apiKey"))) {
                reply(iExchange, 401, "text/plain", "Unknown API key");
            } else if (lPath.equals("/proper/rest/getTicket")) {
                String lTicket = UUID.randomUUID().toString();
                synchronized (fTickets) {
                    fTickets.add(lTicket);
                }
                reply(iExchange, 200, "text/plain", lTicket);
            } else if (lPath.equals("/proper/rest/findPeople")) {
                xml(iExchange, findPeople(lQuery.getOrDefault("name", ""), Integer.parseInt(lQuery.getOrDefault("max", "50"))));
            } else if (lPath.equals("/proper/rest/getPeople") || lPath.equals("/proper/tacPanelSelectionRest/getPeople")) {
                xml(iExchange, getPeople(lQuery));
            } else if (lPath.equals("/proper/rest/getInstitutions")) {
                xml(iExchange, byIds("institutions", "institution", lQuery.getOrDefault("ids", "")));
            } else if (lPath.equals("/proper/rest/getInvestigators")) {
                xml(iExchange, investigators(lQuery.getOrDefault("mission", ""), lQuery.getOrDefault("id", "")));
            } else if (lPath.startsWith("/proper/rest/proposal/") && iExchange.getRequestMethod().equals("POST")) {
                proposal(iExchange, lPath.substring("/proper/rest/proposal/".length()));
            } else if (lPath.equals("/tacPanel/export/meetingList")) {
                xml(iExchange, meetingList());
            } else if (lPath.equals("/tacPanel/export/meeting")) {
                xml(iExchange, find(fData.getChild("meetings"), "meeting", lQuery.getOrDefault("id", "")));
            } else {
                reply(iExchange, 404, "text/plain", "No such path: " + lPath);
            }
        } catch (RuntimeException e) {
            reply(iExchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private String profile(Map<String, String> iQuery) {
        boolean lTicket;
        synchronized (fTickets) {
            lTicket = fTickets.contains(iQuery.get("ticket"));
        }
        String lWhat = iQuery.containsKey("id") ? "Update the address of person " + iQuery.get("id") : "Register a new address";
        return "<html><body><h1>ProPer profile</h1><p>" + lWhat + ".</p><p>"
                + (lTicket ? "Signed in with your ticket." : "Please sign in.") + "</p></body></html>";
    }

    private Element findPeople(String iName, int iMax) {
        Pattern lPattern = Pattern.compile(Arrays.stream(iName.split("\\*", -1)).map(Pattern::quote)
                .reduce((a, b) -> a + ".*" + b).orElse(""), Pattern.CASE_INSENSITIVE);
        Element lPeople = new Element("people");
        for (Element lPerson : fData.getChild("people").getChildren("person")) {
            String lFirst = lPerson.getChildText("firstName");
            String lLast = lPerson.getChildText("lastName");
            if (lPeople.getContentSize() < iMax && (lPattern.matcher(lFirst).matches()
                    || lPattern.matcher(lLast).matches() || lPattern.matcher(lFirst + " " + lLast).matches())) {
                lPeople.addContent(lPerson.clone());
            }
        }
        return lPeople;
    }

    private Element getPeople(Map<String, String> iQuery) {
        if (iQuery.containsKey("ids")) {
            return byIds("people", "person", iQuery.get("ids"));
        }
        List<String> lRoles = Arrays.asList(iQuery.getOrDefault("roles", "").split(","));
        Element lPeople = new Element("people");
        for (Element lPerson : fData.getChild("people").getChildren("person")) {
            if (lPerson.getChildText("lastName").equalsIgnoreCase(iQuery.getOrDefault("lastName", ""))
                    && Arrays.stream(lPerson.getAttributeValue("roles").split(",")).anyMatch(lRoles::contains)) {
                lPeople.addContent(lPerson.clone());
            }
        }
        return lPeople;
    }

    /** The elements iChild of the data's iList whose id is in the comma-separated iIds. */
    private Element byIds(String iList, String iChild, String iIds) {
        List<String> lIds = Arrays.asList(iIds.split(","));
        Element lResult = new Element(iList);
        for (Element lElement : fData.getChild(iList).getChildren(iChild)) {
            if (lIds.contains(lElement.getAttributeValue("id"))) {
                lResult.addContent(lElement.clone());
            }
        }
        return lResult;
    }

    private Element investigators(String iMission, String iId) {
        for (Element lProposal : fData.getChild("proposals").getChildren("proposal")) {
            if (lProposal.getAttributeValue("mission").equalsIgnoreCase(iMission) && lProposal.getAttributeValue("id").equals(iId)) {
                Element lResult = new Element("investigators").setAttribute("mission", iMission).setAttribute("id", iId);
                for (Element lInvestigator : lProposal.getChildren("investigator")) {
                    lResult.addContent(new Element("investigator").setAttribute("role", lInvestigator.getAttributeValue("role"))
                            .addContent(find(fData.getChild("people"), "person", lInvestigator.getAttributeValue("person"))));
                }
                return lResult;
            }
        }
        return null;
    }

    private void proposal(HttpExchange iExchange, String iMission) throws IOException {
        Element lId = null;
        try (InputStream lIn = iExchange.getRequestBody()) {
            Document lProposal = new SAXBuilder().build(lIn);
            for (Element lElement : lProposal.getDescendants(Filters.element())) {
                if (lElement.getName().equalsIgnoreCase("ProposalID")) {
                    lId = lElement;
                    break;
                }
            }
        } catch (JDOMException e) {
            lId = null;
        }
        if (lId == null || lId.getTextTrim().isEmpty()) {
            reply(iExchange, 404, "text/plain", "Proposal rejected: no ProposalID");
        } else {
            reply(iExchange, 200, "application/json",
                    "{\"mission\": \"" + iMission + "\", \"number\": \"" + lId.getTextTrim() + "\"}");
        }
    }

    private Element meetingList() {
        Element lList = new Element("meetings");
        for (Element lMeeting : fData.getChild("meetings").getChildren("meeting")) {
            lList.addContent(new Element("meeting").setAttribute("id", lMeeting.getAttributeValue("id"))
                    .setAttribute("name", lMeeting.getAttributeValue("name")).setAttribute("date", lMeeting.getAttributeValue("date")));
        }
        return lList;
    }

    /** A copy of the child iChild of iList with the id iId, or null. */
    private static Element find(Element iList, String iChild, String iId) {
        for (Element lElement : iList.getChildren(iChild)) {
            if (lElement.getAttributeValue("id").equals(iId)) {
                return lElement.clone();
            }
        }
        return null;
    }

    private static Map<String, String> query(String iRawQuery) {
        Map<String, String> lQuery = new HashMap<>();
        if (iRawQuery != null) {
            for (String lPart : iRawQuery.split("&")) {
                String[] lPair = lPart.split("=", 2);
                lQuery.put(URLDecoder.decode(lPair[0], StandardCharsets.UTF_8),
                        lPair.length > 1 ? URLDecoder.decode(lPair[1], StandardCharsets.UTF_8) : "");
            }
        }
        return lQuery;
    }

    private static void xml(HttpExchange iExchange, Element iReply) throws IOException {
        if (iReply == null) {
            reply(iExchange, 404, "text/plain", "Not found");
        } else {
            reply(iExchange, 200, "application/xml", new XMLOutputter().outputString(new Document(iReply)));
        }
    }
}
