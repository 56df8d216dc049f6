package edu.belsavel.interfaces.proper;

import com.google.common.base.Charsets;

import edu.belsavel.utilities.StringEncrypter;

import gov.nasa.gsfc.util.MessageLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * ProPerClient provides communication with the ProPer web service via a REST interface.
 */
public class ProPerClient {

    /**
     * <code>PROPER_SERVER_PROPERTY</code> can be used as a Java system property, or as a property in the
     * Properties given to the constructor, to override the server name portion of the ProPer web service URL.
     * The property value should be the server name and should not include any URL content like https://,
     * /proper, etc.
     */
    public static final String PROPER_SERVER_PROPERTY = "proper.server";
    public static final String PROPER_API_KEY_PROPERTY = "proper.api.key";
    public static final String PROPER_PROPOSAL_URL_PROPERTY = "proper.proposal.url";
    public static final String APT_PROPER_API_KEY_ENVVAR = "APT_PROPER_API_KEY";

    static final String DEFAULT_PROPER_SERVER = "service.example";
    static final String CURR_PROPER_SERVER = "service-cur.example";
    static final String TEST_PROPER_SERVER = "service-test.example";
    static final String PPS_PROPER_SERVER = "service-ops.example";

    static final String DEFAULT_TPS_SERVER = "panel.example";
    static final String TEST_TPS_SERVER = "panel-test.example";

    private static final String DEFAULT_PROPER_API_KEY = "";
    private static final String CURR_PROPER_API_KEY = "";
    private static final String TEST_PROPER_API_KEY = "";
    private static final String PPS_PROPER_API_KEY = "";

    private static final Map<String, String> fKnownApiKeys = new HashMap<>();

    private static final String PROPER_API_KEY_HEADER = "apiKey";

    private static final int sMaxFindPeople = 50;

    // construct the singleton
    private final static ProPerClient sPROPERCLIENT;

    static {
        try {
            // Add each known key to a mapping of server name to key
            final StringEncrypter stringEncrypter = new StringEncrypter("DES");
            fKnownApiKeys.put(DEFAULT_PROPER_SERVER, stringEncrypter.decrypt(DEFAULT_PROPER_API_KEY));
            fKnownApiKeys.put(CURR_PROPER_SERVER, stringEncrypter.decrypt(CURR_PROPER_API_KEY));
            fKnownApiKeys.put(TEST_PROPER_SERVER, stringEncrypter.decrypt(TEST_PROPER_API_KEY));
            fKnownApiKeys.put(PPS_PROPER_SERVER, stringEncrypter.decrypt(PPS_PROPER_API_KEY));

            // Whenever we're working with TPS, we may retrieve Proper data as well,
            // so we'll add a default, but no test Api key.
            fKnownApiKeys.put(DEFAULT_TPS_SERVER, stringEncrypter.decrypt(DEFAULT_PROPER_API_KEY));
            fKnownApiKeys.put(TEST_TPS_SERVER, stringEncrypter.decrypt(DEFAULT_PROPER_API_KEY));
        } catch (Exception ex) {
            MessageLogger.getInstance().writeError(ProPerClient.class, "Failed to decrypt Proper API keys.");
        }

        sPROPERCLIENT = new ProPerClient();
    }

    private String fProperServer = null;
    private String fApiKey = null;
    private final Properties fProp;

    /**
     * Construct a ProPerClient.
     */
    public ProPerClient() {
        fProperServer = null;
        fProp = null;
    }

    /**
     * Construct a ProPerClient which will use the given ProPer server.
     *
     * @param iProperServer the ProPer server name
     */
    public ProPerClient(String iProperServer) {
        fProperServer = iProperServer;
        fProp = null;
    }

    /**
     * Construct a ProPerClient which will use the given properProperties for options like proper.server
     *
     * @param iProp Proper options or null
     */
    public ProPerClient(Properties iProp) {
        fProp = iProp;
    }

