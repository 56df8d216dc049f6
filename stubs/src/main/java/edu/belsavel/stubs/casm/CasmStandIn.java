/*
 * Stand-in for CASM, the external scheduling program the HST visit planner launches (see
 * stubs/casm/casm and CasmFileEngineDefinition.xml). Like CASM it connects back to the visit
 * planner's socket, reads one command per line and answers:
 *   (alive-p)                  -> Alive
 *   (run-casm-with-args ...)   -> reads <pid>.prdf and <pid>-<vid>.vdf/.tv-tic in the work folder,
 *                                 writes <pid>.cp-diag, <pid>-<vid>.cv-diag and .cv-desc, -> casm-final
 *   (generate-link-af ...)     -> writes <af-dir>/<pid>-Links.af from <definitions-dir>/<pid>.ldf -> casm-final
 *   (exit)                     -> ends.
 * A visit's windows are computed from the scheduling period and its target: the Sun must be at
 * least 50 degrees from a fixed target; the roll is the nominal one (Sun behind the telescope)
 * plus or minus 15 degrees; proposer windows and absolute orients restrict further. Failures are
 * answered with "ServerError {message}". Every command received is appended to the log (-d).
 * JDK only, so that it runs as a single source file: java CasmStandIn.java <CASM arguments>.
 */
package edu.belsavel.stubs.casm;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

public class CasmStandIn {
    private static final double SUN_AVOIDANCE_DEGREES = 50.0;
    private static final double ROLL_TOLERANCE_DEGREES = 15.0;
    private static final long DAY_MILLIS = 86400000L;

    private final File fLog;

    CasmStandIn(File iLog) {
        fLog = iLog;
    }

    /** Arguments as CasmFileEngine passes them: [+c|""] -d log -qq -batch -- :run-casm-client host port. */
    public static void main(String[] iArguments) throws Exception {
        File lLog = null;
        String lHost = "127.0.0.1";
        int lPort = -1;
        for (int i = 0; i < iArguments.length; i++) {
            if (iArguments[i].equals("-d") && i + 1 < iArguments.length) {
                lLog = new File(iArguments[i + 1]);
            } else if (iArguments[i].equals(":run-casm-client") && i + 2 < iArguments.length) {
                lHost = iArguments[i + 1];
                lPort = Integer.parseInt(iArguments[i + 2]);
            }
        }
        if (lPort < 0) {
            System.err.println("usage: casm [+c] -d <log> -qq -batch -- :run-casm-client <host> <port>");
            System.exit(2);
        }
        new CasmStandIn(lLog).serve(lHost, lPort);
    }

