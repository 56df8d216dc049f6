/*
 * Tracks one project's current version and answers range questions about it through a pluggable
 * comparator. The constructor seeds the version from the system property "compatibility." plus the
 * property key, falling back to the default, and setVersion can change it later. equalOrAfter,
 * before and between compare that stored version against bounds, giving the half-open range used
 * for compatibility checks. VersionComparator supplies three orderings: plain string order,
 * numeric dotted order, and numeric order with underscores read as dots.
 */
package edu.belsavel.apt.utilities.compatibility;

import com.google.common.base.Preconditions;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiString;
import edu.belsavel.utilities.StringUtils;

import gov.nasa.gsfc.util.MessageLogger;

import java.util.Arrays;
import java.util.Comparator;
import java.util.PrimitiveIterator;

public class Project {
    private static final MessageLogger LOGGER = MessageLogger.getInstance();

    private final String fName;
    private final VersionComparator fVersionComparator;
    private final String fDefaultVersion;
    private final String fMinVersion;
    private final CosiString fVersion = new CosiString();

    protected Project(String iName, String iDefaultVersion, VersionComparator iVersionComparator) {
        this(iName, iName, iDefaultVersion, "0", iVersionComparator);
    }

    protected Project(String iName, String iProperty, String iDefaultVersion, String iMinVersion, VersionComparator iVersionComparator) {
        fName = Preconditions.checkNotNull(iName);
        fVersionComparator = Preconditions.checkNotNull(iVersionComparator);
        fDefaultVersion = Preconditions.checkNotNull(iDefaultVersion);
        fMinVersion = iMinVersion;

        // For property key "x" this reads -Dcompatibility.x, so a launch flag overrides the
        // default version.
        setVersion(System.getProperty("compatibility." + iProperty, fDefaultVersion));

        Cosi.completeInitialization(this, Project.class);
    }

    public String getName() {
        return fName;
    }

    public String getDefaultVersion() {
        return fDefaultVersion;
    }

    public void setVersion(String iVersion) {
        LOGGER.writeDebug(getName(), String.format("Set to version %s", iVersion));
        // A version under the minimum is only logged as an error and is still stored below.
        if (fVersionComparator.compare(iVersion, getMinVersion()) < 0) {
            LOGGER.writeError(getName(), String.format("%s is below the minimum of %s", iVersion, getMinVersion()));
        }
        fVersion.set(Preconditions.checkNotNull(iVersion));
    }

    public String getVersion() {
        return fVersion.get();
    }

    public boolean equalOrAfter(String iVersion) {
        Preconditions.checkNotNull(iVersion);
        return fVersionComparator.compare(getVersion(), iVersion) >= 0;
    }

    public boolean before(String iVersion) {
        Preconditions.checkNotNull(iVersion);
        // An empty upper bound means no upper limit: with version "2.1", between("2.0", "") is
        // true.
        return StringUtils.isNullOrEmpty(iVersion) || fVersionComparator.compare(getVersion(), iVersion) < 0;
    }

    public boolean between(String iAfterVersion, String iBeforeVersion) {
        return equalOrAfter(iAfterVersion) && before(iBeforeVersion);
    }

    public boolean matches(String iVersionRegex) {
        Preconditions.checkNotNull(iVersionRegex);
        return getVersion().matches(iVersionRegex);
    }

    @Override
    public String toString() {
        return String.format("Project %s %s", fName, fVersion);
    }

    public int compare(String version1, String version2) {
        return fVersionComparator.compare(version1, version2);
    }

    public String getMinVersion() {
        return fMinVersion;
    }

    public boolean isUnsupportedVersion() {
        // True when the minimum sorts after the current version, for example minimum "2" and
        // version "1.5" under numeric order.
        return fVersionComparator.compare(fMinVersion, getVersion()) > 0;
    }

    public interface VersionComparator extends Comparator<String> {
        /**
         * Lexicographic order, so "1.10" sorts before "1.9".
         */
        VersionComparator stringVersionComparator = String::compareTo;

        /**
         * Splits both versions on dots, drops empty pieces and compares the parts as integers from
         * left to right. A missing trailing part counts as 0, so "1.2" equals "1.2.0", and "1.10"
         * comes after "1.9". A non-numeric part makes Integer.parseInt throw
         * NumberFormatException.
         */
        VersionComparator numericVersionComparator = (iVersion1, iVersion2) -> {
            PrimitiveIterator.OfInt v1iter = Arrays.stream(iVersion1.split("\\."))
                    .filter(v -> !StringUtils.isNullOrEmpty(v))
                    .mapToInt(Integer::parseInt)
                    .iterator();

            PrimitiveIterator.OfInt v2iter = Arrays.stream(iVersion2.split("\\."))
                    .filter(v -> !StringUtils.isNullOrEmpty(v))
                    .mapToInt(Integer::parseInt)
                    .iterator();

            int result;
            do {
                // When both sequences are used up and every pair was equal, the versions are
                // equal.
                if (!v1iter.hasNext() && !v2iter.hasNext()) {
                    return 0;
                }
                Integer int1 = (v1iter.hasNext() ? v1iter.next() : 0);
                Integer int2 = (v2iter.hasNext() ? v2iter.next() : 0);
                result = int1.compareTo(int2);
            } while (result == 0);
            return result;
        };

        /**
         * Underscored versions such as "1_2_3" are compared as "1.2.3".
         */
        VersionComparator ppsdbVersionComparator = (iVersion1, iVersion2) -> numericVersionComparator.compare(iVersion1.replace("_", "."), iVersion2.replace("_", "."));
    }
}
