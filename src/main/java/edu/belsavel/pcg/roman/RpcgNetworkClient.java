package edu.belsavel.pcg.roman;

import edu.belsavel.pcg.PcgXml;
import edu.belsavel.pcg.roman.model.PCGLinkList;
import edu.belsavel.pcg.roman.model.PCGParameters;
import edu.belsavel.pcg.roman.model.PCGPassPlanList;
import edu.belsavel.pcg.roman.model.PCGResult;
import edu.belsavel.pcg.roman.model.PCGVisitList;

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
 * Client of the Roman Proposal Constraint Generator (RPCG) server, which computes the scheduling
 * windows of Roman survey steps and pass plans. Plain XML over HTTP on the server named by the
 * system property <code>rpcg.server</code> (a base URL):
 * <ul>
 * <li><code>GET BASE/version</code> answers the server version as text;</li>
 * <li><code>POST BASE/schedulability</code> takes <code>&lt;RPCGRequest aptVersion=".."&gt;</code>
 * holding <code>&lt;Visits&gt;</code>, <code>&lt;PassPlans&gt;</code>, <code>&lt;Links&gt;</code> and
 * <code>&lt;Parameters&gt;</code> and answers a <code>&lt;PCGResult&gt;</code>; any other status
 * than 200 is a failure whose body tells why.</li>
 * </ul>
 * The beans of <code>pcg.roman.model</code> are written and read field by field ({@link PcgXml}).
 */
public class RpcgNetworkClient {

    /** The system property naming the server's base URL. */
    public static final String SERVER_PROPERTY = "rpcg.server";

    private static final String DEFAULT_SERVER = "https://apst.belsavel.edu/rpcg";

    private static final HttpClient sClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(20)).build();

    private static String sAptVersion = "";

    private RpcgNetworkClient() {
    }

    /** The program version sent with each request. */
    public static void setAptVersion(String iAptVersion) {
        sAptVersion = iAptVersion == null ? "" : iAptVersion;
    }

    public static String getVersion() throws RpcgException {
        return send(HttpRequest.newBuilder(uri("version")).GET().build()).trim();
    }

    /** Computes the windows and diagnostics of the visits, each running the pass plan of its ID. */
    public static PCGResult computeSchedulability(PCGVisitList iVisits, PCGPassPlanList iPassPlans, PCGLinkList iLinks, PCGParameters iParameters)
            throws RpcgException {
        Element lRequest = new Element("RPCGRequest");
        lRequest.setAttribute("aptVersion", sAptVersion);
        lRequest.addContent(PcgXml.toElement("Visits", iVisits));
        lRequest.addContent(PcgXml.toElement("PassPlans", iPassPlans));
        lRequest.addContent(PcgXml.toElement("Links", iLinks));
        lRequest.addContent(PcgXml.toElement("Parameters", iParameters));
        String lBody = new XMLOutputter().outputString(new Document(lRequest));
        String lReply = send(HttpRequest.newBuilder(uri("schedulability"))
                .header("Content-Type", "application/xml")
                .POST(HttpRequest.BodyPublishers.ofString(lBody, StandardCharsets.UTF_8)).build());
        try {
            Element lResult = new SAXBuilder().build(new StringReader(lReply)).getRootElement();
            return PcgXml.fromElement(lResult, PCGResult.class);
        } catch (JDOMException | IOException | ReflectiveOperationException | RuntimeException ex) {
            throw new RpcgException("Unreadable RPCG result: " + ex.getMessage(), ex);
        }
    }

    private static URI uri(String iService) {
        String lBase = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        return URI.create(lBase.endsWith("/") ? lBase + iService : lBase + "/" + iService);
    }

    private static String send(HttpRequest iRequest) throws RpcgException {
        HttpResponse<String> lResponse;
        try {
            lResponse = sClient.send(iRequest, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new RpcgException("Cannot reach the RPCG server at " + iRequest.uri() + ": " + ex, ex);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new RpcgException("Interrupted while waiting for the RPCG server", ex);
        }
        if (lResponse.statusCode() != 200) {
            throw new RpcgException("RPCG server error " + lResponse.statusCode() + ": " + lResponse.body());
        }
        return lResponse.body();
    }
}
