package gov.nasa.gsfc.util;

/**
 * A failure reported by a utility (a host query, a data conversion).
 */
public class UtilException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param iSource the object that met the failure; its class names the message's origin
     * @param iMessage the description of the failure
     */
    public UtilException(Object iSource, String iMessage)
    {
        super((iSource == null ? "" : iSource.getClass().getSimpleName() + ": ") + iMessage);
    }
}
