package gov.nasa.gsfc.sea.database;

/**
 * A catalog client that queries an HTTP service: host name, script path and the catalog's short
 * name. The services are stateless, so connecting only marks the client ready.
 */
public abstract class AbstractGuidestarClient implements AstroDatabaseClient {

    private String fServerName;
    private String fScriptLocation;
    private String fShortDatabaseName;
    private boolean fConnected = false;

    public String getServerName() {
        return fServerName;
    }

    public void setServerName(String iServerName) {
        fServerName = iServerName;
    }

    public String getScriptLocation() {
        return fScriptLocation;
    }

    public void setScriptLocation(String iScriptLocation) {
        fScriptLocation = iScriptLocation;
    }

    @Override
    public String getShortDatabaseName() {
        return fShortDatabaseName;
    }

    public void setShortDatabaseName(String iShortDatabaseName) {
        fShortDatabaseName = iShortDatabaseName;
    }

    @Override
    public boolean isConnected() {
        return fConnected;
    }

    /** Fails if no server is set. */
    @Override
    public void connect() throws AstroDatabaseException {
        if (fServerName == null || fServerName.isEmpty()) {
            throw new AstroDatabaseException("No server set for " + fShortDatabaseName);
        }
        fConnected = true;
    }
}
