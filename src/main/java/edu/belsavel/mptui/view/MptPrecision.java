/*
 * Shared four-decimal formats for APA values in degrees: one DecimalFormat and one String.format
 * pattern.
 */
package edu.belsavel.mptui.view;

import java.text.DecimalFormat;

public class MptPrecision {
    public static final DecimalFormat APA_DEGREES_FORMAT = new DecimalFormat("0.0000");
    public static final String APA_DEGREES_STRING_FORMAT = "%.4f";
}
