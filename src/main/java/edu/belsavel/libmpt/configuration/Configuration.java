package edu.belsavel.libmpt.configuration;

import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;

/**
 * The state of every shutter of the array.
 */
public interface Configuration {

  /** The shutters a configuration covers. */
  interface Shutters {
    int shutterCount();
  }

  /** A named configuration whose shutters can be changed. */
  interface ModifiableConfiguration extends Configuration {
    String getName();

    void setName(String iName);

    void setShutterState(ShutterIndex iIndex, ShutterState iState);

    /** Copies every shutter state of iOther. */
    void setShutters(Configuration iOther);
  }

  ShutterState getShutterState(ShutterIndex iIndex);

  Shutters shutters();
}