    void serve(String iHost, int iPort) throws IOException {
        try (Socket lSocket = new Socket(iHost, iPort);
                BufferedReader lIn = new BufferedReader(new InputStreamReader(lSocket.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter lOut = new PrintWriter(lSocket.getOutputStream(), true, StandardCharsets.UTF_8)) {
            String lLine;
            while ((lLine = lIn.readLine()) != null) {
                log(lLine);
                String lReply = answer(lLine.trim());
                if (lReply == null) {
                    break;
                }
                if (!lReply.isEmpty()) {
                    lOut.println(lReply);
                }
            }
        }
    }

    private void log(String iLine) {
        if (fLog == null) {
            return;
        }
        try {
            if (fLog.getParentFile() != null) {
                fLog.getParentFile().mkdirs();
            }
            Files.writeString(fLog.toPath(), iLine + System.lineSeparator(), StandardCharsets.UTF_8,
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("Cannot log to " + fLog + ": " + e.getMessage());
        }
    }

    /** The reply to a command; null to stop, "" for no reply. */
    String answer(String iCommand) {
        try {
            List<Object> lForm = parse(iCommand).isEmpty() ? List.of() : asList(parse(iCommand).get(0));
            String lName = lForm.isEmpty() ? "" : lForm.get(0).toString();
            switch (lName) {
                case "alive-p":
                    return "Alive";
                case "exit":
                    return null;
                case "run-casm-with-args":
                    runCasm(lForm);
                    return "casm-final";
                case "generate-link-af":
                    generateLinkAf(lForm);
                    return "casm-final";
                default:
                    return "ServerError {Unknown command " + lName + "}";
            }
        } catch (Exception e) {
            return "ServerError {" + e.getMessage().replace('}', ')').replace('\n', ' ') + "}";
        }
    }

    // ----------------------------------------------------------------- run-casm-with-args

    /** (run-casm-with-args "pid" "((vid date roll) ...)" "install/" "control" "work/" "(start end)|(nil)" "nil" ) */
    private void runCasm(List<Object> iForm) throws IOException {
        if (iForm.size() < 7) {
            throw new IllegalArgumentException("run-casm-with-args needs 7 arguments");
        }
        int lProposal = Integer.parseInt(str(iForm.get(1)).trim());
        List<Object> lVisits = asList(parse(str(iForm.get(2))).get(0));
        File lWork = new File(str(iForm.get(5)));
        long[] lPeriod = period(str(iForm.get(6)));
        if (!new File(lWork, lProposal + ".prdf").exists()) {
            throw new IOException("No proposal definition " + new File(lWork, lProposal + ".prdf"));
        }
        int lSchedulable = 0;
        for (Object lVisit : lVisits) {
            String lVisitId = asList(lVisit).get(0).toString();
            if (computeVisit(lWork, lProposal, lVisitId, lPeriod)) {
                lSchedulable++;
            }
        }
        try (PrintWriter lOut = open(new File(lWork, lProposal + ".cp-diag"), lProposal, null)) {
            lOut.println("(rps-diagnostic");
            lOut.println(" :severity \"I\"");
            lOut.println(" :object \"proposal\"");
            lOut.println(" :type \"schedulability\"");
            lOut.println(" :text \"" + lSchedulable + " of " + lVisits.size() + " visits of proposal " + lProposal + " can be scheduled.\"");
            lOut.println(" :explanation \"Computed over " + day(lPeriod[0]) + " to " + day(lPeriod[1]) + ".\"");
            lOut.println(")");
            end(lOut);
        }
    }

    /** Writes the visit's .cv-diag and .cv-desc; true if it has a schedulable day. */
    private boolean computeVisit(File iWork, int iProposal, String iVisit, long[] iPeriod) throws IOException {
        File lVdf = new File(iWork, iProposal + "-" + iVisit + ".vdf");
        if (!lVdf.exists()) {
            throw new IOException("No visit definition " + lVdf);
        }
        if (!new File(iWork, iProposal + "-" + iVisit + ".tv-tic").exists()) {
            throw new IOException("No TIC data for visit " + iVisit);
        }
        List<Object> lForms = parse(Files.readString(lVdf.toPath(), StandardCharsets.UTF_8));
        double[] lTarget = null;
        String lTargetName = null;
        List<long[]> lProposerWindows = null;
        List<double[]> lOrients = null;
        for (Object lObject : lForms) {
            List<Object> lForm = asList(lObject);
            String lName = lForm.get(0).toString();
            if (lName.equals("define-fixed-target") && lTarget == null) {
                lTarget = new double[] {Double.parseDouble(keyword(lForm, ":ra").toString()), Double.parseDouble(keyword(lForm, ":dec").toString())};
                lTargetName = str(keyword(lForm, ":target-id"));
            } else if (lName.equals("define-moving-target") && lTargetName == null) {
                lTargetName = str(keyword(lForm, ":target-id"));
            } else if (lName.equals("define-proposer-window")) {
                lProposerWindows = new ArrayList<>();
                for (Object lWindow : asList(keyword(lForm, ":windows"))) {
                    List<Object> lBounds = asList(lWindow);
                    lProposerWindows.add(new long[] {bound(lBounds.get(0), Long.MIN_VALUE), bound(lBounds.get(1), Long.MAX_VALUE)});
                }
            } else if (lName.equals("define-absolute-orient")) {
                lOrients = new ArrayList<>();
                for (Object lRange : asList(keyword(lForm, ":orient-ranges"))) {
                    List<Object> lBounds = asList(lRange);
                    lOrients.add(new double[] {Double.parseDouble(lBounds.get(0).toString()), Double.parseDouble(lBounds.get(1).toString())});
                }
            }
        }
        int lDays = (int) ((iPeriod[1] - iPeriod[0]) / DAY_MILLIS);
        double[] lSun = new double[lDays];
        double[] lWindow = new double[lDays];
        double[] lOrient = new double[lDays];
        double[] lNominal = new double[lDays];
        int lSchedulableDays = 0;
        for (int d = 0; d < lDays; d++) {
            long lTime = iPeriod[0] + d * DAY_MILLIS;
            double[] lSunPosition = sun(lTime);
            lSun[d] = lTarget == null || separation(lTarget, lSunPosition) >= SUN_AVOIDANCE_DEGREES ? 1 : 0;
            lNominal[d] = lTarget == null ? 0 : signed(positionAngle(lTarget, lSunPosition) + 180.0);
            lWindow[d] = 1;
            if (lProposerWindows != null) {
                lWindow[d] = 0;
                for (long[] lRange : lProposerWindows) {
                    if (lTime >= lRange[0] && lTime < lRange[1]) {
                        lWindow[d] = 1;
                    }
                }
            }
            lOrient[d] = 1;
            if (lOrients != null) {
                lOrient[d] = 0;
                for (double[] lRange : lOrients) {
                    if (Math.abs(signed(lRange[0] - lNominal[d])) <= ROLL_TOLERANCE_DEGREES
                            || Math.abs(signed(lRange[1] - lNominal[d])) <= ROLL_TOLERANCE_DEGREES) {
                        lOrient[d] = 1;
                    }
                }
            }
            if (lSun[d] * lWindow[d] * lOrient[d] > 0) {
                lSchedulableDays++;
            }
        }
        try (PrintWriter lOut = open(new File(iWork, iProposal + "-" + iVisit + ".cv-desc"), iProposal, iVisit)) {
            lOut.println("(schedulability-description-parameters");
            lOut.println("  :proposal " + iProposal);
            lOut.println("  :visit \"" + iVisit + "\"");
            lOut.println("  :planning-start " + tjd(iPeriod[0]));
            lOut.println("  :planning-end " + tjd(iPeriod[1]));
            lOut.println(")");
            lOut.println("(roll-range-description");
            lOut.println("  :type :TARGET");
            lOut.println("  :start-time \"" + day(iPeriod[0]) + "\"");
            lOut.println("  :end-time \"" + day(iPeriod[1]) + "\"");
            lOut.println("  :roll-ranges '(");
            for (int d = 0; d < lDays; d++) {
                lOut.println("      (\"" + day(iPeriod[0] + d * DAY_MILLIS) + "\" (" + round(lNominal[d] - ROLL_TOLERANCE_DEGREES) + " "
                        + round(lNominal[d] + ROLL_TOLERANCE_DEGREES) + "))");
            }
            lOut.println("   )");
            lOut.println("  :display \"YES\"");
            lOut.println(")");
            description(lOut, "sun-avoidance", "Sun Avoidance", pcf(lSun, iPeriod[0]),
                    lTarget == null ? "Moving target: the Sun angle is not computed." : "The Sun must be at least 50 degrees from the target.", null);
            description(lOut, "guide-star", "", "'(*MINUS-INFINITY* 1.0)", "Guide stars are available throughout.", "NIL");
            if (lProposerWindows != null) {
                description(lOut, "proposer-window", "Proposer Windows", pcf(lWindow, iPeriod[0]), "The visit must be within its BETWEEN windows.", null);
            }
            if (lOrients != null) {
                StringBuilder lRanges = new StringBuilder("'(");
                for (double[] lRange : lOrients) {
                    lRanges.append("(").append(lRange[0]).append(" ").append(lRange[1]).append(")");
                }
                description(lOut, "absolute-orient", "Orient", pcf(lOrient, iPeriod[0]), "The nominal roll must allow the requested orient.",
                        lRanges.append(")").toString());
            }
            end(lOut);
        }
        try (PrintWriter lOut = open(new File(iWork, iProposal + "-" + iVisit + ".cv-diag"), iProposal, iVisit)) {
            lOut.println("(rps-diagnostic");
            lOut.println(" :severity \"" + (lSchedulableDays > 0 ? "I" : "E") + "\"");
            lOut.println(" :object \"visit\"");
            lOut.println(" :visit \"" + iVisit + "\"");
            lOut.println(" :type \"schedulability\"");
            lOut.println(" :text \"Visit " + iVisit + (lTargetName == null ? "" : " (" + lTargetName + ")") + " can be scheduled on "
                    + lSchedulableDays + " of " + lDays + " days.\"");
            lOut.println(" :explanation \"Days where the Sun avoidance, windows and orient constraints all hold.\"");
            lOut.println(")");
            end(lOut);
        }
        return lSchedulableDays > 0;
    }

    private static void description(PrintWriter iOut, String iConstraint, String iPrintName, String iPcf, String iComment, String iRollRange) {
        iOut.println("(schedulability-description");
        iOut.println("  :constraint \"" + iConstraint + "\"");
        iOut.println("  :suitability " + iPcf);
        iOut.println("  :constraint-calculated \"Y\"");
        iOut.println("  :print-name \"" + iPrintName + "\"");
        iOut.println("  :comments '( \"" + iComment + "\")");
        if (iRollRange != null) {
            iOut.println("  :roll-range " + iRollRange);
        }
        iOut.println(")");
    }

    /** A piecewise-constant function: the daily values as (date value) changes. */
    private static String pcf(double[] iValues, long iStart) {
        StringBuilder lPcf = new StringBuilder("'(*MINUS-INFINITY* ").append(iValues.length > 0 ? iValues[0] : 0.0);
        for (int d = 1; d < iValues.length; d++) {
            if (iValues[d] != iValues[d - 1]) {
                lPcf.append(" ").append(tjd(iStart + d * DAY_MILLIS)).append(" ").append(iValues[d]);
            }
        }
        return lPcf.append(")").toString();
    }

    // ----------------------------------------------------------------- generate-link-af

    private void generateLinkAf(List<Object> iForm) throws IOException {
        String lProposal = keyword(iForm, ":proposal-id").toString();
        File lAfDir = new File(str(keyword(iForm, ":af-dir")));
        File lLdf = new File(str(keyword(iForm, ":definitions-dir")), lProposal + ".ldf");
        if (!lLdf.exists()) {
            throw new IOException("No link definitions " + lLdf);
        }
        lAfDir.mkdirs();
        List<Object> lLinks = new ArrayList<>();
        for (Object lForm : parse(Files.readString(lLdf.toPath(), StandardCharsets.UTF_8))) {
            if (asList(lForm).get(0).toString().startsWith("define-")) {
                lLinks.add(lForm);
            }
        }
        try (PrintWriter lOut = new PrintWriter(new File(lAfDir, lProposal + "-Links.af"), StandardCharsets.UTF_8)) {
            lOut.println("# Links.af for proposal " + lProposal + ", output by " + keyword(iForm, ":output-by") + ", revision "
                    + str(keyword(iForm, ":proposal-revision")));
            lOut.println("LINKS " + lLinks.size());
            for (Object lLink : lLinks) {
                lOut.println(write(lLink));
            }
        }
    }

    // ----------------------------------------------------------------- files and dates

    private static PrintWriter open(File iFile, int iProposal, String iVisit) throws IOException {
        PrintWriter lOut = new PrintWriter(iFile, StandardCharsets.UTF_8);
        lOut.println("(RPS-Stamp");
        lOut.println("   :proposal " + iProposal);
        if (iVisit != null) {
            lOut.println("   :visit \"" + iVisit + "\"");
        }
        lOut.println("   :absolute-time " + (System.currentTimeMillis() / 1000 + 2208988800L));
        lOut.println("   :sub-system \"CASM\"");
        lOut.println("   :version \"1.0\"");
        lOut.println("   :file-name \"" + iFile.getName() + "\"");
        lOut.println(")");
        return lOut;
    }

    private static void end(PrintWriter iOut) {
        iOut.println("(End-RPS-File");
        iOut.println("   :checksum 0");
        iOut.println(")");
    }

    /** "(yy.DDD yy.DDD)" or "(nil)" (then one year from today) as [start, end) in ms. */
    private static long[] period(String iRange) {
        List<Object> lRange = asList(parse(iRange).get(0));
        if (lRange.size() < 2) {
            long lToday = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            return new long[] {lToday, lToday + 365 * DAY_MILLIS};
        }
        return new long[] {yearDay(lRange.get(0).toString()), yearDay(lRange.get(1).toString())};
    }

    private static long bound(Object iToken, long iInfinity) {
        return iToken instanceof Str ? yearDay(((Str) iToken).fText) : iInfinity;
    }

    private static long yearDay(String iYearDay) {
        String[] lParts = iYearDay.trim().split("\\.");
        int lYear = Integer.parseInt(lParts[0]);
        return LocalDate.ofYearDay(lYear < 100 ? 2000 + lYear : lYear, Integer.parseInt(lParts[1])).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    private static String day(long iMillis) {
        LocalDate lDate = java.time.Instant.ofEpochMilli(iMillis).atZone(ZoneOffset.UTC).toLocalDate();
        return String.format("%02d.%03d", lDate.getYear() % 100, lDate.getDayOfYear());
    }

    /** CASM dates: days from 1979-05-06 12:00 UT. */
    private static double tjd(long iMillis) {
        return (double) iMillis / DAY_MILLIS - 3412.5;
    }

    private static double round(double iValue) {
        return Math.round(iValue * 10.0) / 10.0;
    }

    // ----------------------------------------------------------------- astronomy

    /** The Sun's RA and Dec in degrees (low-precision formulae, good to 0.01 degree). */
    static double[] sun(long iMillis) {
        double lDays = iMillis / (double) DAY_MILLIS + 2440587.5 - 2451545.0;
        double lMeanLongitude = Math.toRadians(280.460 + 0.9856474 * lDays);
        double lAnomaly = Math.toRadians(357.528 + 0.9856003 * lDays);
        double lLongitude = lMeanLongitude + Math.toRadians(1.915 * Math.sin(lAnomaly) + 0.020 * Math.sin(2 * lAnomaly));
        double lObliquity = Math.toRadians(23.439 - 0.0000004 * lDays);
        double lRa = Math.atan2(Math.cos(lObliquity) * Math.sin(lLongitude), Math.cos(lLongitude));
        double lDec = Math.asin(Math.sin(lObliquity) * Math.sin(lLongitude));
        return new double[] {(Math.toDegrees(lRa) + 360.0) % 360.0, Math.toDegrees(lDec)};
    }

    static double separation(double[] iA, double[] iB) {
        double lRa1 = Math.toRadians(iA[0]), lDec1 = Math.toRadians(iA[1]), lRa2 = Math.toRadians(iB[0]), lDec2 = Math.toRadians(iB[1]);
        double lCos = Math.sin(lDec1) * Math.sin(lDec2) + Math.cos(lDec1) * Math.cos(lDec2) * Math.cos(lRa1 - lRa2);
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, lCos))));
    }

