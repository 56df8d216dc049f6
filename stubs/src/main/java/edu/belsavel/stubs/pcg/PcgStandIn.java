/*
 * Stand-in for the Proposal Constraint Generator (PCG) server that PcgNetworkClient talks to: the
 * same paths and XML, with the windows computed from the request (each target's position against
 * the Sun over the requested dates, day by day).
 */
package edu.belsavel.stubs.pcg;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static edu.belsavel.stubs.StandInReplies.reply;

/**
 * A small HTTP server on localhost.
 * <ul>
 * <li><code>GET /pcg/version</code> answers the version text.</li>
 * <li><code>POST /pcg/generate</code> takes a <code>PCGRequest</code> (Visits, Links, Parameters)
 * and answers a <code>PCGResult</code>: for each visit, in request order, one window list per
 * constraint, day by day from Parameters/Start to Parameters/End:
 * "Field of Regard" (type off-normal: solar elongation 85-135 degrees, allowed V3PA the nominal
 * roll +-5 degrees, nominal = position angle of the Sun seen from the target + 180),
 * "Guide Star Availability" (guide-star), the micrometeoroid avoidance zone (maz: away from the
 * direction of the orbital motion by more than 60 degrees), BEFORE/AFTER/BETWEEN/"V3 PA RANGE"
 * when the visit asks for them, one row per link the visit is in, "Total Suitability" (total,
 * the least value of all but maz) and "Combined Absolute Roll Constraints" (roll-total). Visits
 * sent with a precomputed total come back "not calculated". With ComputeSmartAccounting, visits
 * whose targets lie within 5 degrees of each other form a same-scheduling set (a lone visit a set
 * of its own) with estimated slews. A request whose start is not before its end, or that cannot be read, gets status 500.</li>
 * </ul>
 * Clients reach it with the system property <code>pcg.server=http://localhost:PORT/pcg</code>.
 */
public final class PcgStandIn {

    static final String VERSION = "PCG stand-in 1.0";

    private static final long DAY = 86400000L;
    private static final double FOR_MIN = 85;
    private static final double FOR_MAX = 135;
    private static final double OFF_NOMINAL = 5;
    private static final double MAZ_RADIUS = 60;
    private static final double SAME_SET_RADIUS = 5;

    private PcgStandIn() {
    }

