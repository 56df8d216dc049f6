/*
 * Stand-in for the MAST portal that MastHttpClient talks to: the "whoami" service that tells which
 * user a mast_token cookie belongs to, and a file area with public and proprietary files.
 */
package edu.belsavel.stubs.mast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static edu.belsavel.stubs.StandInReplies.reply;

/**
 * A small HTTP server on localhost.
 * <ul>
 * <li><code>GET /portal/Mashup/Mashup.asmx/whoami</code> answers <code>{"EZID": "user"}</code> for
 * the user whose token is in the <code>mast_token</code> cookie (tokens in
 * <code>/stubs/mast/tokens.txt</code>), else <code>{"EZID": "anonymous"}</code>.</li>
 * <li><code>GET /files/public/NAME</code> sends <code>/stubs/mast/files/public/NAME</code> to anyone;
 * <code>GET /files/proprietary/NAME</code> sends its file only with a valid token, else 401.
 * Files go out with their Content-Length.</li>
 * </ul>
 * Clients reach it with file URLs on <code>http://localhost:PORT/files/...</code> and the system
 * property <code>mast.login.target=http://localhost:PORT/portal/Mashup/Mashup.asmx/whoami</code>.
 */
public final class MastStandIn {

    private static final String TOKENS = "/stubs/mast/tokens.txt";
    private static final String FILES = "/stubs/mast";
    private static final String ANONYMOUS = "anonymous";

    private final Map<String, String> fUsers;

    private MastStandIn() throws IOException {
        fUsers = readTokens();
    }

    /** Starts the stand-in on iPort of localhost (0 picks a free port). */
    public static HttpServer start(int iPort) throws IOException {
        MastStandIn lStandIn = new MastStandIn();
        HttpServer lServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), iPort), 0);
        lServer.createContext("/portal/Mashup/Mashup.asmx/whoami", lStandIn::whoami);
        lServer.createContext("/files/", lStandIn::file);
        lServer.start();
        return lServer;
    }

    /** Usage: <code>MastStandIn [port]</code> (default 8091). */
    public static void main(String[] iArgs) throws IOException {
        HttpServer lServer = start(iArgs.length > 0 ? Integer.parseInt(iArgs[0]) : 8091);
        int lPort = lServer.getAddress().getPort();
        System.out.println("MAST stand-in on http://localhost:" + lPort + "/");
        System.out.println("Client setting: -Dmast.login.target=http://localhost:" + lPort + "/portal/Mashup/Mashup.asmx/whoami");
    }

    private void whoami(HttpExchange iExchange) throws IOException {
        String lUser = user(iExchange);
        reply(iExchange, 200, "application/json", "{\"EZID\": \"" + (lUser == null ? ANONYMOUS : lUser) + "\"}");
    }

    private void file(HttpExchange iExchange) throws IOException {
        String lPath = iExchange.getRequestURI().getPath();
        InputStream lFile = lPath.contains("..") ? null : MastStandIn.class.getResourceAsStream(FILES + lPath);
        if (lFile == null) {
            iExchange.sendResponseHeaders(404, -1);
        } else if (lPath.startsWith("/files/proprietary/") && user(iExchange) == null) {
            lFile.close();
            iExchange.sendResponseHeaders(401, -1);
        } else {
            try (InputStream lIn = lFile) {
                reply(iExchange, 200, "application/octet-stream", lIn.readAllBytes());
            }
        }
        iExchange.close();
    }

    /** The user of the request's mast_token cookie, or null if it has none or an unknown one. */
    private String user(HttpExchange iExchange) {
        for (String lHeader : iExchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String lCookie : lHeader.split(";")) {
                String[] lPair = lCookie.trim().split("=", 2);
                if (lPair.length == 2 && lPair[0].equals("mast_token") && fUsers.containsKey(lPair[1])) {
                    return fUsers.get(lPair[1]);
                }
            }
        }
        return null;
    }

    private static Map<String, String> readTokens() throws IOException {
        Map<String, String> lUsers = new HashMap<>();
        try (BufferedReader lIn = new BufferedReader(new InputStreamReader(
                MastStandIn.class.getResourceAsStream(TOKENS), StandardCharsets.UTF_8))) {
            for (String lLine; (lLine = lIn.readLine()) != null;) {
                String[] lFields = lLine.trim().split("\\s+");
                if (lFields.length == 2 && !lFields[0].startsWith("#")) {
                    lUsers.put(lFields[0], lFields[1]);
                }
            }
        }
        return lUsers;
    }
}
