package edu.belsavel.pcg;

import edu.belsavel.pcg.model.PCGLinkList;
import edu.belsavel.pcg.model.PCGParameters;
import edu.belsavel.pcg.model.PCGResult;
import edu.belsavel.pcg.model.PCGVisitList;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Client of the Proposal Constraint Generator (PCG) server, which computes the JWST visits'
 * scheduling windows. Plain XML over HTTP on the server named by the system property
 * <code>pcg.server</code> (a base URL):
 * <ul>
 * <li><code>GET BASE/version</code> answers the server version as text;</li>
 * <li><code>POST BASE/generate</code> takes <code>&lt;PCGRequest aptVersion=".."&gt;</code> holding
 * <code>&lt;Visits&gt;</code>, <code>&lt;Links&gt;</code> and <code>&lt;Parameters&gt;</code> and
 * answers a <code>&lt;PCGResult&gt;</code>; any other status than 200 is a failure whose body
 * tells why.</li>
 * </ul>
 * The beans of <code>pcg.model</code> are written and read field by field (see {@link PcgXml}).
 */
public class PcgNetworkClient {

    /** The system property naming the server's base URL. */
    public static final String SERVER_PROPERTY = "pcg.server";

    private static final String DEFAULT_SERVER = "https://apst.belsavel.edu/pcg";

    private static final HttpClient sClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(20)).build();

    private static String sAptVersion = "";

    private PcgNetworkClient() {
    }

    /** The program version sent with each request. */
    public static void setAptVersion(String iAptVersion) {
        sAptVersion = iAptVersion == null ? "" : iAptVersion;
    }

    public static String getVersion() throws PcgException {
        return send(HttpRequest.newBuilder(uri("version")).GET().build()).trim();
    }

    /** Computes the windows, diagnostics and smart accounting sets of the visits. */
    public static PCGResult generatePCGResult(PCGVisitList iVisits, PCGLinkList iLinks, PCGParameters iParameters) throws PcgException {
        Element lRequest = new Element("PCGRequest");
        lRequest.setAttribute("aptVersion", sAptVersion);
        lRequest.addContent(PcgXml.toElement("Visits", iVisits));
        lRequest.addContent(PcgXml.toElement("Links", iLinks));
        lRequest.addContent(PcgXml.toElement("Parameters", iParameters));
        String lBody = new XMLOutputter().outputString(new Document(lRequest));
        String lReply = send(HttpRequest.newBuilder(uri("generate"))
                .header("Content-Type", "application/xml")
                .POST(HttpRequest.BodyPublishers.ofString(lBody, StandardCharsets.UTF_8)).build());
        try {
            Element lResult = new SAXBuilder().build(new StringReader(lReply)).getRootElement();
            return PcgXml.fromElement(lResult, PCGResult.class);
        } catch (JDOMException | IOException | ReflectiveOperationException ex) {
            throw new PcgException("Unreadable PCG result: " + ex.getMessage(), ex);
        }
    }

    private static URI uri(String iService) {
        String lBase = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        return URI.create(lBase.endsWith("/") ? lBase + iService : lBase + "/" + iService);
    }

    private static String send(HttpRequest iRequest) throws PcgException {
        HttpResponse<String> lResponse;
        try {
            lResponse = sClient.send(iRequest, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new PcgException("Cannot reach the PCG server at " + iRequest.uri() + ": " + ex, ex);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new PcgException("Interrupted while waiting for the PCG server", ex);
        }
        if (lResponse.statusCode() != 200) {
            throw new PcgException("PCG server error " + lResponse.statusCode() + ": " + lResponse.body());
        }
        return lResponse.body();
    }
}
