/*
 * Stores a shutter configuration as a plain array indexed by ShutterIndex.index(), so every read
 * and write is a direct array access and an index outside 0..count-1 throws
 * ArrayIndexOutOfBoundsException.
 */
package edu.belsavel.libmpt.configuration;

import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;

import java.util.Arrays;

/**
 * A configuration held as one state per shutter index. New configurations are all CLOSED.
 */
public class ArrayConfiguration implements Configuration.ModifiableConfiguration {

  private String fName;
  private final ShutterState[] fStates;

  public ArrayConfiguration(String iName, int iShutterCount) {
    fName = iName;
    fStates = new ShutterState[iShutterCount];
    Arrays.fill(fStates, ShutterState.CLOSED);
  }

  public ArrayConfiguration(Configuration iOther) {
    // Only a ModifiableConfiguration carries a name; any other source gives a null name, which
    // toString shows as "null".
    this(iOther instanceof ModifiableConfiguration m ? m.getName() : null, iOther.shutters().shutterCount());
    setShutters(iOther);
  }

  @Override
  public String getName() {
    return fName;
  }

  @Override
  public void setName(String iName) {
    fName = iName;
  }

  @Override
  public ShutterState getShutterState(ShutterIndex iIndex) {
    return fStates[iIndex.index()];
  }

  @Override
  public void setShutterState(ShutterIndex iIndex, ShutterState iState) {
    fStates[iIndex.index()] = iState;
  }

  @Override
  public void setShutters(Configuration iOther) {
    if (iOther instanceof ArrayConfiguration a) {
      // This path copies as many states as this array holds, so the other array must be at least
      // as long or the copy throws.
      System.arraycopy(a.fStates, 0, fStates, 0, fStates.length);
    } else {
      for (int i = 0; i < fStates.length; i++) {
        final int lIndex = i;
        // Any other configuration is asked shutter by shutter through a ShutterIndex lambda for
        // position i.
        fStates[i] = iOther.getShutterState(() -> lIndex);
      }
    }
  }

  @Override
  public Shutters shutters() {
    return () -> fStates.length;
  }

  @Override
  public boolean equals(Object iOther) {
    // Names are ignored, so two configurations with equal states are equal, matching hashCode.
    return iOther instanceof ArrayConfiguration a && Arrays.equals(fStates, a.fStates);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(fStates);
  }

  @Override
  public String toString() {
    return String.valueOf(fName);
  }
}