    /**
     * Get API key for APT
     *
     * @return API key to be used by APT
     */
    private String getApiKey() {
        if (fApiKey == null) {
            if (fProp != null) {
                fApiKey = fProp.getProperty(PROPER_API_KEY_PROPERTY);
            }
            if (fApiKey == null) {
                fApiKey = System.getProperty(PROPER_API_KEY_PROPERTY);
            }
            if (fApiKey == null) {
                fApiKey = System.getenv(APT_PROPER_API_KEY_ENVVAR);
            }
            // Use our key from the predetermined list if one wasn't specified in the user's environment.
            if (fApiKey == null) {
                // In the case of an unknown server, use the default key.
                fApiKey = fKnownApiKeys.getOrDefault(getProPerServer(), fKnownApiKeys.get(DEFAULT_PROPER_SERVER));
            }
        }
        return fApiKey;
    }

    /**
     * Get ProPer server for this ProPerClient. The server is determined from the Properties given to the
     * constructor, a system property, or the default server name in that order.
     *
     * @return ProPer server for this ProPerClient
     */
    private String getProPerServer() {
        if (fProperServer == null) {
            if (fProp != null) {
                fProperServer = fProp.getProperty(PROPER_SERVER_PROPERTY);
            }
            // If we weren't able to set the property using a properties file, check to see if it was passed
            // in as a System property.  If it wasn't that, then just use the default server.
            if (fProperServer == null) {
                fProperServer = System.getProperty(PROPER_SERVER_PROPERTY, DEFAULT_PROPER_SERVER);
            }
        }
        return fProperServer;
    }

    /**
     * Get the initial part of the URL path for the ProPer web service.
     *
     * @return the ProPer URL, i.e. "https://" + server + "/proper/"
     */
    private String getRootUrl() {
        return "https://" + getProPerServer() + "/proper/";
    }

    /**
     * Get the URL path for ProPer's REST interface.
     *
     * @return URL path for ProPer's REST interface.
     */
    private String getRestUrl() {
        return getRootUrl() + "rest/";
    }

    private String getTpsRestUrl() {
        return getRootUrl() + "tacPanelSelectionRest/";
    }

    /**
     * Get the TPS URL path corresponding to getProPerServer().
     *
     * @return the TPS URL path, i.e. "https://" + server + "/tacPanel/export/"
     */
    private String getTpsUrl() {
        return "https://" + getProPerServer() + "/tacPanel/export/";
    }

    private String getProPerURL() {
        return getRootUrl() + "profile?apt";
    }

    private String getSendProposalURL(String iService) {
        return System.getProperty(PROPER_PROPOSAL_URL_PROPERTY) != null ? System.getProperty(
                PROPER_PROPOSAL_URL_PROPERTY) : getRestUrl() + iService;
    }

    /**
     * Open the given URL as an InputStream, sending the API key as a request header.
     *
     * @param iUrl the URL for the ProPer web service.
     * @return an InputStream from the URL's content.
     * @throws IOException
     */
    private InputStream openStreamWithApiKey(URL iUrl) throws IOException {
        Logger.getLogger(ProPerClient.class.getName()).log(Level.INFO, String.format("Opening: '%s'", iUrl));

        final URLConnection urlConnection = iUrl.openConnection();
        urlConnection.addRequestProperty(PROPER_API_KEY_HEADER, getApiKey());

        return urlConnection.getInputStream();
    }

    private String getProPerToken() {
        String lTicket = null;

        try {
            URL url = new URL(getRestUrl() + "getTicket");

            MessageLogger.getInstance().writeDebug(this, "Getting Proper token from URL: " + url);

            InputStream stream = openStreamWithApiKey(url);
            Scanner lScanner = new Scanner(stream).useDelimiter("\\A");
            if (lScanner.hasNext()) {
                lTicket = lScanner.next();
            }

            MessageLogger.getInstance().writeDebug(this, "Got token: " + (lTicket != null));
        } catch (IOException ex) {
            MessageLogger.getInstance().writeWarning(this, "Could not obtain ProPer Ticket");
        }

        return lTicket;
    }

