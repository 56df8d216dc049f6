/*
 * Declares two Project constants through the inherited defineProject factory, each from a pair of
 * names, two version strings and a comparator taken from Project.VersionComparator.
 */
package edu.belsavel.roman.apt.versioning;

import edu.belsavel.apt.utilities.compatibility.Compatibility;
import edu.belsavel.apt.utilities.compatibility.Project;

public class RomanCompatibility extends Compatibility {

    private static final String SOSE_4_1 = "4.1";
    private static final String SOSE_4_2 = "4.2";

    public static final Project SOSE = defineProject(
            "SOSE",
            "SOSE",
            SOSE_4_2,
            SOSE_4_1,
            Project.VersionComparator.numericVersionComparator);

    /**
     * The RPSDB version strings are public, unlike the SOSE ones, so other code can name them
     * directly.
     */
    public static final String RPSDB38 = "38";
    public static final String RPSDB39 = "39";

    public static final Project RPSDB = defineProject(
            "RPSDB",
            "RPSDB",
            RPSDB39,
            RPSDB38,
            Project.VersionComparator.ppsdbVersionComparator);

}
