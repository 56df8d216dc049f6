/*
 * Answers lookups of an integer visibility or gap value by table name, percentage and declination,
 * using tables parsed from a Lisp-format resource file. The first call to getValue finds the
 * static map empty and runs loadTables. That method parses the resource into a list, builds one
 * VisibilityTable per element and files each under its own name. Later calls reuse the shared map.
 * getValue then rewraps lookup failures as messages naming the table, percentage and declination.
 * main prints sample lookups from all four named tables and checks that certain percentage and
 * declination pairs are rejected.
 */
package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits;

import edu.belsavel.utilities.lisp.LispList;
import edu.belsavel.utilities.lisp.LispParser;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <code>VisibilityTables</code> provides access to data in the
 * <code>visibility-table.vt</code>
 *
 */
public final class VisibilityTables {

    public static final String DEFAULT_GAP_TABLE_NAME = ":DEFAULT-GAP".intern();
    public static final String DEFAULT_VISIBILITY_TABLE_NAME = ":DEFAULT-VIS".intern();
    public static final String LOW_SKY_GAP_TABLE_NAME = ":LOW-SKY-GAP".intern();
    public static final String LOW_SKY_VISIBILITY_TABLE_NAME = ":LOW-SKY-VIS".intern();

    // Key   = name of visibility table
    // Value = a VisibilityTable object
    private static final Map<String, VisibilityTable> sTables = new HashMap<String, VisibilityTable>();

    /**
     * The private constructor prevents instances, since every member is static.
     */
    private VisibilityTables() throws Exception { }

    /**
     * Fills sTables from the resource file, so it must run before any table lookup. getValue calls
     * it only while the map is still empty.
     */
    private static final void loadTables() throws Exception {

        // The relative resource name resolves against this class's package. If the resource is
        // missing, the null stream makes the InputStreamReader constructor throw, and getValue
        // reports that as an unreadable file.
        final InputStreamReader lReader = new InputStreamReader(VisibilityTables.class.getResourceAsStream("visibility-table.vt"));
        final LispList lTables;
        try {
            // The whole file is parsed before the reader closes. The finally block closes the
            // stream even when parsing throws.
            lTables = new LispParser(lReader).parse();
        } finally {
            lReader.close();
        }

        // Each top-level element of the parsed list is expected to be one table's list; the cast
        // fails on any other element.
        for (Iterator iterator = lTables.iterator(); iterator.hasNext(); ) {

            final VisibilityTable lTable = new VisibilityTable((LispList)iterator.next());

            // Tables are keyed by the name each one reports. A later table with the same name
            // replaces an earlier one.
            sTables.put(lTable.getName(), lTable);

        }

    }

    /**
     * This method provides access to the data in the
     * <code>visibility-table.vt</code> file.
     *
     * @param iName The name of the visibility or gap table e.g.,
     * <code>:DEFAULT-VIS</code>.
     *
     * @param iPercentage The visibility (or gap) percentage.
     *
     * @param iDeclination The declination in degrees.
     *
     * @return The visibility or gap size associated with
     * <code>iName</code>, <code>iPercentage</code> and
     * <code>iDeclination</code>.
     */
    public static final int getValue(final String iName,
                                     final int iPercentage,
                                     final int iDeclination)
        throws IllegalArgumentException, Exception {

        // Lazy load on first use. If the file yields no tables, the map stays empty and every call
        // tries to load again.
        if (sTables.size() == 0) {
            try {
                loadTables();
            } catch (Exception lException) {
                // Any load failure, including a parse error or a bad cast, is replaced by this
                // generic message, and the original exception is not attached.
                throw new Exception("Could not read visibility tables!");
            }
        }

        // Names must match exactly, for example DEFAULT_VISIBILITY_TABLE_NAME, ":DEFAULT-VIS".
        final VisibilityTable lTable = sTables.get(iName);

        if (lTable == null) {
            throw new IllegalArgumentException("There is no " + iName +
                                               " visibility table!");
        }

        // The -1 is never returned, because the lookup either assigns a value or the catch throws.
        int lValue = -1;

        try {

            lValue = lTable.getVisibility(iPercentage, iDeclination);

        } catch (IllegalArgumentException lException) {

            // Rethrows with the requested percentage, declination and table name in the message.
            // The table's own message is dropped.
            throw new IllegalArgumentException("There is no value for " +
                                               iPercentage + "/" +
                                               iDeclination +
                                               " in the " + iName +
                                               " visibility table!");

        }

        return lValue;

    }