    /**
     * Check to see if the ProPer web service appears to be up. If it appears up, then we assume it'll work,
     * and if it appears down we'll warn the user.
     *
     * @return true if we've confirmed that the ProPer web service is up.
     */
    protected boolean isUp() {
        try {
            final URL url = new URL(getRootUrl() + "isUp");
            MessageLogger.getInstance().writeDebug(this, "Checking if Proper is up with URL " + url);

            InputStream stream = openStreamWithApiKey(url);

            final Scanner lScanner = new Scanner(stream).useDelimiter("\\A");
            return lScanner.next().equals("ack");
        } catch (MalformedURLException ex) {
            Logger.getLogger(ProPerClient.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ProPerClient.class.getName()).log(Level.SEVERE, null, ex);
        }

        return false;
    }

    private String encodeQueryParameter(String parameter) {
        return URLEncoder.encode(parameter, Charsets.UTF_8);
    }

    /**
     * Get a JDOM2 document built from the XML content of the given stream.
     *
     * @param iIS the InputStream from which an XML document will be generated
     * @return the resulting document
     * @throws org.jdom2.JDOMException
     * @throws java.io.IOException
     */
    private Document getDocumentFromStream(InputStream iIS) throws JDOMException, IOException {
        Document retVal = null;
        SAXBuilder lSaxBuilder = new SAXBuilder();
        retVal = lSaxBuilder.build(iIS);
        return retVal;
    }

    /**
     * Find people with the given name filter.
     *
     * @param iName used in search - can have wildcards
     * @return XML Document (see PeopleXmlHandler).
     * @throws java.io.IOException
     * @throws org.jdom2.JDOMException
     */
    public Document findPeople(String iName) throws IOException, JDOMException {
        URL url = new URL(getRestUrl() +
                "findPeople?name=" + encodeQueryParameter(iName) +
                "&max=" + sMaxFindPeople);

        return getDocumentFromStream(openStreamWithApiKey(url));
    }

    /**
     * Get list of details about the given persons.
     *
     * @param iUniqueIDs is a comma separated list of unique IDs for the persons to be found.
     * @return XML Document (see PeopleXmlHandler).
     * @throws java.io.IOException
     * @throws org.jdom2.JDOMException
     */
    public Document getPeople(String iUniqueIDs) throws IOException, JDOMException {
        URL url = new URL(getRestUrl() +
                "getPeople?ids=" + iUniqueIDs.replaceAll("\\s+", ""));

        return getDocumentFromStream(openStreamWithApiKey(url));
    }



    /**
     * Returns all People with iLastName and (at least) one of iRoles.
     * @param iLastName
     * @param iRoles
     * @return The People with iLastName who hold at least one of iRoles.
     */
    public Document getPeopleWithRoles(String iLastName, Role... iRoles) throws IOException, JDOMException {
        final String lRoles = Arrays.stream(iRoles).map(Object::toString).collect(Collectors.joining(","));
        final URL url = new URL(String.format("%sgetPeople?lastName=%s&roles=%s", getRestUrl(),
                encodeQueryParameter(iLastName),
                lRoles));

        return getDocumentFromStream(openStreamWithApiKey(url));
    }

    public Document getInstitutions(String iIDs) throws IOException, JDOMException {
        URL url = new URL(getRestUrl() +
                "getInstitutions?ids=" + iIDs.replaceAll("\\s+", ""));

        return getDocumentFromStream(openStreamWithApiKey(url));
    }

    public Document getInvestigators(String iMission, int iProposalID) throws IOException, JDOMException {
        URL url = new URL(getRestUrl() +
                "getInvestigators?mission=" + iMission +
                "&id=" + iProposalID);

        return getDocumentFromStream(openStreamWithApiKey(url));
    }

    public void sendProposal(String iXML, String iMission, String iProposalID) throws ProPerException {
        assert iXML != null;
        assert iMission != null;
        assert iProposalID != null;

        try {
            URL url = new URL(getSendProposalURL("proposal/" + iMission));
            MessageLogger.getInstance().writeDebug(this, "Proper Send Proposal URL: " + url);

            URLConnection con = url.openConnection();
            HttpURLConnection http = (HttpURLConnection) con;

            http.addRequestProperty("Content-Type", "application/xml");
            http.addRequestProperty(PROPER_API_KEY_HEADER, getApiKey());

            http.setRequestMethod("POST");
            http.setInstanceFollowRedirects(false);
            http.setDoOutput(true);

            try (OutputStream os = http.getOutputStream()) {
                os.write(iXML.getBytes());
            }

            checkProperResponse(http, iMission, iProposalID);
        } catch (IOException ex) {
            throw new ProPerException("ProPer error", ex);
        }
    }

