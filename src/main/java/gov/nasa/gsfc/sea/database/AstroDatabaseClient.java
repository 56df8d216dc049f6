package gov.nasa.gsfc.sea.database;

/**
 * A client of an astronomical catalog service.
 */
public interface AstroDatabaseClient {

    /** Short name of the catalog, e.g. "GSC2". */
    String getShortDatabaseName();

    boolean isConnected();

    /** Makes the client ready to query. */
    void connect() throws AstroDatabaseException;
}
