/*
 * Holds an immutable pair of whole-shutter steps, one along dispersion and one spatial, compared
 * by value so equal steps match as keys in hash-based collections.
 */
package edu.belsavel.jwst.msa.instrument.locations;

import edu.belsavel.libmpt.instrument.InstrumentModel;

/** An offset between MSA shutters, in whole shutters along dispersion and along the spatial direction. */
public final class MsaShutterOffset implements InstrumentModel.ShutterOffset {

    private final int fDispersion;
    private final int fSpatial;

    public MsaShutterOffset(int iDispersion, int iSpatial) {
        fDispersion = iDispersion;
        fSpatial = iSpatial;
    }

    @Override
    public int getDispersionOffset() {
        return fDispersion;
    }

    @Override
    public int getSpatialOffset() {
        return fSpatial;
    }

    @Override
    public boolean isZero() {
        return fDispersion == 0 && fSpatial == 0;
    }

    @Override
    public boolean equals(Object iOther) {
        // The class is final, so only another MsaShutterOffset with the same two steps is equal;
        // no other ShutterOffset implementation ever is.
        return iOther instanceof MsaShutterOffset lOther && lOther.fDispersion == fDispersion && lOther.fSpatial == fSpatial;
    }

    @Override
    public int hashCode() {
        // Equal offsets always hash alike; for example (2, 3) gives 31*2+3 = 65, the same as (0,
        // 65).
        return 31 * fDispersion + fSpatial;
    }

    @Override
    public String toString() {
        return "(" + fDispersion + ", " + fSpatial + ")";
    }
}
