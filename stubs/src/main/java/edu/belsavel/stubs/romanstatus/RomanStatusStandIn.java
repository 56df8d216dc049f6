/*
 * Stand-in for the Roman status service that edu.belsavel.apt.roman.StatusServer asks for the
 * statuses of a program's segments and visits.
 */
package edu.belsavel.stubs.romanstatus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A small HTTP server on localhost. <code>GET /roman/status/segments?program=N</code> and
 * <code>GET /roman/status/visits?program=N</code> answer the lines "ID STATUS" of program N's
 * segments or visits, taken from <code>/stubs/romanstatus/statuses.txt</code> (lines
 * "program segment|visit ID STATUS"); a program the file does not name has no statuses. A request
 * with no or a bad program number gets 400.
 * Clients reach it with the system property
 * <code>roman.status.server=http://localhost:PORT/roman/status</code>.
 */
public final class RomanStatusStandIn {

    private static final String STATUSES = "/stubs/romanstatus/statuses.txt";

    private RomanStatusStandIn() {
    }

    /** Starts the stand-in on iPort of localhost (0 picks a free port). */
    public static HttpServer start(int iPort) throws IOException {
        HttpServer lServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), iPort), 0);
        lServer.createContext("/roman/status/segments", e -> answer(e, "segment"));
        lServer.createContext("/roman/status/visits", e -> answer(e, "visit"));
        lServer.start();
        return lServer;
    }

    /** Usage: <code>RomanStatusStandIn [port]</code> (default 8097). */
    public static void main(String[] iArgs) throws IOException {
        HttpServer lServer = start(iArgs.length > 0 ? Integer.parseInt(iArgs[0]) : 8097);
        int lPort = lServer.getAddress().getPort();
        System.out.println("Roman status stand-in on http://localhost:" + lPort + "/roman/status");
        System.out.println("Client setting: -Droman.status.server=http://localhost:" + lPort + "/roman/status");
    }

    private static void answer(HttpExchange iExchange, String iKind) throws IOException {
        String lQuery = iExchange.getRequestURI().getQuery();
        String lProgram = (lQuery != null && lQuery.matches("program=\\d+")) ? lQuery.substring("program=".length()) : null;
        if (lProgram == null) {
            iExchange.sendResponseHeaders(400, -1);
            iExchange.close();
            return;
        }
        StringBuilder lReply = new StringBuilder();
        try (InputStream lIn = RomanStatusStandIn.class.getResourceAsStream(STATUSES);
                BufferedReader lReader = new BufferedReader(new InputStreamReader(lIn, StandardCharsets.UTF_8))) {
            String lLine;
            while ((lLine = lReader.readLine()) != null) {
                String[] lParts = lLine.trim().split("\\s+");
                if (lParts.length == 4 && lParts[0].equals(lProgram) && lParts[1].equals(iKind)) {
                    lReply.append(lParts[2]).append(' ').append(lParts[3]).append('\n');
                }
            }
        }
        byte[] lBytes = lReply.toString().getBytes(StandardCharsets.UTF_8);
        iExchange.getResponseHeaders().set("Content-Type", "text/plain");
        iExchange.sendResponseHeaders(200, lBytes.length == 0 ? -1 : lBytes.length);
        try (OutputStream lOut = iExchange.getResponseBody()) {
            lOut.write(lBytes);
        }
    }
}
