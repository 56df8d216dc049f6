package edu.belsavel.apt;

import edu.belsavel.apt.roman.StatusServer;

import java.net.URI;
import java.util.Properties;

/**
 * The servers the program talks to, found from settings.
 */
public final class APTServers {

    /** The setting naming the Roman status service. */
    public static final String ROMAN_STATUS_SERVER = "roman.status.server";

    private static final String DEFAULT_ROMAN_STATUS_SERVER = "https://apt.belsavel.edu/roman/status";

    private APTServers() {
    }

    /**
     * The Roman status service named by the setting {@value #ROMAN_STATUS_SERVER} in iProperties
     * (e.g. the system properties); iRequired makes a failed lookup throw instead of giving null.
     */
    public static StatusServer romanStatus(Properties iProperties, boolean iRequired) {
        return new StatusServer(URI.create(iProperties.getProperty(ROMAN_STATUS_SERVER, DEFAULT_ROMAN_STATUS_SERVER)),
                iRequired);
    }
}