    /**
     * Each call to getValue either prints a value or throws, which ends the run. The try blocks
     * mark the pairs that are expected to be rejected.
     */
    public static void main(final String[] iArguments) throws Exception {

        System.out.println(getValue(DEFAULT_VISIBILITY_TABLE_NAME, 80, 0));
        System.out.println(getValue(DEFAULT_VISIBILITY_TABLE_NAME, 30, 90));
        System.out.println(getValue(DEFAULT_VISIBILITY_TABLE_NAME, 10, 0));
        System.out.println(getValue(DEFAULT_VISIBILITY_TABLE_NAME, 100, -90));
        System.out.println(getValue(DEFAULT_VISIBILITY_TABLE_NAME, 10, -100));
        System.out.println(getValue(DEFAULT_VISIBILITY_TABLE_NAME, 50, 42));

        try {

            // In the default visibility table, percentage 0 at declination -100 is expected to
            // fail. The low-sky and gap tables below are expected to return a value for the same
            // pair.
            System.out.println(getValue(DEFAULT_VISIBILITY_TABLE_NAME, 0, -100));
            System.out.println("DID NOT CATCH BAD 0 DEFAULT VISIBILITY PERCENTAGE VALUE!");

        } catch (IllegalArgumentException lException) {

            System.out.println("Caught bad 0 default visibility percentage value.");

        }

        try {

            System.out.println(getValue(DEFAULT_VISIBILITY_TABLE_NAME, 65, -100));
            System.out.println("DID NOT CATCH BAD 65 DEFAULT VISIBILITY PERCENTAGE VALUE!");

        } catch (IllegalArgumentException lException) {

            System.out.println("Caught bad 65 default visibility percentage value.");

        }

        System.out.println(getValue(LOW_SKY_VISIBILITY_TABLE_NAME, 80, 0));
        System.out.println(getValue(LOW_SKY_VISIBILITY_TABLE_NAME, 30, 90));
        System.out.println(getValue(LOW_SKY_VISIBILITY_TABLE_NAME, 10, 0));
        System.out.println(getValue(LOW_SKY_VISIBILITY_TABLE_NAME, 100, -90));
        System.out.println(getValue(LOW_SKY_VISIBILITY_TABLE_NAME, 10, -100));
        System.out.println(getValue(LOW_SKY_VISIBILITY_TABLE_NAME, 50, 42));
        System.out.println(getValue(LOW_SKY_VISIBILITY_TABLE_NAME, 0, -100));

        try {

            // Percentage 65 at declination -100 is expected to be missing from every one of the
            // four tables.
            System.out.println(getValue(LOW_SKY_VISIBILITY_TABLE_NAME, 65, -100));
            System.out.println("DID NOT CATCH BAD 65 LOW_SKY VISIBILITY PERCENTAGE VALUE!");

        } catch (IllegalArgumentException lException) {

            System.out.println("Caught bad 65 LOW_SKY visibility percentage value.");

        }

        System.out.println(getValue(DEFAULT_GAP_TABLE_NAME, 80, 0));
        System.out.println(getValue(DEFAULT_GAP_TABLE_NAME, 30, 90));
        System.out.println(getValue(DEFAULT_GAP_TABLE_NAME, 10, 0));
        System.out.println(getValue(DEFAULT_GAP_TABLE_NAME, 100, -90));
        System.out.println(getValue(DEFAULT_GAP_TABLE_NAME, 10, -100));
        System.out.println(getValue(DEFAULT_GAP_TABLE_NAME, 50, 42));
        System.out.println(getValue(DEFAULT_GAP_TABLE_NAME, 0, -100));

        try {

            System.out.println(getValue(DEFAULT_GAP_TABLE_NAME, 65, -100));
            System.out.println("DID NOT CATCH BAD 65 DEFAULT GAP PERCENTAGE VALUE!");

        } catch (IllegalArgumentException lException) {

            System.out.println("Caught bad 65 default gap percentage value.");

        }

        System.out.println(getValue(LOW_SKY_GAP_TABLE_NAME, 80, 0));
        System.out.println(getValue(LOW_SKY_GAP_TABLE_NAME, 30, 90));
        System.out.println(getValue(LOW_SKY_GAP_TABLE_NAME, 10, 0));
        System.out.println(getValue(LOW_SKY_GAP_TABLE_NAME, 100, -90));
        System.out.println(getValue(LOW_SKY_GAP_TABLE_NAME, 10, -100));
        System.out.println(getValue(LOW_SKY_GAP_TABLE_NAME, 50, 42));
        System.out.println(getValue(LOW_SKY_GAP_TABLE_NAME, 0, -100));

        try {

            System.out.println(getValue(LOW_SKY_GAP_TABLE_NAME, 65, -100));
            System.out.println("DID NOT CATCH BAD 65 LOW_SKY GAP PERCENTAGE VALUE!");

        } catch (IllegalArgumentException lException) {

            System.out.println("Caught bad 65 low sky gap percentage value.");

        }

    }
}
