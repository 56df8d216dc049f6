package edu.belsavel.libmpt.configuration;

/**
 * State of one shutter. Stuck shutters can't be commanded.
 */
public enum ShutterState {
  OPEN("Open", "1"),
  CLOSED("Closed", "0"),
  STUCK_OPEN("Stuck Open", "s"),
  STUCK_CLOSED("Stuck Closed", "x");

  private final String fName;
  private final String fCode;

  private ShutterState(String iName, String iCode) {
    fName = iName;
    fCode = iCode;
  }

  public String getName() {
    return fName;
  }

  /** The one-character code in configuration files. */
  public String getCode() {
    return fCode;
  }

  public static ShutterState fromCode(String iCode) {
    for (ShutterState lState : values()) {
      if (lState.fCode.equalsIgnoreCase(iCode)) {
        return lState;
      }
    }
    throw new IllegalArgumentException("Unknown shutter state: " + iCode);
  }

  /** True for a shutter the plan opens. */
  public boolean isPlannedOpen() {
    return this == OPEN;
  }

  public boolean canTransitionTo(ShutterState iState) {
    return this == iState || ((this == OPEN || this == CLOSED) && (iState == OPEN || iState == CLOSED));
  }
}
