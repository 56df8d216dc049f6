/*
 * Checks that a message is printed to System.err when its level passes either the logger's global
 * mask or the mask set on its source object. Output is captured in a buffer and compared as one
 * string.
 */
package gov.nasa.gsfc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.belsavel.orbitplanner.Opms;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;

class MessageLoggerTest {

    @Test
    void messagePassesTheGlobalOrItsSourcesMask() {
        MessageLogger lLogger = MessageLogger.getInstance();
        Opms lSource = new Opms();
        Level lOldGlobal = lLogger.getGlobalMessageLogTypes();
        PrintStream lOldErr = System.err;
        ByteArrayOutputStream lErr = new ByteArrayOutputStream();
        // Autoflush is on so each printed line is in the buffer before it is read; the finally
        // block puts System.err back even if a write throws.
        System.setErr(new PrintStream(lErr, true));
        try {
            lLogger.writeDebug(lSource, "hidden debug");
            lLogger.writeError(lSource, "shown error");
            // From here the source's own mask admits debug, so this debug message is expected
            // although the first one was not.
            lSource.setMessageLogTypes(MessageLogger.DEBUG);
            lLogger.writeDebug(lSource, "source debug");
            lLogger.writeVerboseInfo("Other", "hidden verbose");
            lLogger.setGlobalMessageLogTypes(Level.ALL);
            lLogger.writeVerboseInfo("Other", "global verbose");
        } finally {
            // getInstance returns a shared logger, so its global mask is restored to keep later
            // tests unaffected.
            lLogger.setGlobalMessageLogTypes(lOldGlobal);
            System.setErr(lOldErr);
        }
        // Platform line separators are turned into \n so the expected text holds on any system.
        assertEquals("[ERROR] Opms: shown error\n[DEBUG] Opms: source debug\n[VERBOSE] Other: global verbose\n",
                lErr.toString().replace(System.lineSeparator(), "\n"));
    }
}
