package gov.nasa.gsfc.util;

import java.util.logging.Level;

/**
 * A source of log messages with its own level mask. MessageLogger writes a message from such a
 * source when the message's level reaches either the source's mask or the global mask.
 */
public interface MessageSource
{
    void setMessageLogTypes(Level iLevel);

    Level getMessageLogTypes();
}
