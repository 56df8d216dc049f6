/*
 * Logging and bookkeeping helpers shared as static state: every print goes to the console stream
 * and, once setLogStream has opened one, to a per-instrument log file. A query map and a list of
 * invalid responses collect results in arrival order, and callers read back copies of them.
 * writeDocument saves a JDOM document as XML, trying a sequence of locations for the output path.
 * elementToString renders an element tree as indented text.
 */
package edu.belsavel.bot.bottt;

import com.google.common.collect.Maps;

import edu.belsavel.bot.brightobjects.BrightObjectUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;

public class Logger {
    // Not meant to be instantiated.
    private Logger() {
    }

    /**
     * A LinkedHashMap keeps queries in first-insertion order; logging the same query again
     * replaces its response but leaves its position unchanged.
     */
    static final Map<String, String> QUERIES_AND_RESPONSES = new LinkedHashMap<>();

    /**
     * Console sink; setting it to null silences console output while the log file still receives
     * text.
     */
    public static  PrintStream stream = System.out;
    private static PrintStream logStream = null;

    /**
     * Closes any open log file, then opens one for the given instrument and returns it, or returns
     * null when the instrument is null or the file cannot be opened.
     */
    public static PrintStream setLogStream(String iInstrument) {
        if (logStream != null) {
            logStream.close();
        }
        logStream = null;
        if (iInstrument == null) {
            return null;
        }
        {
            // Example: instrument "X" gives a file named "X_EtcQueryBuilder_new.log" in this
            // resources directory under the project root.
            final String lDirectory = BotTable.getBotProjectRootDirectory()+"src/main/resources/edu/belsavel/bot/bottt/";
            final String lFilename = lDirectory + iInstrument + "_EtcQueryBuilder_new.log";
            final File lFile = new File(lFilename);
            if (!lFile.exists()) {
                try {
                    if (!lFile.createNewFile()) {
                        println("Couldn't Create Log File: " + lFilename);
                    }
                } catch (IOException eE) {
                    eE.printStackTrace();
                }
            }

            try {
                // Closing the underlying file stream also calls setLogStream(null), so the static
                // field is cleared and print stops writing to the closed file.
                logStream = new PrintStream(new FileOutputStream(lFile) {
                    @Override
                    public void close() throws IOException {
                        super.close();
                        setLogStream(null);
                    }
                });
                // Called after logStream is assigned, so this first line also lands in the new
                // file.
                println("Starting Log for instrument " + iInstrument + " in " + lFile.getAbsolutePath() + ".");
            } catch (FileNotFoundException eE) {
                System.out.println("Error Loading Log Stream");
                eE.printStackTrace();
                logStream = null;
            }
        }
        return logStream;
    }

    /**
     * Resolves the target path with fallbacks: the datafiles resource directory first, then the
     * working directory, then the temp directory. Write failures are reported and not rethrown.
     */
    public static void writeDocument(Document iDoc, String iFileName) {
        String lNewFileName;
        final File datafiles = new File(BotTable.getBotProjectRootDirectory()+"src/main/resources/datafiles/"+iFileName);
        try {
            lNewFileName = datafiles.getCanonicalPath();
        } catch (IOException eE) {
            println("Couldn't find ./" + iFileName);
            eE.printStackTrace();
            try {
                final File destFile = new File("./" + iFileName);
                lNewFileName = destFile.getCanonicalPath();
            } catch (IOException eE1) {
                eE1.printStackTrace();
                lNewFileName = (getTmpDir() + iFileName);
            }
        }
        Logger.println("\nSaving out new Lookup Table as: " + lNewFileName);

        // try-with-resources closes the file even when saving throws.
        try (OutputStream oStream = new FileOutputStream(lNewFileName)) {
            BrightObjectUtilities.saveJdomToXml(iDoc, oStream);
        } catch (FileNotFoundException e) {
            Logger.println("Error writing Document to " + lNewFileName);
            e.printStackTrace();
        } catch (IOException e) {
            Logger.println("Error writing Document to " + lNewFileName);
            e.printStackTrace();
        }
    }

