package gov.nasa.gsfc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Static helpers for finding data files.
 */
public final class Utilities
{
    /** Search bit: look in the file system. */
    private static final int FILE_SYSTEM = 1;
    /** Search bit: look on the class path. */
    private static final int CLASS_PATH = 2;

    private Utilities()
    {
    }

    /**
     * Opens a data file. iWhere is a bit mask of the places searched, in this order: 1 the file
     * system (the name as a path, absolute or relative to the working directory), 2 the class path
     * (the name as a resource, a leading "/" optional). So 3 tries the file first, then the
     * resource.
     *
     * @return the open stream, or null if the file is found in none of the places
     */
    public static InputStream findFile(String iName, int iWhere)
    {
        if (iName == null) {
            return null;
        }
        if ((iWhere & FILE_SYSTEM) != 0) {
            File lFile = new File(iName);
            if (lFile.isFile()) {
                try {
                    return new FileInputStream(lFile);
                } catch (FileNotFoundException e) {
                    // unreadable: fall through to the class path
                }
            }
        }
        if ((iWhere & CLASS_PATH) != 0) {
            String lResource = iName.startsWith("/") ? iName : "/" + iName;
            return Utilities.class.getResourceAsStream(lResource);
        }
        return null;
    }
}
