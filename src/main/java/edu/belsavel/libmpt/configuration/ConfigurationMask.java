/*
 * Gives subclasses one mask status per shutter, sized from the configuration's shutter count and
 * all AVAILABLE at first, and answers isAvailable from it; subclasses mark shutters through
 * fMaskStatus.
 */
package edu.belsavel.libmpt.configuration;

import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;

import java.util.Arrays;

/**
 * A mask over the shutters of a configuration; every shutter starts AVAILABLE.
 */
public abstract class ConfigurationMask implements Mask {

  /** One status per shutter index. */
  protected static final class StatusArray {
    private final MaskStatus[] fStatus;

    private StatusArray(int iCount) {
      fStatus = new MaskStatus[iCount];
      Arrays.fill(fStatus, MaskStatus.AVAILABLE);
    }

    /**
     * The index must lie below the shutter count the mask was made for, or the array access
     * throws.
     */
    public void set(ShutterIndex iIndex, MaskStatus iStatus) {
      fStatus[iIndex.index()] = iStatus;
    }

    public MaskStatus get(ShutterIndex iIndex) {
      return fStatus[iIndex.index()];
    }
  }

  protected final StatusArray fMaskStatus;

  protected ConfigurationMask(Configuration iConfig) {
    fMaskStatus = new StatusArray(iConfig.shutters().shutterCount());
  }

  @Override
  public boolean isAvailable(ShutterIndex iIndex) {
    return fMaskStatus.get(iIndex) == MaskStatus.AVAILABLE;
  }
}
