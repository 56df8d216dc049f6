/*
 * Opens a URL as a SizedInputStream, first probing it to decide between a plain HttpURLConnection
 * and a shared MAST-authenticated HttpClient. The probe is a GET: status 200 selects the plain
 * path, 401 selects the authenticated path, and any other status raises AuthenticationException. A
 * system property can skip the probe and always select authentication. The first authenticated
 * request builds the client by prompting through MastAuthenticationPanel and logging in with
 * MastAuthenticationClient, then caches it in a static field that every later call reuses.
 */
package edu.belsavel.apt.authentication.mast;

import edu.belsavel.apt.authentication.AuthenticationProvider;
import edu.belsavel.apt.authentication.SizedInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Connects https urls that may or may not be behind the MAST authentication proxy
 */
public class MastHttpClient {

    /**
     * Boolean.getBoolean is true only when this system property equals "true", ignoring case.
     */
    private static final String FORCE_AUTHENTICATION = "mast.force.authentication";
    /** System property giving the whoami URL in place of the one on the content's host. */
    private static final String LOGIN_TARGET = "mast.login.target";
    private static final String loginTargetFormat = "https://%s/portal/Mashup/Mashup.asmx/whoami";

    /**
     * Set on the first authenticated request and reused afterwards; its token cookie stays bound
     * to the host of that first URL.
     */
    private static HttpClient client;

    private MastHttpClient() {
    }

    private static HttpClient getHttpClient(URL iUrl) throws IOException, AuthenticationException {
        if (client == null) {
            AuthenticationProvider authenticationProvider = new MastAuthenticationPanel();
            if (!authenticationProvider.canProvideCredentials()) {
                // A cancelled or refused dialog leaves the cache null, so the next protected
                // request prompts again.
                throw new AuthenticationException("Login Cancelled");
            }
            final String host = iUrl.getHost();
            final String loginTarget = System.getProperty(LOGIN_TARGET, String.format(loginTargetFormat, host));
            final char[] token = authenticationProvider.getPassword();
            client = MastAuthenticationClient.initializeClient(host, loginTarget, token);
        }
        return client;
    }

    /**
     * Open an InputStream for the given URL, authenticating if necessary.
     */
    public static SizedInputStream openInputStream(final URL iUrl)
            throws IOException, AuthenticationException {
        return isProprietary(iUrl) ? openInputStreamProprietary(iUrl) : openInputStreamNonProprietary(iUrl);
    }

    // A little hacky figuring out whether some protected content requires authentication.
    private static boolean isProprietary(URL iUrl) throws IOException, AuthenticationException {
        if (Boolean.getBoolean(FORCE_AUTHENTICATION)) {
            return true;
        }
        HttpURLConnection connection = (HttpURLConnection) iUrl.openConnection();
        try {
            connection.setRequestMethod("GET");

            // This probe is a full GET that is disconnected in finally, so content reached by the
            // plain path is requested twice.
            switch (connection.getResponseCode()) {
            case 200:
                return false;
            case 401:
                return true;
            default:
                throw new AuthenticationException("Unexpected MAST Response: " + connection.getResponseMessage());
            }
        } finally {
            connection.disconnect();
        }
    }

    private static SizedInputStream openInputStreamNonProprietary(final URL iUrl) throws IOException {
        HttpURLConnection lHttpConnection = (HttpURLConnection) iUrl.openConnection();
        lHttpConnection.setRequestMethod("GET");
        lHttpConnection.connect();
        String lContentLength = lHttpConnection.getHeaderField("Content-Length");
        // The header is parsed as a double; an absent header gives -1, and a non-numeric one
        // throws NumberFormatException.
        double lFileSize = lContentLength == null ? -1 : Double.parseDouble(lContentLength);
        return new SizedInputStream(new BufferedInputStream(lHttpConnection.getInputStream()), lFileSize);
    }

    private static SizedInputStream openInputStreamProprietary(URL iUrl) throws IOException, AuthenticationException {
        HttpClient client = getHttpClient(iUrl);
        HttpGet getRequest = new HttpGet(iUrl.toExternalForm());
        HttpResponse response = client.execute(getRequest);
        // HttpEntity reports a negative length when the size is unknown, for example with chunked
        // transfer.
        double lFileSize = response.getEntity().getContentLength();
        return new SizedInputStream(new BufferedInputStream(response.getEntity().getContent()), lFileSize);
    }


}
