/* Helper of the HTTP stand-ins in stubs/ (not a stand-in itself): sends their replies. */
package edu.belsavel.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The replies of the HTTP stand-ins: a status, a content type and a body of known length.
 */
public final class StandInReplies {

    private StandInReplies() {
    }

    /** Sends iText, UTF-8 encoded, and closes the exchange. */
    public static void reply(HttpExchange iExchange, int iStatus, String iType, String iText) throws IOException {
        reply(iExchange, iStatus, iType, iText.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends iBytes and closes the exchange. */
    public static void reply(HttpExchange iExchange, int iStatus, String iType, byte[] iBytes) throws IOException {
        iExchange.getResponseHeaders().set("Content-Type", iType);
        iExchange.sendResponseHeaders(iStatus, iBytes.length);
        try (OutputStream lOut = iExchange.getResponseBody()) {
            lOut.write(iBytes);
        }
    }
}
