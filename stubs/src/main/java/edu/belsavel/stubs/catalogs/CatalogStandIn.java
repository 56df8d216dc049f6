/*
 * Stand-in for the GSC2, 2MASS and GALEX cone-search services (VOTable over HTTP) that the
 * catalog clients of apt.multimagcatalogclients query: it answers from small catalog files by
 * distance from the cone's centre.
 */
package edu.belsavel.stubs.catalogs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static edu.belsavel.stubs.StandInReplies.reply;

/**
 * A small HTTP server on localhost. Any path answers a cone search
 * <code>?RA=deg&amp;DEC=deg&amp;SR=deg[&amp;CAT=name]</code> with a VOTable holding the rows of a
 * catalog file within SR degrees of (RA, DEC): <code>CAT=2MASS</code> reads
 * <code>/stubs/catalogs/2mass.csv</code>, any other CAT <code>gsc2.csv</code>, and no CAT (the
 * GALEX service) <code>galex.csv</code>. A file's first line names its columns (they become the
 * VOTable FIELDs, in order); it must have <code>ra</code> and <code>dec</code> in degrees.
 * Clients reach it with <code>-Dbot.catalog.url=http://localhost:PORT</code>.
 */
public final class CatalogStandIn {

    private static final String DIR = "/stubs/catalogs/";

    private CatalogStandIn() {
    }

    /** Starts the stand-in on iPort of localhost (0 picks a free port). */
    public static HttpServer start(int iPort) throws IOException {
        HttpServer lServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), iPort), 0);
        lServer.createContext("/", CatalogStandIn::answer);
        lServer.start();
        return lServer;
    }

    /** Usage: <code>CatalogStandIn [port]</code> (default 8093). */
    public static void main(String[] iArgs) throws IOException {
        HttpServer lServer = start(iArgs.length > 0 ? Integer.parseInt(iArgs[0]) : 8093);
        System.out.println("Catalog stand-in on http://localhost:" + lServer.getAddress().getPort());
    }

    private static void answer(HttpExchange iExchange) throws IOException {
        Map<String, String> lParams = parse(iExchange.getRequestURI().getRawQuery());
        byte[] lBytes;
        int lStatus = 200;
        try {
            double lRa = Double.parseDouble(lParams.get("RA"));
            double lDec = Double.parseDouble(lParams.get("DEC"));
            double lRadius = Double.parseDouble(lParams.get("SR"));
            String lCatalog = lParams.get("CAT");
            String lFile = lCatalog == null ? "galex.csv" : "2MASS".equalsIgnoreCase(lCatalog) ? "2mass.csv" : "gsc2.csv";
            lBytes = voTable(lFile, lRa, lDec, lRadius).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            lStatus = 400;
            lBytes = ("Bad cone search: " + e).getBytes(StandardCharsets.UTF_8);
        }
        reply(iExchange, lStatus, lStatus == 200 ? "text/xml" : "text/plain", lBytes);
    }

    /** The rows of iFile within iRadius degrees of (iRa, iDec), as a VOTable. */
    static String voTable(String iFile, double iRa, double iDec, double iRadius) throws IOException {
        List<String[]> lRows = new ArrayList<>();
        String[] lColumns;
        try (InputStream lIn = CatalogStandIn.class.getResourceAsStream(DIR + iFile)) {
            if (lIn == null) {
                throw new IOException("No catalog file " + DIR + iFile);
            }
            BufferedReader lReader = new BufferedReader(new InputStreamReader(lIn, StandardCharsets.UTF_8));
            lColumns = lReader.readLine().split(",");
            int lRaColumn = indexOf(lColumns, "ra");
            int lDecColumn = indexOf(lColumns, "dec");
            String lLine;
            while ((lLine = lReader.readLine()) != null) {
                if (lLine.isBlank()) {
                    continue;
                }
                String[] lRow = lLine.split(",", -1);
                double lDistance = distanceDegrees(iRa, iDec, Double.parseDouble(lRow[lRaColumn]),
                        Double.parseDouble(lRow[lDecColumn]));
                if (lDistance <= iRadius) {
                    lRows.add(lRow);
                }
            }
        }
        StringBuilder lXml = new StringBuilder();
        lXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        lXml.append("<VOTABLE version=\"1.1\" xmlns=\"http://www.ivoa.net/xml/VOTable/v1.1\">\n");
        lXml.append("<RESOURCE>\n<TABLE name=\"").append(iFile).append("\">\n");
        for (String lColumn : lColumns) {
            boolean lText = lColumn.equalsIgnoreCase("hstID") || lColumn.equalsIgnoreCase("designation")
                    || lColumn.equalsIgnoreCase("iauname") || lColumn.equalsIgnoreCase("cc_flg")
                    || lColumn.equalsIgnoreCase("survey") || lColumn.equalsIgnoreCase("SourceStatus");
            lXml.append("<FIELD name=\"").append(lColumn).append("\" ID=\"").append(lColumn).append("\" datatype=\"")
                    .append(lText ? "char\" arraysize=\"*" : "double").append("\"/>\n");
        }
        lXml.append("<DATA>\n<TABLEDATA>\n");
        for (String[] lRow : lRows) {
            lXml.append("<TR>");
            for (String lCell : lRow) {
                lXml.append("<TD>").append(lCell.trim()).append("</TD>");
            }
            lXml.append("</TR>\n");
        }
        lXml.append("</TABLEDATA>\n</DATA>\n</TABLE>\n</RESOURCE>\n</VOTABLE>\n");
        return lXml.toString();
    }

    private static int indexOf(String[] iColumns, String iName) {
        for (int i = 0; i < iColumns.length; i++) {
            if (iColumns[i].trim().equalsIgnoreCase(iName)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No column " + iName);
    }

    /** Great-circle distance in degrees. */
    static double distanceDegrees(double iRa1, double iDec1, double iRa2, double iDec2) {
        double lDec1 = Math.toRadians(iDec1);
        double lDec2 = Math.toRadians(iDec2);
        double lDeltaRa = Math.toRadians(iRa2 - iRa1);
        double lHav = Math.pow(Math.sin((lDec2 - lDec1) / 2), 2)
                + Math.cos(lDec1) * Math.cos(lDec2) * Math.pow(Math.sin(lDeltaRa / 2), 2);
        return Math.toDegrees(2 * Math.asin(Math.min(1.0, Math.sqrt(lHav))));
    }

    private static Map<String, String> parse(String iQuery) {
        Map<String, String> lParams = new HashMap<>();
        if (iQuery != null) {
            for (String lPair : iQuery.split("&")) {
                int lEq = lPair.indexOf('=');
                if (lEq > 0) {
                    lParams.put(URLDecoder.decode(lPair.substring(0, lEq), StandardCharsets.UTF_8).toUpperCase(Locale.ROOT),
                            URLDecoder.decode(lPair.substring(lEq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return lParams;
    }
}
