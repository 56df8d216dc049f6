/*
 * Stand-in for the exposure time calculator (ETC) web service that the Bright Object Tool's table
 * programs post requests to (HstBrightObjectLookupTable "update", bottt's WebEtcInterface): it
 * computes count rates from the request's parameters with a simple photometric model.
 */
package edu.belsavel.stubs.etc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import static edu.belsavel.stubs.StandInReplies.reply;

/**
 * A small HTTP server on localhost answering <code>/aptServer/servlet/ServiceServlet</code> (POST
 * form-urlencoded body, or GET query string) with
 * <code>&lt;Response&gt;&lt;NAME&gt;rate&lt;/NAME&gt;...&lt;validRequest&gt;true&lt;/validRequest&gt;&lt;/Response&gt;</code>
 * and a closing <code>**EOF**</code> line, one element per <code>requestN</code> parameter
 * (default BrightestPixelRate and ImageRate).
 * <p>
 * Model, in counts per second: total (ImageRate and other non-pixel names) =
 * zero point of the detector &times; filter width factor (name ending N 0.05, M 0.25, else 1)
 * &times; colour factor of the stellar type &times; 10^(-0.4 magnitude); brightest pixel
 * (names holding "Bright" or "Pixel") = total &times; the detector's brightest-pixel fraction.
 * Parameters: <code>config</code> (e.g. wfc3/uvis), <code>filter0</code>, <code>stellarType</code>
 * (O5V..M2V), <code>magnitude</code> (default 15).
 * Clients reach it with <code>-Dbot.etc.url=http://localhost:PORT/aptServer/servlet/ServiceServlet</code>.
 */
public final class EtcStandIn {

    public static final String PATH = "/aptServer/servlet/ServiceServlet";

    private EtcStandIn() {
    }

    /** Starts the stand-in on iPort of localhost (0 picks a free port). */
    public static HttpServer start(int iPort) throws IOException {
        HttpServer lServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), iPort), 0);
        lServer.createContext(PATH, EtcStandIn::answer);
        lServer.start();
        return lServer;
    }

    /** Usage: <code>EtcStandIn [port]</code> (default 8094). */
    public static void main(String[] iArgs) throws IOException {
        HttpServer lServer = start(iArgs.length > 0 ? Integer.parseInt(iArgs[0]) : 8094);
        System.out.println("ETC stand-in on http://localhost:" + lServer.getAddress().getPort() + PATH);
    }

    private static void answer(HttpExchange iExchange) throws IOException {
        String lQuery = iExchange.getRequestURI().getRawQuery();
        try (InputStream lIn = iExchange.getRequestBody()) {
            String lBody = new String(lIn.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (!lBody.isEmpty()) {
                lQuery = lQuery == null ? lBody : lQuery + "&" + lBody;
            }
        }
        Map<String, String> lParams = parse(lQuery);
        StringBuilder lXml = new StringBuilder("<Response>");
        int lCount = lParams.containsKey("requestCount") ? Integer.parseInt(lParams.get("requestCount")) : 0;
        if (lCount == 0) {
            lParams.put("request0", "BrightestPixelRate");
            lParams.put("request1", "ImageRate");
            lCount = 2;
        }
        for (int i = 0; i < lCount; i++) {
            String lName = lParams.get("request" + i);
            double lRate = isPixelRate(lName) ? brightestPixelRate(lParams) : totalRate(lParams);
            lXml.append('<').append(lName).append('>').append(String.format(Locale.ROOT, "%.6g", lRate))
                    .append("</").append(lName).append('>');
        }
        lXml.append("<validRequest>true</validRequest></Response>\n**EOF**\n");
        reply(iExchange, 200, "text/xml", lXml.toString());
    }

    private static boolean isPixelRate(String iName) {
        return iName.contains("Bright") || iName.contains("Pixel");
    }

    /** Counts per second from the whole source. */
    public static double totalRate(Map<String, String> iParams) {
        String lConfig = iParams.getOrDefault("config", "").toLowerCase(Locale.ROOT);
        double lMagnitude = Double.parseDouble(iParams.getOrDefault("magnitude", "15"));
        return zeroPoint(lConfig) * filterFactor(iParams.getOrDefault("filter0", ""))
                * colourFactor(iParams.getOrDefault("stellarType", "G2V"), isUltraviolet(lConfig))
                * Math.pow(10.0, -0.4 * lMagnitude);
    }

    /** Counts per second in the brightest pixel. */
    public static double brightestPixelRate(Map<String, String> iParams) {
        String lConfig = iParams.getOrDefault("config", "").toLowerCase(Locale.ROOT);
        return totalRate(iParams) * pixelFraction(lConfig);
    }

    private static boolean isUltraviolet(String iConfig) {
        return iConfig.contains("sbc") || iConfig.contains("mama") || iConfig.startsWith("cos");
    }

    private static double zeroPoint(String iConfig) {
        if (iConfig.endsWith("/uvis")) {
            return 1.5e10;
        } else if (iConfig.endsWith("/ir")) {
            return 3.0e10;
        } else if (iConfig.endsWith("/wfc")) {
            return 2.0e10;
        } else if (iConfig.endsWith("/sbc")) {
            return 2.0e8;
        } else if (isUltraviolet(iConfig)) {
            return 4.0e8;
        }
        return 1.0e10;
    }

    private static double pixelFraction(String iConfig) {
        if (iConfig.endsWith("/ir")) {
            return 0.4;
        } else if (isUltraviolet(iConfig)) {
            return 0.1;
        }
        return 0.18;
    }

    private static double filterFactor(String iFilter) {
        String lFilter = iFilter.toUpperCase(Locale.ROOT);
        if (lFilter.endsWith("N")) {
            return 0.05;
        } else if (lFilter.endsWith("M")) {
            return 0.25;
        }
        return 1.0;
    }

    /** Hot stars are brighter in the ultraviolet, cool ones in the red. */
    private static double colourFactor(String iStellarType, boolean iUltraviolet) {
        char lClass = iStellarType.isEmpty() ? 'G' : Character.toUpperCase(iStellarType.charAt(0));
        String lClasses = "OBAFGKM";
        int lIndex = Math.max(0, lClasses.indexOf(lClass));
        double[] lUv = {10.0, 5.0, 1.5, 0.6, 0.3, 0.1, 0.03};
        double[] lOptical = {0.8, 0.85, 0.9, 1.0, 1.05, 1.15, 1.3};
        return iUltraviolet ? lUv[lIndex] : lOptical[lIndex];
    }

    private static Map<String, String> parse(String iQuery) {
        Map<String, String> lParams = new LinkedHashMap<>();
        if (iQuery == null) {
            return lParams;
        }
        for (String lPair : iQuery.split("&")) {
            int lEq = lPair.indexOf('=');
            if (lEq > 0) {
                lParams.put(URLDecoder.decode(lPair.substring(0, lEq), StandardCharsets.UTF_8).trim(),
                        URLDecoder.decode(lPair.substring(lEq + 1), StandardCharsets.UTF_8).trim());
            }
        }
        return lParams;
    }
}