    /** The position angle (east of north) of iB seen from iA, in degrees. */
    static double positionAngle(double[] iA, double[] iB) {
        double lRa1 = Math.toRadians(iA[0]), lDec1 = Math.toRadians(iA[1]), lRa2 = Math.toRadians(iB[0]), lDec2 = Math.toRadians(iB[1]);
        double lY = Math.sin(lRa2 - lRa1);
        double lX = Math.cos(lDec1) * Math.tan(lDec2) - Math.sin(lDec1) * Math.cos(lRa2 - lRa1);
        return Math.toDegrees(Math.atan2(lY, lX));
    }

    /** An angle in (-180, 180]. */
    static double signed(double iDegrees) {
        double lDegrees = iDegrees % 360.0;
        if (lDegrees > 180.0) {
            lDegrees -= 360.0;
        } else if (lDegrees <= -180.0) {
            lDegrees += 360.0;
        }
        return lDegrees;
    }

    // ----------------------------------------------------------------- s-expressions

    /** A string literal (atoms are plain Strings, lists are Lists). */
    record Str(String fText) {
        @Override
        public String toString() {
            return fText;
        }
    }

    static String str(Object iToken) {
        return iToken.toString();
    }

    @SuppressWarnings("unchecked")
    static List<Object> asList(Object iToken) {
        if (iToken instanceof List) {
            return (List<Object>) iToken;
        }
        if (iToken == null || iToken.toString().equalsIgnoreCase("nil")) {
            return new ArrayList<>();
        }
        throw new IllegalArgumentException("Not a list: " + iToken);
    }

