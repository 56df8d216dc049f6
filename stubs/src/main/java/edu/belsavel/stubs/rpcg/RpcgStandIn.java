/*
 * Stand-in for the Roman Proposal Constraint Generator (RPCG) server that RpcgNetworkClient talks
 * to: it computes the scheduling windows of Roman survey steps and pass plans from the request.
 */
package edu.belsavel.stubs.rpcg;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import static edu.belsavel.stubs.StandInReplies.reply;

/**
 * A small HTTP server on localhost.
 * <ul>
 * <li><code>GET /rpcg/version</code> answers the version as text.</li>
 * <li><code>POST /rpcg/schedulability</code> takes an <code>RPCGRequest</code> (visits, pass plans,
 * links, parameters) and answers a <code>PCGResult</code>. For each visit it runs the pass plan of
 * its <code>PassPlanId</code>: for every pass (<code>FirstPassNumber</code>, one more per repeat)
 * and every segment (the position of its first pointing, else the PA reference point) it gives,
 * sampled daily over the request's Start..End, a "Sun Angle" constraint (1 when the Sun is 54 to
 * 126 degrees from the segment, else 0) and a "V3PA Range" constraint (the nominal V3PA, the Sun
 * behind the V3 axis, plus or minus 15 degrees, cut to the step's absolute orient intervals), then
 * the segment, pass and step totals (the least value of their parts). A step's Between intervals
 * become a "Between" constraint for the whole pass. Diagnostics: the schedulable days of each visit
 * (I), pass durations over a day (W), a segment without a position (E), links naming unknown visits
 * (E) and time series longer than the request (W). Any error answers 400 with the reason.</li>
 * </ul>
 * The client setting is <code>rpcg.server=http://localhost:PORT/rpcg</code>.
 */
public final class RpcgStandIn {

    private static final long DAY = 86_400_000L;
    private static final double MIN_SUN_ANGLE = 54.0;
    private static final double MAX_SUN_ANGLE = 126.0;
    private static final double ROLL_HALF_WIDTH = 15.0;
    /** Days of V3PA windows kept together (their range is the one at the middle day). */
    private static final int ROLL_CHUNK_DAYS = 7;
    private static final String VERSION = "RPCG stand-in 1.0";

    private RpcgStandIn() {
    }