    private void checkProperResponse(HttpURLConnection http, String iMission, String iProposalID) throws ProPerException, IOException {
        MessageLogger.getInstance().writeDebug(this, "Response: " + http.getResponseMessage());

        switch (http.getResponseCode()) {
            case HttpURLConnection.HTTP_OK:
                checkProperReply(http, iMission, iProposalID);
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                // Distinguish a rejected file from the web service having gone away
                if (isUp()) {
                    throw new ProPerException("APT XML File Rejected by ProPer");
                } else {
                    throw new ProPerException("ProPer web service appears to be down");
                }
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                throw new ProPerException("Internal ProPer Error: " + http.getResponseMessage());
            default:
                throw new ProPerException("Unrecognized response from ProPer: " + http.getResponseMessage());
        }
    }

    private void checkProperReply(HttpURLConnection http, String iMission, String iProposalID) throws ProPerException {
        try (InputStream is = http.getInputStream();
                JsonReader reader = Json.createReader(is)) {
            JsonObject reply = reader.readObject();
            MessageLogger.getInstance().writeDebug(this, "Reply: " + reply);

            String properMission = reply.getString("mission");
            String properNumber = reply.getString("number");

            if (!properMission.equals(iMission)) {
                throw new ProPerException(String.format("ProPer replied with mission %s, expected %s",
                        properMission, iMission));
            } else if (!properNumber.equals(iProposalID)) {
                throw new ProPerException(String.format("ProPer replied with proposal num %s, expected %s",
                        properNumber, iProposalID));
            }
            return;
        } catch (IOException ex) {
            throw new ProPerException("Error reading ProPer reply", ex);
        }
    }

    // TPS methods
    public InputStream tpsGetPeople(String iUniqueIDs) throws IOException {
        URL url = new URL(getTpsRestUrl() + "getPeople?ids=" + iUniqueIDs.replaceAll("\\s+", ""));

        return openStreamWithApiKey(url);
    }

    public InputStream meetingList() throws IOException {
        URL url = new URL(getTpsUrl() + "meetingList");

        return openStreamWithApiKey(url);
    }

    public InputStream meeting(int iMeetingId) throws IOException {
        URL url = new URL(getTpsUrl() + "meeting?id=" + iMeetingId);

        return openStreamWithApiKey(url);
    }

    ///////////  Static Convenience methods that don't require explicit ProPerClient instantiation
    /**
     * Get the singleton ProPerClient instance.
     *
     * @return the ProPerClient instance
     */
    public static ProPerClient getInstance() {
        return sPROPERCLIENT;
    }

    /**
     * Perform some checks to see if the ProPer web service appears to be up. If it appears up, then we
     * assume it'll work, and if it appears down we'll warn the user.
     *
     * @return true if we believe the ProPer web service is up.
     */
    public static boolean properIsUp() {
        // Convenience pass-through method
        return getInstance().isUp();
    }

    public static String getProPerNewAddressURL() {
        String lTicket = getInstance().getProPerToken();
        String lURL = null;

        if (lTicket == null) {
            lURL = getInstance().getProPerURL();
        } else {
            lURL = getInstance().getRootUrl() + "profile?apt&ticket=" + lTicket;
        }

        MessageLogger.getInstance().writeDebug(ProPerClient.class, "Proper New Address URL: " + lURL);

        return lURL;
    }

    public static String getProPerUpdateAddressURL(String iUniqueID) {
        String lTicket = getInstance().getProPerToken();
        String lURL = null;

        if (lTicket == null) {
            lURL = getInstance().getProPerURL();
        } else {
            lURL = getInstance().getRootUrl() + "profile?apt&id=" + iUniqueID + "&ticket=" + lTicket;
        }

        MessageLogger.getInstance().writeDebug(ProPerClient.class, "Proper Update Address URL: " + lURL);

        return lURL;
    }

    public enum Role {
        HST_PC,
        JWST_PC,
        HST_CS,
        JWST_CS;

        @Override
        public String toString() {
            return name().replace("_", ".").toLowerCase();
        }
    }
}
