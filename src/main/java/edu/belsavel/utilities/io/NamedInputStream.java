package edu.belsavel.utilities.io;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * An input stream with a name, such as the archive entry its content is written to.
 */
public class NamedInputStream extends FilterInputStream {

    private final String fName;

    public NamedInputStream(String iName, InputStream iStream) {
        super(iStream);
        fName = iName;
    }

    public String getName() {
        return fName;
    }
}
