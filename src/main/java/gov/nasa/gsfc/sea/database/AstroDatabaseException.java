package gov.nasa.gsfc.sea.database;

/**
 * A catalog service gave an answer the client cannot use.
 */
public class AstroDatabaseException extends Exception {

    private static final long serialVersionUID = 1L;

    public AstroDatabaseException(String iMessage) {
        super(iMessage);
    }
}
