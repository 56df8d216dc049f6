package edu.belsavel.apt.authentication;

import java.io.InputStream;

/**
 * A {@link InputStream} with a priori knowledge of the size of its contents
 */
public class SizedInputStream {

    /**
     * Size is given up front rather than read from the stream; proprietary callers pass the entity
     * length, which can be negative when unknown.
     */
    private final InputStream stream;
    private final double contentSize;

    public SizedInputStream(InputStream iStream, double iContentSize) {
        stream = iStream;
        contentSize = iContentSize;
    }

    public InputStream getInputStream() {
        return stream;
    }

    public double getContentSize() {
        return contentSize;
    }
}
