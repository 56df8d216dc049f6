package edu.belsavel.apt.prd;

import gov.nasa.gsfc.util.MessageLogger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Optional;

/**
 * Define some helper methods for PRD file management.
 */
public interface PrdManagerInterface {

    /**
     * Instantiate a new PrdPackage of current PRD files.
     *
     * The user can specify an alternative PRD location using the property named the same as
     * iPropertyName or using the environment variable named iEnvVar.  The location may
     * be specified as a URL or file system path to a PRD ZIP file.
     *
     * @param iPropertyName Name of property used to specify an alternative PRD location.
     * @param iEnvVar Name of environmental variable used to specific an alternative PRD location.
     * @param iPathPrefix Path to PRD resources in a package that has no override path specified.
     * @param iPrdVersionProperty This property is set to the PRD version string.
     * @return A new PrdPackage instance for a package of PRD files.
     */
    static PrdPackage initializePrd(String iPropertyName,
                                    String iEnvVar,
                                    String iPathPrefix,
                                    String iPrdVersionProperty) {
        // The system property is consulted before the environment variable.
        Optional<String> lAptPrdPath = prdOverridePath(iPropertyName, iEnvVar);

        // If an alternative PRD location is specified, try to load the PRD package from that location.
        // Any failure falls through to the default PRD version built into APT.
        if (lAptPrdPath.isEmpty()) {
            return new PrdPackage(iPathPrefix, iPrdVersionProperty);
        }

        // A malformed path and an unreadable package both fall through to the built-in package. An
        // override problem is only logged and never thrown to the caller.
        try {
            URL iPrdZip = prdURL(lAptPrdPath.get());

            try {
                MessageLogger.getInstance().writeInfo(PrdManagerInterface.class, String.format("Loading PRD package from URL '%s'", iPrdZip));
                return new PrdPackage(iPrdZip, iPathPrefix, iPrdVersionProperty);
            } catch (IOException e) {
                MessageLogger.getInstance().writeError(PrdManagerInterface.class, String.format("Loading PRD package from URL '%s' failed with exception.", iPrdZip));
                MessageLogger.getInstance().writeStackTrace(MessageLogger.ERROR, e);
            }
        } catch (MalformedURLException e) {
            MessageLogger.getInstance().writeError(PrdManagerInterface.class, String.format("Failed to convert PRD path '%s' into a valid URL.", lAptPrdPath.get()));
        }

        MessageLogger.getInstance().writeError(PrdManagerInterface.class, "Failing over to default PRD package.");
        return new PrdPackage(iPathPrefix, iPrdVersionProperty);
    }

    /**
     * Returns the PRD override path.
     *
     * @param iPropertyName Name of property used to specify an alternative PRD location.
     * @param iEnvVar Name of environmental variable used to specific an alternative PRD location.
     * @return Optional override path, or empty if no path was found.
     */
    static Optional<String> prdOverridePath(String iPropertyName, String iEnvVar) {
        // The environment variable is read only when the property is unset. A set but empty value
        // still counts as an override.
        return Optional.ofNullable(System.getProperty(iPropertyName))
            .or(() -> Optional.ofNullable(System.getenv(iEnvVar)));
    }

    /**
     * Returns a URL resolved from the PRD override path.
     *
     * @param iAptPrdPath Override path.
     * @return URL resolved from the override path
     * @throws MalformedURLException the override path could not be converted into a valid URL
     */
    static URL prdURL(final String iAptPrdPath) throws MalformedURLException {
        // Three forms are accepted. "jar:file:/d/prd.zip!/" is returned as is. "file:/d/prd.zip"
        // becomes "jar:file:/d/prd.zip!/". A bare "/d/prd.zip" has no scheme, so new URL throws
        // and it becomes "jar:file:/d/prd.zip!/". The "!/" suffix addresses the archive root,
        // which gives the JarURLConnection that PrdPackage casts to.
        try {
            URL lUrl = new URL(iAptPrdPath);

            if ("jar".equals(lUrl.getProtocol())) {
                return lUrl;
            } else {
                // Assume the jar protocol was omitted from an otherwise valid URL.
                return new URL(String.format("jar:%s!/", iAptPrdPath));
            }
        } catch (MalformedURLException e) {
            // Assume the entire URL (scheme and protocol) was omitted.
            // If this fails, there is no recourse; pass the exception up the chain.
            return new URL(String.format("jar:file:%s!/", iAptPrdPath));
        }
    }

}
