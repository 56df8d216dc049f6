/*
 * Builds an Apache HttpClient that sends a MAST token as a cookie, then checks that the token
 * works before handing the client back. The token goes into a cookie store bound to the given
 * domain, and the client built on that store sends it with every request. A GET to the login
 * target asks for JSON and must return a 2xx status, a JSON object body and a user name other than
 * "anonymous". Any failed check raises AuthenticationException and closes the client first, so the
 * caller only ever receives a client that has passed the login test and then owns it.
 */
package edu.belsavel.apt.authentication.mast;

import java.io.IOException;
import java.io.InputStream;

import javax.json.Json;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonString;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.util.EntityUtils;

class MastAuthenticationClient {

    private static final String MAST_TOKEN = "mast_token";
    /**
     * JSON field of the login response that holds the user; it must be present, a string, and not
     * "anonymous".
     */
    private static final String MAST_USER = "EZID";
    private static final String APPLICATION_JSON = "application/json";

    private MastAuthenticationClient() {
    }

    /**
     * Try-with-resources closes the reader once the object is read; a body that is not a JSON
     * object raises JsonException, which the caller turns into an AuthenticationException.
     */
    private static JsonObject parseResponse(InputStream responseStream) {
        try (JsonReader reader = Json.createReader(responseStream)) {
            return reader.readObject();
        }
    }

    public static HttpClient initializeClient(String mastAuthDomain,
                                              String loginTarget,
                                              char[] token)
            throws AuthenticationException, IOException {

        BasicCookieStore cookieStore = new BasicCookieStore();
        // The char[] token becomes the cookie value, and path "/" makes the cookie go with
        // requests to every path on the domain.
        BasicClientCookie cookie = new BasicClientCookie(MAST_TOKEN, String.valueOf(token));
        cookie.setDomain(mastAuthDomain);
        cookie.setPath("/");
        cookieStore.addCookie(cookie);
        // To authenticate HTTP client for all requests.
        CloseableHttpClient httpClient = HttpClientBuilder.create()
                                                 .setDefaultCookieStore(cookieStore)
                                                 .build();

        // To test login and get further cookies if necessary.
        HttpGet get = new HttpGet(loginTarget);
        get.addHeader("Accept", APPLICATION_JSON);
        boolean authenticated = false;
        try {
            HttpResponse response = httpClient.execute(get);
            try {
                int status = response.getStatusLine().getStatusCode();
                // Only 200 to 299 passes: a 302 redirect (at least 300) or a 401 fails here, and
                // so does a 2xx with no body.
                if (status < HttpStatus.SC_OK || status >= HttpStatus.SC_MULTIPLE_CHOICES
                        || response.getEntity() == null) {
                    throw new AuthenticationException("MAST login failed with status " + status);
                }
                JsonString user;
                try {
                    JsonObject info = parseResponse(response.getEntity().getContent());
                    // getJsonString throws ClassCastException when the field exists but is not a
                    // string, so that case is caught below as well.
                    user = info.getJsonString(MAST_USER);
                } catch (JsonException | ClassCastException e) {
                    throw new AuthenticationException("Invalid MAST login response", e);
                }
                if (user == null || user.getString().equals("anonymous")) {
                    throw new AuthenticationException("Invalid MAST Token");
                }
            } finally {
                // Draining the entity in finally frees the connection whether the checks passed or
                // threw.
                EntityUtils.consumeQuietly(response.getEntity());
            }
            // The flag is reached only after every check passes; otherwise the outer finally
            // closes the client before the exception leaves.
            authenticated = true;
        } finally {
            if (!authenticated) {
                httpClient.close();
            }
        }
        return httpClient;
    }
}
