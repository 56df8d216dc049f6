package edu.belsavel.apt.utilities;

import java.util.Set;

public class Names {

    /**
     * Utility method that appends one or more asterisks (*) to a name until it is no longer found
     * in a set of names.
     * <p>
     * For example, if the name "MY_EXPOSURE" shows up in its list of existing names, this method
     * returns "MY_EXPOSURE*".  If "MY_EXPOSURE*" is also in use, it returns "MY_EXPOSURE**".
     */
    public static String ensureUnique(String iName, Set<String> iExistingNames) {
        // A name not already in the set is returned unchanged. The loop ends because the set is
        // finite.
        while (iExistingNames.contains(iName)) {
            iName = iName + "*";
        }
        return iName;
    }

    /**
     * Utility method that appends " copy" or " copy N" to a name until it is no longer found
     * in a set of names.
     * <p>
     * For example, if the name "MY_EXPOSURE" shows up in its list of existing names, this method
     * returns "MY_EXPOSURE copy".  If "MY_EXPOSURE copy" is also in use, it returns "MY_EXPOSURE copy 2".
     */
    public static String ensureUniqueCopy(String iName, Set<String> iExistingNames) {
        int number = 0;
        String name = iName;
        while (iExistingNames.contains(name)) {
            number++;
            // Suffixes are always built from the original name, so the sequence is "X copy", "X
            // copy 2", "X copy 3" and never "X copy copy".
            name = (number == 1 ? (iName + " copy") : (iName + " copy " + number));
        }
        return name;
    }

    /**
     * Utility method that appends a dash and a number to a name until it is no longer found
     * in a set of names.
     * <p>
     * For example, if the name "MY_EXPOSURE" shows up in its list of existing names, this method
     * returns "MY_EXPOSURE-2".  If "MY_EXPOSURE-2" is also in use, it returns "MY_EXPOSURE-3".
     */
    public static String ensureUniqueNumber(String iName, Set<String> iExistingNames) {
        // Starting at 1 makes the first suffix "-2"; "-1" is never produced.
        int number = 1;
        String name = iName;
        while (iExistingNames.contains(name)) {
            number++;
            name = String.format("%s-%d", iName, number);
        }
        return name;
    }


}
