package gov.nasa.gsfc.util.resources;

/**
 * Thrown when a resource value can't be converted to the type asked for.
 */
public class InvalidTypeConversionException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public InvalidTypeConversionException(String iMessage)
    {
        super(iMessage);
    }
}
