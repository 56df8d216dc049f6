/*
 * Keeps process-wide maps from segment and visit IDs to their Roman status. lookupStatuses fills
 * the maps for one program from the status server. The getters read the maps and fall back to a
 * default for any ID not yet loaded, so they return only defaults until a lookup has run.
 * getChangeAllowance maps a segment status to a ChangeAllowance whose flag and message tell
 * whether a visit may be edited.
 */
package edu.belsavel.roman.apt.model.core;

import edu.belsavel.apt.APTServers;
import edu.belsavel.apt.roman.StatusServer.RomanSegmentStatus;
import edu.belsavel.apt.roman.StatusServer.RomanVisitStatus;

import gov.nasa.gsfc.util.MessageLogger;

import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.TreeMap;

public class RomanStatus {

    /**
     * Static TreeMaps shared by every caller with keys in natural string order, so a null ID
     * passed to a getter throws NullPointerException instead of returning the default.
     */
    private static final Map<String, RomanSegmentStatus> sSegmentStatusCache = new TreeMap<>();
    private static final Map<String, RomanVisitStatus> sVisitStatusCache = new TreeMap<>();

    public static RomanSegmentStatus getSegmentStatus(String iSegmentID) {
        return getSegmentStatus(iSegmentID, RomanSegmentStatus.UNKNOWN);
    }

    public static RomanSegmentStatus getSegmentStatus(String iSegmentID, RomanSegmentStatus iDefault) {
        return sSegmentStatusCache.getOrDefault(iSegmentID, iDefault);
    }


    public static RomanVisitStatus getVisitStatus(String iVisitID) {
        return getVisitStatus(iVisitID, RomanVisitStatus.UNKNOWN);
    }

    public static RomanVisitStatus getVisitStatus(String iVisitID, RomanVisitStatus iDefault) {
        return sVisitStatusCache.getOrDefault(iVisitID, iDefault);
    }

    /**
     * Loads both status maps for one program, and a null program ID does nothing. Results are
     * merged with putAll, so entries from earlier programs stay and a repeated ID takes the newer
     * status. A null result from the server leaves that map unchanged.
     */
    public static void lookupStatuses(Properties iProperties, Integer iPropID) {
        if (iPropID != null) {
            // get segment statuses for single program id
            MessageLogger.getInstance().writeDebug(RomanStatus.class, "Getting Segment Statuses for program " + iPropID);
            Optional.ofNullable(APTServers.romanStatus(iProperties, false).lookupSegmentStatuses(iPropID))
                .ifPresent(sSegmentStatusCache::putAll);

            MessageLogger.getInstance().writeDebug(RomanStatus.class, "Getting Visit Statuses for program " + iPropID);
            Optional.ofNullable(APTServers.romanStatus(iProperties, false).lookupVisitStatuses(iPropID))
                .ifPresent(sVisitStatusCache::putAll);
        }
    }

    /**
     * A null status is treated as UNKNOWN. UNKNOWN and any status not listed fall to the default
     * and yield ChangeAllowance.UNKNOWN, which still allows changes. For example, SCHEDULED gives
     * NOT_ALLOWED, whose isAllowed is false.
     */
    public static ChangeAllowance getChangeAllowance(RomanSegmentStatus iSegmentStatus) {
        if (iSegmentStatus == null) {
            iSegmentStatus = RomanSegmentStatus.UNKNOWN;
        }
        switch (iSegmentStatus) {
            case DRAFT:
            case IMPLEMENTATION:
            case SCHEDULABLE:
                return ChangeAllowance.OK;
            case RESERVED:
            case FLIGHT_READY:
            case SCHEDULED:
            case COMPLETED:
            case FAILED:
            case SKIPPED:
            case PROBLEM:
                return ChangeAllowance.NOT_ALLOWED;
            case WITHDRAWN:
                return ChangeAllowance.NOT_ROUTINE;
            default:
                return ChangeAllowance.UNKNOWN;
        }
    }


    /**
     * NOT_ALLOWED is the only constant whose flag is false. Each non-empty message starts with a
     * newline so it can be appended after other text, and OK's message is empty.
     */
    public enum ChangeAllowance {
        NOT_ALLOWED(false, "\n  ** Not allowed to change this visit."
            + "  An empty SQL file will be generated unless using plib.force."),
        NOT_ROUTINE(true, "\n  ** You are allowed to change this visit, but it is not routine."),
        LATE_CHANGE(true, "\n  ** You may change this visit, but the SQL file generated "
            + "will set\n   visit_track.visit_status from 'FLIGHT_READY' back to 'IMPLEMENTATION'."),
        OK(true, ""),
        UNKNOWN(true, "\n  ** UNKNOWN status for this visit, allowing changes anyway.");

        private final boolean fAllowed;
        private final String fMessage;

        private ChangeAllowance(boolean iAllowed, String iMessage) {
            fAllowed = iAllowed;
            fMessage = iMessage;
        }

        public boolean isAllowed() {
            return fAllowed;
        }

        public String getMessage() {
            return fMessage;
        }
    }
}