    /** Starts the stand-in on iPort of localhost (0 picks a free port). */
    public static HttpServer start(int iPort) throws IOException {
        HttpServer lServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), iPort), 0);
        lServer.createContext("/pcg/version", iExchange -> reply(iExchange, 200, "text/plain", VERSION));
        lServer.createContext("/pcg/generate", PcgStandIn::generate);
        lServer.start();
        return lServer;
    }

    /** Usage: <code>PcgStandIn [port]</code> (default 8095). */
    public static void main(String[] iArgs) throws IOException {
        HttpServer lServer = start(iArgs.length > 0 ? Integer.parseInt(iArgs[0]) : 8095);
        int lPort = lServer.getAddress().getPort();
        System.out.println("PCG stand-in on http://localhost:" + lPort + "/pcg");
        System.out.println("Client setting: -Dpcg.server=http://localhost:" + lPort + "/pcg");
    }

    private static void generate(HttpExchange iExchange) throws IOException {
        String lReply;
        try {
            Element lRequest = new SAXBuilder().build(iExchange.getRequestBody()).getRootElement();
            lReply = new XMLOutputter().outputString(compute(lRequest));
        } catch (Exception ex) {
            reply(iExchange, 500, "text/plain", "Cannot compute the constraints: " + ex.getMessage());
            return;
        }
        reply(iExchange, 200, "application/xml", lReply);
    }

    /** One visit of the request and its daily values. */
    private static final class Visit {
        Element fElement;
        String fId;
        double[] fPosition;
        boolean fPrecomputed;
        final Map<String, Row> fRows = new LinkedHashMap<>();
        double[][] fRoll;
    }

    /** One constraint row: a value and an allowed V3PA range (null = any) per day. */
    private static final class Row {
        final String fId;
        final String fType;
        final double[] fValues;
        final double[][] fRanges;

        Row(String iId, String iType, int iDays) {
            fId = iId;
            fType = iType;
            fValues = new double[iDays];
            fRanges = new double[iDays][];
        }
    }

    static Element compute(Element iRequest) {
        Element lParameters = iRequest.getChild("Parameters");
        long lStart = time(lParameters.getChild("Start"));
        long lEnd = time(lParameters.getChild("End"));
        if (lStart >= lEnd) {
            throw new IllegalArgumentException("the start date is not before the end date");
        }
        int lDays = (int) Math.max(1, (lEnd - lStart + DAY - 1) / DAY);

        Map<String, Visit> lVisits = new LinkedHashMap<>();
        for (Element lElement : iRequest.getChild("Visits").getChildren("Visit")) {
            Visit lVisit = new Visit();
            lVisit.fElement = lElement;
            lVisit.fId = lElement.getChildText("ID");
            lVisit.fPosition = position(lElement.getChild("InitialPointing"));
            lVisit.fPrecomputed = lElement.getChild("PrecomputedTotalSuitability") != null;
            absoluteRows(lVisit, lStart, lDays);
            lVisits.put(lVisit.fId, lVisit);
        }
        for (Element lLink : iRequest.getChild("Links").getChildren("Link")) {
            linkRows(lLink, lVisits, lStart, lDays);
        }

        Element lResult = new Element("PCGResult");
        Element lResults = new Element("Visits");
        lResult.addContent(lResults);
        for (Visit lVisit : lVisits.values()) {
            lResults.addContent(visitResult(lVisit, lStart, lDays));
        }
        Element lDiagnostics = new Element("Diagnostics");
        String lScenario = lParameters.getChildText("ConstraintScenario");
        if (lScenario != null) {
            lDiagnostics.addContent(diagnostic("Constraint scenario", "Computed with the constraint scenario " + lScenario + ".", "W"));
        }
        lResult.addContent(lDiagnostics);
        if ("true".equals(lParameters.getChildText("ComputeSmartAccounting"))) {
            lResult.addContent(sameSchedulingSets(lVisits));
        }
        return lResult;
    }

    private static void absoluteRows(Visit iVisit, long iStart, int iDays) {
        Element lVisit = iVisit.fElement;
        if (iVisit.fPosition != null) {
            Row lFor = row(iVisit, "Field of Regard", "off-normal", iDays);
            Row lGuide = row(iVisit, "Guide Star Availability", "guide-star", iDays);
            Row lMaz = row(iVisit, "Micrometeoroid Avoidance Zone", "maz", iDays);
            double lGuideValue = "true".equals(lVisit.getChildText("CrowdedField")) ? 0.8 : 1.0;
            for (int d = 0; d < iDays; d++) {
                double[] lSun = sun(iStart + d * DAY);
                double lElongation = separation(iVisit.fPosition, lSun);
                boolean lInFor = lElongation >= FOR_MIN && lElongation <= FOR_MAX;
                double lNominal = normalize(positionAngle(iVisit.fPosition, lSun) + 180);
                double[] lRolls = {round(normalize(lNominal - OFF_NOMINAL)), round(normalize(lNominal + OFF_NOMINAL))};
                lFor.fValues[d] = lInFor ? 1 : 0;
                lFor.fRanges[d] = lInFor ? lRolls : null;
                lGuide.fValues[d] = lInFor ? lGuideValue : 0;
                lGuide.fRanges[d] = lFor.fRanges[d];
                double[] lApex = equatorial(sunLongitude(iStart + d * DAY) - 90, 0);
                lMaz.fValues[d] = separation(iVisit.fPosition, lApex) > MAZ_RADIUS ? 1 : 0;
            }
        }
        long lAfter = optionalTime(lVisit.getChild("After"), Long.MIN_VALUE);
        if (lAfter != Long.MIN_VALUE) {
            Row lRow = row(iVisit, "AFTER " + date(lAfter), "after", iDays);
            for (int d = 0; d < iDays; d++) {
                lRow.fValues[d] = iStart + (d + 1) * DAY > lAfter ? 1 : 0;
            }
        }
        long lBefore = optionalTime(lVisit.getChild("Before"), Long.MAX_VALUE);
        if (lBefore != Long.MAX_VALUE) {
            Row lRow = row(iVisit, "BEFORE " + date(lBefore), "before", iDays);
            for (int d = 0; d < iDays; d++) {
                lRow.fValues[d] = iStart + d * DAY < lBefore ? 1 : 0;
            }
        }
        Element lBetween = lVisit.getChild("Between");
        if (lBetween != null) {
            Row lRow = row(iVisit, "BETWEEN", "between", iDays);
            for (Element lWindow : lBetween.getChild("Windowlist").getChildren("Window")) {
                long lFrom = time(lWindow.getChild("Start"));
                long lTo = time(lWindow.getChild("End"));
                for (int d = 0; d < iDays; d++) {
                    if (iStart + (d + 1) * DAY > lFrom && iStart + d * DAY < lTo) {
                        lRow.fValues[d] = 1;
                    }
                }
            }
        }
        Element lOrients = lVisit.getChild("AbsOrients");
        Row lFor = iVisit.fRows.get("Field of Regard");
        if (lOrients != null && lFor != null) {
            Row lRow = row(iVisit, "V3 PA RANGE", "roll", iDays);
            for (int d = 0; d < iDays; d++) {
                for (Element lRange : lOrients.getChildren("AngleRange")) {
                    double[] lAllowed = {angle(lRange.getChild("Low")), angle(lRange.getChild("High"))};
                    double[] lBoth = intersect(lFor.fRanges[d], lAllowed);
                    if (lBoth != null) {
                        lRow.fValues[d] = 1;
                        lRow.fRanges[d] = lBoth;
                    }
                }
            }
        }
        if (lVisit.getChild("MovingTarget") != null) {
            Row lRow = row(iVisit, "MOVING TARGET", "moving-target", iDays);
            java.util.Arrays.fill(lRow.fValues, 1);
        }
    }

    private static void linkRows(Element iLink, Map<String, Visit> iVisits, long iStart, int iDays) {
        String lType = iLink.getChildText("LinkType");
        List<Visit> lVisits = new ArrayList<>();
        for (Element lId : iLink.getChild("VisitIDs").getChildren("VisitID")) {
            if (iVisits.containsKey(lId.getTextTrim())) {
                lVisits.add(iVisits.get(lId.getTextTrim()));
            }
        }
        if (lVisits.size() < 2) {
            return;
        }
        if (":after".equals(lType)) {
            // Visit IDs: the later visit, then the one it must follow.
            Visit lLater = lVisits.get(0);
            Visit lFirst = lVisits.get(1);
            long lMin = duration(iLink.getChild("MinSeparation"));
            int lFirstDay = firstDay(lFirst, iDays);
            Row lRow = row(lLater, "Visit " + lLater.fId + " AFTER Visit " + lFirst.fId, "relative", iDays);
            for (int d = 0; d < iDays; d++) {
                lRow.fValues[d] = lFirstDay >= 0 && d * DAY >= lFirstDay * DAY + lMin ? 1 : 0;
            }
        } else if (":group-within".equals(lType) || ":sequential-within".equals(lType)) {
            String lName = (":group-within".equals(lType) ? "GROUP Visits " : "SEQUENCE Visits ") + ids(lVisits);
            double[] lAll = new double[iDays];
            java.util.Arrays.fill(lAll, 1);
            for (Visit lVisit : lVisits) {
                double[] lOwn = absolute(lVisit, iDays);
                for (int d = 0; d < iDays; d++) {
                    lAll[d] = Math.min(lAll[d], lOwn[d]);
                }
            }
            for (Visit lVisit : lVisits) {
                System.arraycopy(lAll, 0, row(lVisit, lName, "relative", iDays).fValues, 0, iDays);
            }
        } else if (":same-orient".equals(lType) || ":orient-from".equals(lType)) {
            boolean lSame = ":same-orient".equals(lType);
            double lOffsetLow = lSame ? 0 : angle(iLink.getChild("AngleRange").getChild("Low"));
            double lOffsetHigh = lSame ? 0 : angle(iLink.getChild("AngleRange").getChild("High"));
            String lName = lSame ? "SAME V3 PA Visits " + ids(lVisits) : "PA OFFSET Visit " + lVisits.get(0).fId + " FROM Visit " + lVisits.get(1).fId;
            Row[] lRows = new Row[lVisits.size()];
            for (int i = 0; i < lRows.length; i++) {
                lRows[i] = row(lVisits.get(i), lName, "roll-relative", iDays);
            }
            for (int d = 0; d < iDays; d++) {
                double[] lCommon = {0, 360};
                for (int i = 0; i < lVisits.size() && lCommon != null; i++) {
                    Row lFor = lVisits.get(i).fRows.get("Field of Regard");
                    double[] lRolls = lFor == null ? null : lFor.fRanges[d];
                    if (lRolls != null && i == 0 && !lSame) {
                        lRolls = new double[] {normalize(lRolls[0] - lOffsetHigh), normalize(lRolls[1] - lOffsetLow)};
                    }
                    lCommon = intersect(lCommon, lRolls);
                }
                for (Row lRow : lRows) {
                    lRow.fValues[d] = lCommon != null ? 1 : 0;
                    lRow.fRanges[d] = lCommon;
                }
            }
        }
    }

    private static Element visitResult(Visit iVisit, long iStart, int iDays) {
        Element lResult = new Element("VisitResult");
        lResult.addContent(new Element("ConstraintNotCalculated").setText(String.valueOf(iVisit.fPrecomputed)));
        Element lConstraints = new Element("Constraints");
        lResult.addContent(lConstraints);
        Row lTotal = new Row("Total Suitability", "total", iDays);
        Row lRollTotal = new Row("Combined Absolute Roll Constraints", "roll-total", iDays);
        java.util.Arrays.fill(lTotal.fValues, 1);
        for (int d = 0; d < iDays; d++) {
            double[] lRolls = {0, 360};
            for (Row lRow : iVisit.fRows.values()) {
                if (!"maz".equals(lRow.fType)) {
                    lTotal.fValues[d] = Math.min(lTotal.fValues[d], lRow.fValues[d]);
                    if (lRow.fRanges[d] != null) {
                        lRolls = intersect(lRolls, lRow.fRanges[d]);
                    }
                }
            }
            if (lRolls == null) {
                lTotal.fValues[d] = 0;
            }
            lTotal.fRanges[d] = lTotal.fValues[d] > 0 && lRolls != null && lRolls[1] - lRolls[0] < 360 ? lRolls : null;
            lRollTotal.fValues[d] = lTotal.fRanges[d] != null ? 1 : 0;
            lRollTotal.fRanges[d] = lTotal.fRanges[d];
        }
        lConstraints.addContent(window(lTotal, iStart, iDays));
        for (Row lRow : iVisit.fRows.values()) {
            lConstraints.addContent(window(lRow, iStart, iDays));
        }
        if (iVisit.fPosition != null) {
            lConstraints.addContent(window(lRollTotal, iStart, iDays));
        }
        Element lDiagnostics = new Element("VisitDiagnostics");
        if (iVisit.fPosition == null && iVisit.fElement.getChild("MovingTarget") == null) {
            lDiagnostics.addContent(diagnostic("No target position",
                    "Visit " + iVisit.fId + " has no fixed target position; the Sun constraints were not computed.", "W"));
        }
        Row lFor = iVisit.fRows.get("Field of Regard");
        if (lFor != null && java.util.Arrays.stream(lFor.fValues).allMatch(v -> v == 0)) {
            lDiagnostics.addContent(diagnostic("Target not in the field of regard",
                    "The target of visit " + iVisit.fId + " is never between " + (int) FOR_MIN + " and " + (int) FOR_MAX
                            + " degrees from the Sun in the requested dates.", "E"));
        }
        lResult.addContent(lDiagnostics);
        if (iVisit.fElement.getChild("BackgroundNoiseTolerance") != null && iVisit.fPosition != null) {
            Element lNoise = new Element("BackgroundNoiseData");
            for (int d = 0; d < iDays; d++) {
                double lElongation = separation(iVisit.fPosition, sun(iStart + d * DAY));
                lNoise.addContent(new Element("NoiseData")
                        .addContent(timeElement("Start", iStart + d * DAY))
                        .addContent(timeElement("End", iStart + (d + 1) * DAY))
                        .addContent(new Element("Value").setText(String.valueOf(1 + Math.cos(Math.toRadians(lElongation)) * 0.5))));
            }
            lResult.addContent(lNoise);
        }
        if (iVisit.fElement.getChild("MovingTarget") != null) {
            long lDuration = duration(iVisit.fElement.getChild("Duration"));
            lResult.addContent(new Element("MovingTargetGuideStarUsability")
                    .addContent(new Element("UsableGuideStarDuration").addContent(new Element("Value").setText(String.valueOf(lDuration)))));
        }
        return lResult;
    }

    /** The windows of a row, days with equal values and no roll ranges joined. */
    private static Element window(Row iRow, long iStart, int iDays) {
        Element lWindows = new Element("Windowlist");
        int lFrom = 0;
        for (int d = 1; d <= iDays; d++) {
            boolean lJoin = d < iDays && iRow.fValues[d] == iRow.fValues[lFrom] && iRow.fRanges[d] == null && iRow.fRanges[lFrom] == null;
            if (!lJoin) {
                Element lWindow = new Element("Window")
                        .addContent(timeElement("Start", iStart + lFrom * DAY))
                        .addContent(timeElement("End", iStart + d * DAY))
                        .addContent(new Element("Value").setText(String.valueOf(iRow.fValues[lFrom])));
                if (iRow.fRanges[lFrom] != null) {
                    lWindow.addContent(new Element("AngleRanges").addContent(new Element("AngleRange")
                            .addContent(new Element("Low").addContent(new Element("Value").setText(String.valueOf(iRow.fRanges[lFrom][0]))))
                            .addContent(new Element("High").addContent(new Element("Value").setText(String.valueOf(iRow.fRanges[lFrom][1]))))));
                }
                lWindows.addContent(lWindow);
                lFrom = d;
            }
        }
        return new Element("Constraint").addContent(new Element("ID").setText(iRow.fId))
                .addContent(new Element("Type").setText(iRow.fType)).addContent(lWindows);
    }

    /** Visits whose targets are within a few degrees of each other (or alone), in request order, with estimated slews. */
    private static Element sameSchedulingSets(Map<String, Visit> iVisits) {
        Element lSets = new Element("SameSchedulingSets");
        List<Visit> lLeft = new ArrayList<>();
        for (Visit lVisit : iVisits.values()) {
            if (lVisit.fPosition != null) {
                lLeft.add(lVisit);
            }
        }
        while (!lLeft.isEmpty()) {
            Visit lFirst = lLeft.remove(0);
            List<Visit> lSet = new ArrayList<>(List.of(lFirst));
            lLeft.removeIf(v -> separation(v.fPosition, lFirst.fPosition) <= SAME_SET_RADIUS && lSet.add(v));
            Element lSetElement = new Element("SameSchedulingSet");
            for (int i = 0; i < lSet.size(); i++) {
                double lSlew = i == 0 ? 0 : separation(lSet.get(i).fPosition, lSet.get(i - 1).fPosition);
                lSetElement.addContent(new Element("EstimatedVisitCosts")
                        .addContent(new Element("VisitId").setText(lSet.get(i).fId))
                        .addContent(new Element("SequenceNumber").setText(String.valueOf(i)))
                        .addContent(new Element("VisitSlewSeconds").setText(String.valueOf(60 + (int) Math.round(lSlew * 300)))));
            }
            lSets.addContent(lSetElement);
        }
        return lSets;
    }

    private static Row row(Visit iVisit, String iId, String iType, int iDays) {
        return iVisit.fRows.computeIfAbsent(iId, k -> new Row(iId, iType, iDays));
    }

    /** The least absolute value of a visit per day (its own rows so far, without maz). */
    private static double[] absolute(Visit iVisit, int iDays) {
        double[] lValues = new double[iDays];
        java.util.Arrays.fill(lValues, 1);
        for (Row lRow : iVisit.fRows.values()) {
            for (int d = 0; d < iDays && !"maz".equals(lRow.fType); d++) {
                lValues[d] = Math.min(lValues[d], lRow.fValues[d]);
            }
        }
        return lValues;
    }

    private static int firstDay(Visit iVisit, int iDays) {
        double[] lValues = absolute(iVisit, iDays);
        for (int d = 0; d < iDays; d++) {
            if (lValues[d] > 0) {
                return d;
            }
        }
        return -1;
    }

    private static String ids(List<Visit> iVisits) {
        List<String> lIds = new ArrayList<>();
        iVisits.forEach(v -> lIds.add(v.fId));
        return String.join(", ", lIds);
    }

    private static Element diagnostic(String iName, String iBody, String iLevel) {
        return new Element("Diagnostic").addContent(new Element("Name").setText(iName))
                .addContent(new Element("Body").setText(iBody)).addContent(new Element("Level").setText(iLevel));
    }

    private static Element timeElement(String iName, long iTime) {
        return new Element(iName).addContent(new Element("Value").setText(String.valueOf(iTime)));
    }

    private static long time(Element iTime) {
        return Long.parseLong(iTime.getChildTextTrim("Value"));
    }

    private static long optionalTime(Element iTime, long iDefault) {
        return iTime == null ? iDefault : time(iTime);
    }

    private static long duration(Element iDuration) {
        return iDuration == null || iDuration.getChild("Value") == null ? 0 : Long.parseLong(iDuration.getChildTextTrim("Value"));
    }

    private static double angle(Element iAngle) {
        return Double.parseDouble(iAngle.getChildTextTrim("Value"));
    }

    private static String date(long iTime) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(iTime));
    }

    /** RA and Dec (degrees) of a pointing, or null when it has none. */
    private static double[] position(Element iPointing) {
        if (iPointing == null || iPointing.getChild("Ra") == null || iPointing.getChild("Dec") == null) {
            return null;
        }
        return new double[] {angle(iPointing.getChild("Ra")), angle(iPointing.getChild("Dec"))};
    }

    /** The Sun's ecliptic longitude (degrees) at a time (low-precision almanac formula). */
    static double sunLongitude(long iTime) {
        double n = iTime / (double) DAY + 2440587.5 - 2451545.0;
        double lL = 280.460 + 0.9856474 * n;
        double lG = Math.toRadians(357.528 + 0.9856003 * n);
        return normalize(lL + 1.915 * Math.sin(lG) + 0.020 * Math.sin(2 * lG));
    }

    /** The Sun's RA and Dec (degrees) at a time. */
    static double[] sun(long iTime) {
        return equatorial(sunLongitude(iTime), 0);
    }

    private static double[] equatorial(double iLongitude, double iLatitude) {
        double lEps = Math.toRadians(23.439);
        double lLon = Math.toRadians(iLongitude);
        double lLat = Math.toRadians(iLatitude);
        double lRa = Math.atan2(Math.sin(lLon) * Math.cos(lEps) - Math.tan(lLat) * Math.sin(lEps), Math.cos(lLon));
        double lDec = Math.asin(Math.sin(lLat) * Math.cos(lEps) + Math.cos(lLat) * Math.sin(lEps) * Math.sin(lLon));
        return new double[] {normalize(Math.toDegrees(lRa)), Math.toDegrees(lDec)};
    }

    /** The angle (degrees) between two RA/Dec positions. */
    static double separation(double[] iA, double[] iB) {
        double lRa1 = Math.toRadians(iA[0]);
        double lDec1 = Math.toRadians(iA[1]);
        double lRa2 = Math.toRadians(iB[0]);
        double lDec2 = Math.toRadians(iB[1]);
        double lCos = Math.sin(lDec1) * Math.sin(lDec2) + Math.cos(lDec1) * Math.cos(lDec2) * Math.cos(lRa1 - lRa2);
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, lCos))));
    }

    /** The position angle (degrees, east of north) of iTo seen from iFrom. */
    private static double positionAngle(double[] iFrom, double[] iTo) {
        double lDra = Math.toRadians(iTo[0] - iFrom[0]);
        double lDec1 = Math.toRadians(iFrom[1]);
        double lDec2 = Math.toRadians(iTo[1]);
        return normalize(Math.toDegrees(Math.atan2(Math.sin(lDra) * Math.cos(lDec2),
                Math.cos(lDec1) * Math.sin(lDec2) - Math.sin(lDec1) * Math.cos(lDec2) * Math.cos(lDra))));
    }

    private static double round(double iDegrees) {
        return Math.round(iDegrees * 100) / 100.0;
    }

    private static double normalize(double iDegrees) {
        double lValue = iDegrees % 360;
        return lValue < 0 ? lValue + 360 : lValue;
    }

    /**
     * The common part of two angle ranges (low to high, counter-clockwise, possibly through 0), or
     * null when they do not meet or one is null. {0, 360} is the full circle.
     */
    private static double[] intersect(double[] iA, double[] iB) {
        if (iA == null || iB == null) {
            return null;
        }
        if (iA[1] - iA[0] >= 360) {
            return iB;
        }
        if (iB[1] - iB[0] >= 360) {
            return iA;
        }
        double lWidthA = normalize(iA[1] - iA[0]);
        double lWidthB = normalize(iB[1] - iB[0]);
        double lStartBInA = normalize(iB[0] - iA[0]);
        if (lStartBInA <= lWidthA) {
            return new double[] {iB[0], normalize(iA[0] + Math.min(lWidthA, lStartBInA + lWidthB))};
        }
        double lStartAInB = normalize(iA[0] - iB[0]);
        if (lStartAInB <= lWidthB) {
            return new double[] {iA[0], normalize(iB[0] + Math.min(lWidthB, lStartAInB + lWidthA))};
        }
        return null;
    }
}
