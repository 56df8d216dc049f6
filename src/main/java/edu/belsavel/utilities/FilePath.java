package edu.belsavel.utilities;

import java.io.File;

/**
 * Where the program puts files it writes for the user.
 */
public final class FilePath {

    private FilePath() {
    }

    /**
     * The folder offered first for exported files: the system property <code>output.directory</code>
     * if set, else the working directory.
     */
    public static File getOutputDirectory() {
        return new File(System.getProperty("output.directory", System.getProperty("user.dir")));
    }
}
