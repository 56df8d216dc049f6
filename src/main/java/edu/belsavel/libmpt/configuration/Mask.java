/*
 * Defines the planner's per-shutter availability test and the two mask statuses, each with a
 * display name returned by getName.
 */
package edu.belsavel.libmpt.configuration;

import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;

/**
 * Tells which shutters the planner may open.
 */
public interface Mask {

  enum MaskStatus {
    AVAILABLE("Available"),
    MASKED("Masked");

    private final String fName;

    private MaskStatus(String iName) {
      fName = iName;
    }

    public String getName() {
      return fName;
    }
  }

  boolean isAvailable(ShutterIndex iIndex);
}
