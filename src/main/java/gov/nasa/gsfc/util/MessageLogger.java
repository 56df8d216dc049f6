/*
 * One shared logger instance. Each write overload fixes a level and passes to the private write.
 * That method checks isLogged against the global mask and any MessageSource mask, prints one line
 * and an optional stack trace to standard error under the instance lock, then decides on its own
 * whether to show a dialog. The global mask is volatile so a change is seen by every thread at
 * once.
 */
package gov.nasa.gsfc.util;

import java.awt.GraphicsEnvironment;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import edu.belsavel.utilities.view.TinaOptionPane;

/**
 * The program-wide message log. Messages go to standard error as
 * <code>[LEVEL] source: text</code>, when their level reaches the global mask or, for a
 * {@link MessageSource}, the source's own mask. A message written with the popup flag is also
 * shown in a dialog, unless the program runs in batch mode ({@link TinaOptionPane#sIsBatch}) or
 * without a display.
 */
public class MessageLogger
{
    /**
     * Callers pass these standard logging levels to write and setGlobalMessageLogTypes; a higher
     * intValue is more severe (SEVERE 1000, WARNING 900, INFO 800, CONFIG 700, FINE 500).
     */
    public static final Level ERROR = Level.SEVERE;
    public static final Level DEBUG = Level.FINE;

    private static final Level WARNING = Level.WARNING;
    private static final Level INFO = Level.INFO;
    private static final Level VERBOSE_INFO = Level.CONFIG;

    private static final MessageLogger sInstance = new MessageLogger();

    /**
     * With the default of WARNING, errors and warnings print, while INFO and lower print only for
     * a MessageSource whose own mask lets them through.
     */
    private volatile Level fGlobalTypes = Level.WARNING;

    private MessageLogger()
    {
    }

    public static MessageLogger getInstance()
    {
        return sInstance;
    }

    /** The lowest level written for every source. */
    public Level getGlobalMessageLogTypes()
    {
        return fGlobalTypes;
    }

    public void setGlobalMessageLogTypes(Level iLevel)
    {
        fGlobalTypes = iLevel;
    }

    public void write(Level iLevel, Object iSource, String iMessage)
    {
        write(iLevel, iSource, iMessage, false, null);
    }

    public void writeError(Object iSource, String iMessage)
    {
        write(ERROR, iSource, iMessage, false, null);
    }

    public void writeError(Object iSource, String iMessage, boolean iPopup)
    {
        write(ERROR, iSource, iMessage, iPopup, null);
    }

    public void writeError(Object iSource, String iMessage, boolean iPopup, Throwable iException)
    {
        write(ERROR, iSource, iMessage, iPopup, iException);
    }

    public void writeWarning(Object iSource, String iMessage)
    {
        write(WARNING, iSource, iMessage, false, null);
    }

    public void writeWarning(Object iSource, String iMessage, boolean iPopup)
    {
        write(WARNING, iSource, iMessage, iPopup, null);
    }

    public void writeInfo(Object iSource, String iMessage)
    {
        write(INFO, iSource, iMessage, false, null);
    }

    public void writeVerboseInfo(Object iSource, String iMessage)
    {
        write(VERBOSE_INFO, iSource, iMessage, false, null);
    }

    public void writeDebug(Object iSource, String iMessage)
    {
        write(DEBUG, iSource, iMessage, false, null);
    }

    public void writeDebug(Object iSource, String iMessage, boolean iPopup)
    {
        write(DEBUG, iSource, iMessage, iPopup, null);
    }

    public void writeDebug(Object iSource, String iMessage, boolean iPopup, Throwable iException)
    {
        write(DEBUG, iSource, iMessage, iPopup, iException);
    }

    /** Writes the stack trace of iException if iLevel passes the global mask. */
    public void writeStackTrace(Level iLevel, Throwable iException)
    {
        if (isLogged(iLevel, null)) {
            // Locking on the instance keeps a trace from interleaving with a message line printed
            // by write.
            synchronized (this) {
                iException.printStackTrace(System.err);
            }
        }
    }

