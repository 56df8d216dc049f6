package edu.belsavel.utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stack traces as text, for messages and diagnostics.
 */
public final class ExceptionStack {

    private ExceptionStack() {
    }

    /** The stack trace of iThrowable as {@link Throwable#printStackTrace()} prints it. */
    public static String getStackTrace(Throwable iThrowable) {
        StringWriter lText = new StringWriter();
        iThrowable.printStackTrace(new PrintWriter(lText, true));
        return lText.toString();
    }
}
