/*
 * Maps severity tags to three shared Severity instances that callers compare with ==. Each level
 * accepts a short and a long tag, and toString reports the short one; for example, WARNING prints
 * "W".
 */
package edu.belsavel.apt.hst.hst.rps2.diagnostics;

import java.util.Arrays;
import java.util.List;

/**
 * A proposal diagnostic severity level.
 */
public class Severity {

    private static final List ERROR_TAGs = Arrays.asList(new String[] {"E", ":ERROR"});
    public static final Severity ERROR = new Severity(ERROR_TAGs.get(0).toString());
    public static final List INFORMATION_TAGs = Arrays.asList(new String[] {"I", ":INFO"});
    public static final Severity INFORMATION = new Severity(INFORMATION_TAGs.get(0).toString());
    public static final List WARNING_TAGs = Arrays.asList(new String[] {"W", ":WARNING"});
    public static final Severity WARNING = new Severity(WARNING_TAGs.get(0).toString());

    private String fName = null;

    private Severity(String iName) {
        fName = iName;
    }

    /**
     * The tag is upper-cased before lookup, so "w", ":warning" and ":Warning" all give WARNING.
     * The tag must not be null, and anything unlisted raises a DiagnosticException.
     */
    public static final Severity getSeverity(String iSeverityTag) throws DiagnosticException {
        Severity lExportSeverity = null;
        if (ERROR_TAGs.contains(iSeverityTag.toUpperCase())) {
            lExportSeverity = ERROR;
        } else if (INFORMATION_TAGs.contains(iSeverityTag.toUpperCase())) {
            lExportSeverity = INFORMATION;
        } else if (WARNING_TAGs.contains(iSeverityTag.toUpperCase())) {
            lExportSeverity = WARNING;
        } else {
            throw new DiagnosticException(iSeverityTag + " severity tag not recognized.");
        }
        return lExportSeverity;
    }

    public String toString() {
        return fName;
    }
}
