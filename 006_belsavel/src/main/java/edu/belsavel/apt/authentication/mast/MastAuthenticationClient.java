package edu.belsavel.apt.authentication.mast;

import java.io.IOException;
import java.io.InputStream;

import javax.json.Json;
import javax.json.JsonObject;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.cookie.BasicClientCookie;

class MastAuthenticationClient {

    private static final String MAST_TOKEN = "mast_token";
    private static final String MAST_USER = "EZID";
    private static final String APPLICATION_JSON = "application/json";

    private MastAuthenticationClient() {
    }

    private static JsonObject parseResponse(InputStream responseStream) {
        return Json.createReader(responseStream).readObject();
    }

    /**
     * Returns a client only after the login target answers for a non-anonymous user. Otherwise it
     * throws AuthenticationException.
     */
    public static HttpClient initializeClient(String mastAuthDomain,
                                              String loginTarget,
                                              char[] token)
            throws AuthenticationException, IOException {

        BasicCookieStore cookieStore = new BasicCookieStore();
        // The token goes as the mast_token cookie on every request to this domain under path "/",
        // not as a header.
        BasicClientCookie cookie = new BasicClientCookie(MAST_TOKEN, String.valueOf(token));
        cookie.setDomain(mastAuthDomain);
        cookie.setPath("/");
        cookieStore.addCookie(cookie);
        // To authenticate HTTP client for all requests.
        HttpClient httpClient = HttpClientBuilder.create()
                                                 .setDefaultCookieStore(cookieStore)
                                                 .build();

        // To test login and get further cookies if necessary.
        HttpGet get = new HttpGet(loginTarget);
        // Asks for JSON so the reply can be read as a JSON object below.
        get.addHeader("Accept", APPLICATION_JSON);
        HttpResponse response = httpClient.execute(get);
        JsonObject info = parseResponse(response.getEntity().getContent());
        // The EZID field names the user the token maps to. "anonymous" means the token was not
        // accepted.
        if (info.getJsonString(MAST_USER).getString().equals("anonymous")) {
            throw new AuthenticationException("Invalid MAST Token");
        }
        return httpClient;
    }
}
