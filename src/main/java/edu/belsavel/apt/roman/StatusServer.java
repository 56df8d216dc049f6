package edu.belsavel.apt.roman;

import gov.nasa.gsfc.util.MessageLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * The Roman status service: the status of a program's segments and visits as the ground system
 * tracks them. {@code GET <base>/segments?program=N} and {@code GET <base>/visits?program=N}
 * answer one line per segment or visit, "ID STATUS".
 */
public class StatusServer {

    /** The status of a segment. */
    public enum RomanSegmentStatus {
        UNKNOWN, DRAFT, IMPLEMENTATION, SCHEDULABLE, RESERVED, FLIGHT_READY, SCHEDULED, COMPLETED, FAILED,
        SKIPPED, PROBLEM, WITHDRAWN
    }

    /** The status of a visit. */
    public enum RomanVisitStatus {
        UNKNOWN, DRAFT, IMPLEMENTATION, SCHEDULABLE, FLIGHT_READY, SCHEDULED, EXECUTED, FAILED, SKIPPED, WITHDRAWN
    }

    private static final int TIMEOUT_MS = 5000;

    private final URI fBase;
    private final boolean fRequired;

    /**
     * @param iBase the service address, e.g. http://host:port/roman/status
     * @param iRequired whether a failed lookup throws; otherwise it is logged and gives null
     */
    public StatusServer(URI iBase, boolean iRequired) {
        fBase = iBase;
        fRequired = iRequired;
    }

    /** Segment ID to status for the program; null when the service can't be reached (unless required). */
    public Map<String, RomanSegmentStatus> lookupSegmentStatuses(Integer iProgramId) {
        return lookup("segments", iProgramId, s -> valueOf(RomanSegmentStatus.class, s, RomanSegmentStatus.UNKNOWN));
    }

    /** Visit ID to status for the program; null when the service can't be reached (unless required). */
    public Map<String, RomanVisitStatus> lookupVisitStatuses(Integer iProgramId) {
        return lookup("visits", iProgramId, s -> valueOf(RomanVisitStatus.class, s, RomanVisitStatus.UNKNOWN));
    }

    private <S> Map<String, S> lookup(String iWhat, Integer iProgramId, Function<String, S> iParser) {
        URI lUri = URI.create(fBase.toString().replaceAll("/+$", "") + "/" + iWhat + "?program=" + iProgramId);
        try {
            HttpURLConnection lConnection = (HttpURLConnection) lUri.toURL().openConnection();
            lConnection.setConnectTimeout(TIMEOUT_MS);
            lConnection.setReadTimeout(TIMEOUT_MS);
            if (lConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(lUri + " answered " + lConnection.getResponseCode());
            }
            Map<String, S> lStatuses = new TreeMap<>();
            try (BufferedReader lReader = new BufferedReader(
                    new InputStreamReader(lConnection.getInputStream(), StandardCharsets.UTF_8))) {
                String lLine;
                while ((lLine = lReader.readLine()) != null) {
                    String[] lParts = lLine.trim().split("\\s+");
                    if (lParts.length == 2) {
                        lStatuses.put(lParts[0], iParser.apply(lParts[1]));
                    }
                }
            }
            return lStatuses;
        } catch (IOException | IllegalArgumentException lException) {
            if (fRequired) {
                throw new IllegalStateException("The Roman status service failed: " + lException.getMessage(), lException);
            }
            MessageLogger.getInstance().writeError(this, "The Roman status service failed: " + lException.getMessage());
            return null;
        }
    }

    private static <E extends Enum<E>> E valueOf(Class<E> iClass, String iName, E iDefault) {
        try {
            return Enum.valueOf(iClass, iName);
        } catch (IllegalArgumentException lException) {
            return iDefault;
        }
    }
}