    /** Starts the stand-in on iPort of localhost (0 picks a free port). */
    public static HttpServer start(int iPort) throws IOException {
        HttpServer lServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), iPort), 0);
        lServer.createContext("/rpcg/version", iExchange -> reply(iExchange, 200, "text/plain", VERSION));
        lServer.createContext("/rpcg/schedulability", RpcgStandIn::schedulability);
        lServer.start();
        return lServer;
    }

    /** Usage: <code>RpcgStandIn [port]</code> (default 8096). */
    public static void main(String[] iArgs) throws IOException {
        HttpServer lServer = start(iArgs.length > 0 ? Integer.parseInt(iArgs[0]) : 8096);
        int lPort = lServer.getAddress().getPort();
        System.out.println("RPCG stand-in on http://localhost:" + lPort + "/rpcg");
        System.out.println("Client setting: -Drpcg.server=http://localhost:" + lPort + "/rpcg");
    }

    private static void schedulability(HttpExchange iExchange) throws IOException {
        String lReply;
        try (InputStream lIn = iExchange.getRequestBody()) {
            DocumentBuilderFactory lFactory = DocumentBuilderFactory.newInstance();
            lFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element lRequest = lFactory.newDocumentBuilder().parse(lIn).getDocumentElement();
            lReply = compute(lRequest);
        } catch (Exception ex) {
            reply(iExchange, 400, "text/plain", "Bad RPCG request: " + ex);
            return;
        }
        reply(iExchange, 200, "application/xml", lReply);
    }

    /** A sky position in degrees. */
    private record Position(double ra, double dec) {
    }

    /** Daily values over the request span. */
    private record Timeline(long start, double[] values) {
    }

    private static String compute(Element iRequest) throws Exception {
        Element lParameters = child(iRequest, "Parameters");
        long lStart = (long) number(child(lParameters, "Start"), "Value", 0);
        long lEnd = (long) number(child(lParameters, "End"), "Value", 0);
        if (lEnd <= lStart) {
            throw new IllegalArgumentException("the request ends before it starts");
        }
        int lDays = (int) Math.max(1, (lEnd - lStart + DAY - 1) / DAY);

        Map<String, Element> lPassPlans = new HashMap<>();
        for (Element lPassPlan : children(child(iRequest, "PassPlans"), "Passplan")) {
            lPassPlans.put(text(lPassPlan, "ID"), lPassPlan);
        }
        List<Element> lVisits = children(child(iRequest, "Visits"), "Visit");
        Map<String, Element> lVisitsById = new LinkedHashMap<>();
        for (Element lVisit : lVisits) {
            lVisitsById.put(text(lVisit, "ID"), lVisit);
        }

        Document lOut = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element lResult = lOut.createElement("PCGResult");
        lOut.appendChild(lResult);
        Element lResults = add(lResult, "Visits");
        for (Element lVisit : lVisits) {
            visitResult(add(lResults, "VisitResult"), lVisit, lPassPlans.get(text(lVisit, "PassPlanId")), lStart, lEnd, lDays);
        }
        Element lGlobal = add(lResult, "Diagnostics");
        for (Element lLink : children(child(iRequest, "Links"), "Link")) {
            List<String> lIds = new ArrayList<>();
            for (Element lId : children(child(lLink, "IDs"), "Id")) {
                lIds.add(lId.getTextContent().trim());
            }
            String lType = text(lLink, "LinkType");
            for (String lId : lIds) {
                if (!lVisitsById.containsKey(lId)) {
                    diagnostic(lGlobal, "E", "Unknown Link Visit", "The " + lType + " link names " + lId + ", which is not in the request.");
                }
            }
            double lPeriod = number(child(lLink, "SequenceSpacing"), "Value", 0);
            if (":time-series".equals(lType) && (lIds.size() - 1) * lPeriod > lEnd - lStart) {
                diagnostic(lGlobal, "W", "Time Series Too Long", "The time series of " + lIds.size() + " steps every "
                        + format(lPeriod / DAY) + " days does not fit between the start and end of the request.");
            }
        }

        TransformerFactory lTransformers = TransformerFactory.newInstance();
        var lTransformer = lTransformers.newTransformer();
        lTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
        ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
        lTransformer.transform(new DOMSource(lOut), new StreamResult(lBytes));
        return lBytes.toString(StandardCharsets.UTF_8);
    }

    private static void visitResult(Element oResult, Element iVisit, Element iPassPlan, long iStart, long iEnd, int iDays) {
        String lId = text(iVisit, "ID");
        add(oResult, "ID").setTextContent(lId);
        Element lConstraints = add(oResult, "Constraints");
        Element lDiagnostics = add(oResult, "Diagnostics");
        if (iPassPlan == null) {
            diagnostic(lDiagnostics, "E", "No Pass Plan", "Visit " + lId + " names no pass plan of the request.");
            return;
        }
        List<double[]> lOrients = new ArrayList<>();
        for (Element lInterval : children(child(iVisit, "AbsOrients"), "Interval")) {
            lOrients.add(new double[] {number(child(lInterval, "Low"), "Value", 0), number(child(lInterval, "High"), "Value", 0)});
        }
        double[] lTiming = null;
        List<Element> lBetweens = children(child(iVisit, "Between"), "Window");
        if (!lBetweens.isEmpty()) {
            lTiming = new double[iDays];
            for (int lDay = 0; lDay < iDays; lDay++) {
                long lTime = iStart + lDay * DAY;
                for (Element lBetween : lBetweens) {
                    if (lTime + DAY > number(child(lBetween, "Start"), "Value", 0) && lTime < number(child(lBetween, "End"), "Value", 0)) {
                        lTiming[lDay] = 1.0;
                    }
                }
            }
        }

        Map<Integer, Position> lSegments = segments(iPassPlan);
        for (Map.Entry<Integer, Position> lSegment : lSegments.entrySet()) {
            if (lSegment.getValue() == null) {
                diagnostic(lDiagnostics, "E", "No Pointing Position", "Segment " + lSegment.getKey() + " of pass plan "
                        + text(iPassPlan, "ID") + " has neither a position nor a PA reference point.");
            }
        }
        int lFirstPass = (int) number(iVisit, "FirstPassNumber", 1);
        lFirstPass = lFirstPass <= 0 ? 1 : lFirstPass;
        int lPasses = Math.max(1, (int) number(iVisit, "Repeats", 1));
        double lDuration = number(child(iVisit, "Duration"), "Value", 0);
        if (lDuration > DAY) {
            diagnostic(lDiagnostics, "W", "Long Pass", "A pass of visit " + lId + " takes " + format(lDuration / 3_600_000.0)
                    + " hours, more than a day.");
        }

        double[] lStep = null;
        for (int lPass = lFirstPass; lPass < lFirstPass + lPasses; lPass++) {
            double[] lPassTotal = lTiming;
            if (lTiming != null) {
                constraint(lConstraints, "Between", "between", lPass, -1, new Timeline(iStart, lTiming), iEnd, null);
            }
            for (Map.Entry<Integer, Position> lSegment : lSegments.entrySet()) {
                int lNumber = lSegment.getKey();
                Position lPosition = lSegment.getValue();
                double[] lSun = new double[iDays];
                double[] lRoll = new double[iDays];
                double[][] lRanges = new double[iDays][];
                for (int lDay = 0; lDay < iDays && lPosition != null; lDay++) {
                    long lTime = iStart + lDay * DAY + DAY / 2;
                    Position lSunPosition = sun(lTime);
                    double lAngle = separation(lPosition, lSunPosition);
                    lSun[lDay] = lAngle >= MIN_SUN_ANGLE && lAngle <= MAX_SUN_ANGLE ? 1.0 : 0.0;
                    lRanges[lDay] = rollRange(normalize(positionAngle(lPosition, lSunPosition) + 180.0), lOrients);
                    lRoll[lDay] = lSun[lDay] > 0 && lRanges[lDay] != null ? 1.0 : 0.0;
                }
                String lPrefix = "Segment " + lNumber + ": ";
                constraint(lConstraints, lPrefix + "Sun Angle", "sun-angle", lPass, lNumber, new Timeline(iStart, lSun), iEnd, null);
                constraint(lConstraints, lPrefix + "V3PA Range", "Pass " + lPass + " Segment " + lNumber + " V3PA Range", lPass, lNumber, new Timeline(iStart, lRoll), iEnd, lRanges);
                double[] lSegmentTotal = min(lSun, lRoll);
                constraint(lConstraints, lPrefix + "Total", "segment-total", lPass, lNumber, new Timeline(iStart, lSegmentTotal), iEnd, null);
                lPassTotal = lPassTotal == null ? lSegmentTotal : min(lPassTotal, lSegmentTotal);
            }
            if (lPassTotal == null) {
                lPassTotal = new double[iDays];
            }
            constraint(lConstraints, "Pass " + lPass + " Total", "pass-total", lPass, null, new Timeline(iStart, lPassTotal), iEnd, null);
            lStep = lStep == null ? lPassTotal : min(lStep, lPassTotal);
        }
        constraint(lConstraints, "Total", "step-total", lFirstPass, null, new Timeline(iStart, lStep), iEnd, null);
        int lGood = 0;
        for (double lValue : lStep) {
            lGood += lValue > 0 ? 1 : 0;
        }
        diagnostic(lDiagnostics, "I", "Schedulable Days", "Visit " + lId + " is schedulable on " + lGood + " of " + iDays + " days.");
        if (!lOrients.isEmpty() && lGood == 0) {
            diagnostic(lDiagnostics, "W", "Orient Range", "The absolute orient ranges of visit " + lId + " never meet the V3PA range around the nominal.");
        }
    }

    /**
     * The segments of the pass plan by number with their positions (null if none): the first
     * pointing with a position, else the PA reference point. A fixed target pass with more
     * segments per pass than listed repeats segment 1.
     */
    private static Map<Integer, Position> segments(Element iPassPlan) {
        Position lReference = position(child(iPassPlan, "PaReferencePoint"));
        Map<Integer, Position> lSegments = new TreeMap<>();
        for (Element lSegment : children(child(iPassPlan, "SegmentPointings"), "SegmentPointing")) {
            Position lPosition = null;
            for (Element lPointing : children(child(lSegment, "Pointings"), "Pointing")) {
                lPosition = lPosition != null ? lPosition : position(lPointing);
            }
            lSegments.put((int) number(lSegment, "SegmentNumber", 1), lPosition != null ? lPosition : lReference);
        }
        if (lSegments.isEmpty()) {
            lSegments.put(1, lReference);
        }
        int lPerPass = (int) number(iPassPlan, "SegmentsPerFixedTargetPass", 1);
        for (int lNumber = 2; lNumber <= lPerPass; lNumber++) {
            lSegments.putIfAbsent(lNumber, lSegments.get(1));
        }
        return lSegments;
    }

    private static Position position(Element iPointing) {
        Element lRa = child(iPointing, "Ra");
        Element lDec = child(iPointing, "Dec");
        return lRa == null || lDec == null ? null : new Position(number(lRa, "Value", 0), number(lDec, "Value", 0));
    }

    /**
     * Writes the constraint's windows: runs of days with the same value (V3PA windows also split
     * every ROLL_CHUNK_DAYS days and carry the V3PA range of their middle day).
     */
    private static void constraint(Element oConstraints, String iId, String iType, int iPass, Integer iSegment, Timeline iTimeline,
            long iEnd, double[][] iRanges) {
        Element lConstraint = add(oConstraints, "Constraint");
        add(lConstraint, "ID").setTextContent(iId);
        add(lConstraint, "Type").setTextContent(iType);
        add(lConstraint, "PassNumber").setTextContent(String.valueOf(iPass));
        if (iSegment != null) {
            add(lConstraint, "SegmentNumber").setTextContent(String.valueOf(iSegment));
        }
        Element lWindows = add(lConstraint, "Windowlist");
        double[] lValues = iTimeline.values();
        int lFirst = 0;
        for (int lDay = 1; lDay <= lValues.length; lDay++) {
            boolean lSplit = lDay == lValues.length || lValues[lDay] != lValues[lFirst]
                    || (iRanges != null && lValues[lFirst] > 0 && lDay - lFirst >= ROLL_CHUNK_DAYS);
            if (lSplit) {
                Element lWindow = add(lWindows, "Window");
                add(add(lWindow, "Start"), "Value").setTextContent(String.valueOf(iTimeline.start() + lFirst * DAY));
                add(add(lWindow, "End"), "Value").setTextContent(String.valueOf(Math.min(iEnd, iTimeline.start() + lDay * DAY)));
                add(lWindow, "Value").setTextContent(String.valueOf(lValues[lFirst]));
                if (iRanges != null && lValues[lFirst] > 0) {
                    double[] lMiddle = iRanges[(lFirst + lDay - 1) / 2];
                    Element lRange = add(add(lWindow, "Ar"), "R");
                    add(lRange, "L").setTextContent(format(normalize(lMiddle[0])));
                    add(lRange, "H").setTextContent(format(normalize(lMiddle[0]) + lMiddle[1] - lMiddle[0]));
                }
                lFirst = lDay;
            }
        }
    }

    private static void diagnostic(Element oDiagnostics, String iLevel, String iName, String iBody) {
        Element lDiagnostic = add(oDiagnostics, "Diagnostic");
        add(lDiagnostic, "Name").setTextContent(iName);
        add(lDiagnostic, "Body").setTextContent(iBody);
        add(lDiagnostic, "Level").setTextContent(iLevel);
    }

    /**
     * The V3PA range {low, high} (degrees) allowed around the nominal: nominal +- 15, cut to the
     * first absolute orient interval [low, high] it meets; null if it meets none of them.
     */
    private static double[] rollRange(double iNominal, List<double[]> iIntervals) {
        if (iIntervals.isEmpty()) {
            return new double[] {iNominal - ROLL_HALF_WIDTH, iNominal + ROLL_HALF_WIDTH};
        }
        for (double[] lInterval : iIntervals) {
            double lLow = normalize(lInterval[0] - iNominal + 180.0) - 180.0;
            double lHigh = lLow + normalize(lInterval[1] - lInterval[0]);
            if (lLow <= ROLL_HALF_WIDTH && lHigh >= -ROLL_HALF_WIDTH) {
                return new double[] {iNominal + Math.max(lLow, -ROLL_HALF_WIDTH), iNominal + Math.min(lHigh, ROLL_HALF_WIDTH)};
            }
        }
        return null;
    }

    private static double[] min(double[] iOne, double[] iOther) {
        double[] lMin = new double[iOne.length];
        for (int i = 0; i < lMin.length; i++) {
            lMin[i] = Math.min(iOne[i], iOther[i]);
        }
        return lMin;
    }

    /** The Sun's apparent position (low-precision formula, about 0.01 degree) at the time (ms). */
    private static Position sun(long iTime) {
        double lDays = iTime / (double) DAY - 10_957.5;
        double lMeanLongitude = 280.460 + 0.9856474 * lDays;
        double lAnomaly = Math.toRadians(357.528 + 0.9856003 * lDays);
        double lLongitude = Math.toRadians(lMeanLongitude + 1.915 * Math.sin(lAnomaly) + 0.020 * Math.sin(2 * lAnomaly));
        double lObliquity = Math.toRadians(23.439 - 0.0000004 * lDays);
        double lRa = Math.toDegrees(Math.atan2(Math.cos(lObliquity) * Math.sin(lLongitude), Math.cos(lLongitude)));
        double lDec = Math.toDegrees(Math.asin(Math.sin(lObliquity) * Math.sin(lLongitude)));
        return new Position(normalize(lRa), lDec);
    }

    /** The angle between two positions, in degrees. */
    private static double separation(Position iOne, Position iOther) {
        double lDec1 = Math.toRadians(iOne.dec());
        double lDec2 = Math.toRadians(iOther.dec());
        double lCos = Math.sin(lDec1) * Math.sin(lDec2) + Math.cos(lDec1) * Math.cos(lDec2) * Math.cos(Math.toRadians(iOne.ra() - iOther.ra()));
        return Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, lCos))));
    }

    /** The position angle (east of north) of iTo seen from iFrom, in degrees. */
    private static double positionAngle(Position iFrom, Position iTo) {
        double lDec1 = Math.toRadians(iFrom.dec());
        double lDec2 = Math.toRadians(iTo.dec());
        double lDeltaRa = Math.toRadians(iTo.ra() - iFrom.ra());
        return Math.toDegrees(Math.atan2(Math.sin(lDeltaRa) * Math.cos(lDec2),
                Math.cos(lDec1) * Math.sin(lDec2) - Math.sin(lDec1) * Math.cos(lDec2) * Math.cos(lDeltaRa)));
    }

    private static double normalize(double iDegrees) {
        double lDegrees = iDegrees % 360.0;
        return lDegrees < 0 ? lDegrees + 360.0 : lDegrees;
    }

    private static String format(double iValue) {
        return String.format(Locale.ROOT, "%.2f", iValue);
    }

    private static Element add(Element iParent, String iName) {
        Element lChild = iParent.getOwnerDocument().createElement(iName);
        iParent.appendChild(lChild);
        return lChild;
    }

    private static Element child(Element iParent, String iName) {
        List<Element> lChildren = children(iParent, iName);
        return lChildren.isEmpty() ? null : lChildren.get(0);
    }

    /** The child elements of the given name (none for a null parent). */
    private static List<Element> children(Element iParent, String iName) {
        List<Element> lChildren = new ArrayList<>();
        for (Node lNode = iParent == null ? null : iParent.getFirstChild(); lNode != null; lNode = lNode.getNextSibling()) {
            if (lNode instanceof Element lElement && lElement.getTagName().equals(iName)) {
                lChildren.add(lElement);
            }
        }
        return lChildren;
    }

    private static String text(Element iParent, String iName) {
        Element lChild = child(iParent, iName);
        return lChild == null ? null : lChild.getTextContent().trim();
    }

    private static double number(Element iParent, String iName, double iDefault) {
        String lText = text(iParent, iName);
        return lText == null || lText.isEmpty() ? iDefault : Double.parseDouble(lText);
    }
}