    /**
     * Chooses the temp directory from the os.name property; any OS name containing "Windows" gives
     * the Windows path, and every other name, or a missing property, gives "/tmp/".
     */
    private static String getTmpDir() {
        String sTmpDir = "/tmp/";

        String sOsName = System.getProperty("os.name");
        if (sOsName != null) {
            if (sOsName.indexOf("Windows") >= 0) {
                // Windows directory
                sTmpDir = "c:\\tmp\\";
            }
        }
        return sTmpDir;
    }

    /*
     * Stores a query and its response so they can later be read back
     * in insertion order.
     */
    public final static void logQueryAndResponse(String iQuery, String iResponse) {
        QUERIES_AND_RESPONSES.put(iQuery, iResponse);
    }

    public static void clearLogOfQueries() {
        QUERIES_AND_RESPONSES.clear();
    }

    public static Map<String, String> getLogOfQueries() {
        // Returns a copy, so callers cannot change the shared map and later logging does not alter
        // what they received.
        return Maps.newLinkedHashMap(QUERIES_AND_RESPONSES);
    }

    public final static void printQueriesAndResponses() {
        println("Queries and responses (As Strings): " + (QUERIES_AND_RESPONSES.keySet().isEmpty() ? "None" : ""));
        for (String lKey : QUERIES_AND_RESPONSES.keySet()) {
            println(lKey + " -> " + QUERIES_AND_RESPONSES.get(lKey));
        }
    }

    public final static void print(Object s) {
        if (stream != null) {
            stream.print(s);
        }
        if (logStream != null) {
            logStream.print(s);
        }
    }

    /**
     * Indents with three spaces per tab; for example, tabs = 2 prints six spaces before s, and
     * zero or negative tabs add none.
     */
    public static void print(Object s, int tabs) {
        for (int i = 0; i < tabs; i++) {
            print("   ");
        }
        print(s);
    }

    public final static void println(Object s, int tabs) {
        print(s, tabs);
        println();
    }

    public final static void println(Object s) {
        print(s);
        println();
    }

    public final static void println() {
        if (stream != null) {
            stream.println();
        }
        if (logStream != null) {
            logStream.println();
        }
    }

    /**
     * o1 must be non-null, since equals is called on it; o2 may be null.
     */
    public final static boolean diff(Object o1, Object o2, int iTabs) {
        return diff(o1, o2, !o1.equals(o2), iTabs);
    }

    /**
     * Prints only o1 when the values are the same and both values when they differ, then returns
     * the given flag unchanged.
     */
    public final static boolean diff(Object o1, Object o2, boolean different, int iTabs) {
        if (different) {
            print("Different: (", iTabs);
        } else {
            print("Same: (", iTabs);
        }
        print(o1);
        if (different) {
            print(", ");
            print(o2);
        }
        println(")");
        return different;
    }

    public static String elementToString(String prefix, Element root) {
        // Each element prints as prefix, name, its attributes in parentheses and its normalized
        // text in brackets.
        StringBuffer myDescription = new StringBuffer(prefix + root.getName() + "(" + BotTableDiffer.getAttributesAsString(root) + ")[" + root.getTextNormalize() + "]");
        for (Element lBODT : root.getChildren()) {
            myDescription.append("\n");
            if (lBODT != null) {
                // Each level of recursion adds two spaces to the prefix, so depth shows as
                // indentation; a null child adds only the newline.
                myDescription.append(elementToString(prefix + "  ", lBODT));
            }
        }
        return myDescription.toString();
    }

    /**
     * Holds the responses that were stored as invalid.
     */
    public static final List<QueryResponse> BAD_RESPONSES = new LinkedList<>();

    public static void storeInvalidResponse(final QueryResponse lBadResponse) {
        BAD_RESPONSES.add(lBadResponse);
    }

    public static Collection<QueryResponse> getFailedResponses() {
        // Returns a copy of the list, so clearing or adding later does not affect what a caller
        // already holds.
        return new LinkedList<>(BAD_RESPONSES);
    }

    public static void clearFailedQueries() {
        BAD_RESPONSES.clear();
    }

    public static void printCollection(Collection<?> list) {
        for (Object o1 : list) {
            Logger.println(o1);
        }
    }
}