    private void write(Level iLevel, Object iSource, String iMessage, boolean iPopup, Throwable iException)
    {
        if (isLogged(iLevel, iSource)) {
            // The header line and its trace print under one lock, so concurrent writers cannot
            // interleave them.
            synchronized (this) {
                System.err.println("[" + levelName(iLevel) + "] " + sourceName(iSource) + ": " + iMessage);
                if (iException != null) {
                    iException.printStackTrace(System.err);
                }
            }
        }
        // The popup does not depend on isLogged: a message filtered out of standard error is still
        // shown when the popup flag is set.
        if (iPopup && !TinaOptionPane.sIsBatch && !GraphicsEnvironment.isHeadless()) {
            popup(iLevel, iMessage, iException);
        }
    }

    private boolean isLogged(Level iLevel, Object iSource)
    {
        int lValue = iLevel.intValue();
        // Example: with the global mask at WARNING (900), an INFO message (800) fails this test
        // and passes only if its source is a MessageSource whose mask has intValue 800 or less,
        // such as CONFIG (700).
        if (lValue >= fGlobalTypes.intValue()) {
            return true;
        }
        if (iSource instanceof MessageSource) {
            Level lMask = ((MessageSource) iSource).getMessageLogTypes();
            // A null mask from the source adds nothing beyond the global mask.
            return lMask != null && lValue >= lMask.intValue();
        }
        return false;
    }

    private static String levelName(Level iLevel)
    {
        // These are identity checks, so they match only these constant objects; levels at or below
        // FINE (FINER, FINEST, ALL) print as DEBUG, and any other level, such as OFF, prints its
        // own name.
        if (iLevel == ERROR) return "ERROR";
        if (iLevel == WARNING) return "WARNING";
        if (iLevel == INFO) return "INFO";
        if (iLevel == VERBOSE_INFO) return "VERBOSE";
        if (iLevel.intValue() <= DEBUG.intValue()) return "DEBUG";
        return iLevel.getName();
    }

    private static String sourceName(Object iSource)
    {
        if (iSource == null) return "";
        // A String is the source name itself and a Class names the class it stands for, so static
        // code can pass its own class.
        if (iSource instanceof String) return (String) iSource;
        if (iSource instanceof Class) return ((Class<?>) iSource).getSimpleName();
        String lName = iSource.getClass().getSimpleName();
        // getSimpleName is empty for anonymous classes, so those fall back to the full binary
        // name.
        return lName.isEmpty() ? iSource.getClass().getName() : lName;
    }

    private static void popup(Level iLevel, String iMessage, Throwable iException)
    {
        final int lType;
        final String lTitle;
        // The dialog type follows severity bands: at least SEVERE is an error, at least WARNING is
        // a warning, and anything lower (INFO, DEBUG) is a plain message.
        if (iLevel.intValue() >= ERROR.intValue()) {
            lType = JOptionPane.ERROR_MESSAGE;
            lTitle = "Error";
        } else if (iLevel.intValue() >= WARNING.intValue()) {
            lType = JOptionPane.WARNING_MESSAGE;
            lTitle = "Warning";
        } else {
            lType = JOptionPane.INFORMATION_MESSAGE;
            lTitle = "Message";
        }
        // An exception is appended as its toString on a new line, but text starting with <html> is
        // shown unchanged, without the exception.
        final String lText = (iException == null || iMessage.startsWith("<html>"))
                ? iMessage : iMessage + "\n" + iException;
        Runnable lShow = () -> JOptionPane.showMessageDialog(null, lText, lTitle, lType);
        // Swing dialogs belong on the event dispatch thread. On that thread the modal dialog
        // blocks until it is closed. From any other thread it is queued with invokeLater, and
        // write returns at once.
        if (SwingUtilities.isEventDispatchThread()) {
            lShow.run();
        } else {
            SwingUtilities.invokeLater(lShow);
        }
    }
}