    static Object keyword(List<Object> iForm, String iKeyword) {
        for (int i = 1; i + 1 < iForm.size(); i++) {
            if (iKeyword.equalsIgnoreCase(iForm.get(i).toString()) && !(iForm.get(i) instanceof Str)) {
                return iForm.get(i + 1);
            }
        }
        throw new IllegalArgumentException("Missing " + iKeyword + " in " + iForm.get(0));
    }

    /** The top-level forms of a text; a quote before a form is dropped. */
    static List<Object> parse(String iText) {
        List<Object> lTop = new ArrayList<>();
        List<List<Object>> lStack = new ArrayList<>();
        int i = 0;
        while (i < iText.length()) {
            char c = iText.charAt(i);
            if (Character.isWhitespace(c) || c == '\'') {
                i++;
            } else if (c == ';') {
                while (i < iText.length() && iText.charAt(i) != '\n') {
                    i++;
                }
            } else if (c == '(') {
                lStack.add(new ArrayList<>());
                i++;
            } else if (c == ')') {
                if (lStack.isEmpty()) {
                    throw new IllegalArgumentException("Unbalanced )");
                }
                List<Object> lList = lStack.remove(lStack.size() - 1);
                add(lStack, lTop, lList);
                i++;
            } else if (c == '"') {
                StringBuilder lText = new StringBuilder();
                i++;
                while (i < iText.length() && iText.charAt(i) != '"') {
                    if (iText.charAt(i) == '\\' && i + 1 < iText.length()) {
                        i++;
                    }
                    lText.append(iText.charAt(i++));
                }
                i++;
                add(lStack, lTop, new Str(lText.toString()));
            } else {
                int lStart = i;
                while (i < iText.length() && !Character.isWhitespace(iText.charAt(i)) && "()\"".indexOf(iText.charAt(i)) < 0) {
                    i++;
                }
                add(lStack, lTop, iText.substring(lStart, i));
            }
        }
        if (!lStack.isEmpty()) {
            throw new IllegalArgumentException("Unbalanced (");
        }
        return lTop;
    }

    private static void add(List<List<Object>> iStack, List<Object> iTop, Object iToken) {
        if (iStack.isEmpty()) {
            iTop.add(iToken);
        } else {
            iStack.get(iStack.size() - 1).add(iToken);
        }
    }

    static String write(Object iToken) {
        if (iToken instanceof Str) {
            return "\"" + iToken + "\"";
        }
        if (iToken instanceof List) {
            StringBuilder lText = new StringBuilder("(");
            for (Object lPart : (List<?>) iToken) {
                lText.append(lText.length() > 1 ? " " : "").append(write(lPart));
            }
            return lText.append(")").toString();
        }
        return iToken.toString();
    }
}
