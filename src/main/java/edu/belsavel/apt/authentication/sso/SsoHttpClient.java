/*
 * Opens a URL as a SizedInputStream, using a Shibboleth ECP login only when the server refuses an
 * anonymous request. A HEAD probe decides the path: 401 selects the authenticated HttpClient, and
 * any other status selects a plain HttpURLConnection GET. The authenticated client is built once
 * by EcpClient.initializeClient from an identity provider endpoint, a login URL on the content's
 * host and the caller's username and password. It is then kept in a static field for all later
 * calls. The endpoint comes from the IDP_END_POINT environment variable, or else from the RELEASE
 * environment variable.
 */
package edu.belsavel.apt.authentication.sso;

import edu.belsavel.apt.authentication.AuthenticationProvider;
import edu.belsavel.apt.authentication.SizedInputStream;
import edu.belsavel.jwst.soc.ecpclient.EcpClient;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.xml.sax.SAXException;

/**
 * Connects https urls that may or may not be behind shibboleth authentication protocol
 */
public class SsoHttpClient {

    private static final String RELEASE = "RELEASE";
    private static final String IDP_END_POINT = "IDP_END_POINT";
    private static final String devIdpEndPoint = "https://sso-testadx.belsavel.edu/idp/profile/SAML2/SOAP/ECP";
    private static final String opsIdpEndPoint = "https://ssoportal.belsavel.edu/idp/profile/SAML2/SOAP/ECP";
    private static final String loginTargetFormat = "https://%s/Shibboleth.sso/Login";

    /**
     * Once set, later calls reuse this client, and the provider passed to them is not consulted.
     */
    private static HttpClient client;

    private SsoHttpClient() {
    }

    static HttpClient getHttpClient(URL iUrl, AuthenticationProvider iAuth)
            throws ParserConfigurationException, TransformerException, SAXException, IOException {
        if (client == null) {
            if (!iAuth.canProvideCredentials()) {
                // Unlike the checked exceptions this method declares, a cancelled login surfaces
                // as an unchecked RuntimeException.
                throw new RuntimeException("Login Cancelled");
            }
            // An explicit IDP_END_POINT overrides the choice made from RELEASE.
            final String idpEndPoint = getEnv(IDP_END_POINT, getDefaultIdpEndPoint());
            final String loginTarget = String.format(loginTargetFormat, iUrl.getHost());
            client = EcpClient.initializeClient(idpEndPoint, loginTarget, iAuth.getUsername(), iAuth.getPassword());
        }
        return client;
    }

    private static String getDefaultIdpEndPoint() {
        // Lower-casing lets "Develop" or "TEST" match. An unset RELEASE becomes "" and, like
        // "operational" or any unknown value, selects the operational endpoint.
        switch (getEnv(RELEASE, "").toLowerCase()) {
        case "develop":
        case "test":
            return devIdpEndPoint;
        case "operational":
        default:
            return opsIdpEndPoint;
        }
    }

    private static String getEnv(String iEnvVar, String iDefault) {
        // The assert only runs when assertions are enabled with -ea.
        assert iEnvVar != null;
        String lEnvVar = System.getenv(iEnvVar);
        return (lEnvVar != null) ? lEnvVar : iDefault;
    }

    /**
     * Open an InputStream for the given URL, authenticating if necessary.
     */
    public static SizedInputStream openInputStream(final URL iUrl, AuthenticationProvider iAuth)
            throws IOException, TransformerException, ParserConfigurationException, SAXException {

        return isProprietary(iUrl) ? openInputStreamProprietary(iUrl, iAuth) : openInputStreamNonProprietary(iUrl);

    }

    // A little hacky figuring out whether some shibbolized content we know requires authentication.
    private static boolean isProprietary(URL iUrl) throws IOException {

        HttpURLConnection connection = (HttpURLConnection) iUrl.openConnection();
        // HEAD fetches no body; any status other than 401, errors included, takes the plain path,
        // and an error then shows up on that path's GET.
        connection.setRequestMethod("HEAD");
        return (connection.getResponseCode() == 401);
    }

    private static SizedInputStream openInputStreamNonProprietary(final URL iUrl) throws IOException {

        HttpURLConnection lHttpConnection = (HttpURLConnection) iUrl.openConnection();
        lHttpConnection.setRequestMethod("GET");
        lHttpConnection.connect();
        // The Content-Length header is read as a number, or -1 when the server gives none.
        double lFileSize = lHttpConnection.getContentLengthLong();
        return new SizedInputStream(new BufferedInputStream(lHttpConnection.getInputStream()), lFileSize);

    }

    private static SizedInputStream openInputStreamProprietary(final URL iUrl, AuthenticationProvider iAuth)
            throws ParserConfigurationException, TransformerException, SAXException, IOException {

        // The first call here creates the client and can prompt through iAuth.
        HttpClient client = getHttpClient(iUrl, iAuth);

        // Finally execute the GET on the original url.
        HttpGet getRequest = new HttpGet(iUrl.toExternalForm());
        HttpResponse response = client.execute(getRequest);
        // Negative when the response gives no length, the same meaning as -1 on the plain path.
        double lFileSize = response.getEntity().getContentLength();
        return new SizedInputStream(new BufferedInputStream(response.getEntity().getContent()), lFileSize);

    }

}
