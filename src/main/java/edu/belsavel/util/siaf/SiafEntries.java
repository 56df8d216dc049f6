package edu.belsavel.util.siaf;

import java.util.Vector;

/**
 * The entries of a SIAF, in file order.
 */
public class SiafEntries extends Vector<SiafEntry> {

    private static final long serialVersionUID = 1L;

    /** The entry with this aperture name, or null. */
    public SiafEntry getEntry(String iAperName) {
        for (SiafEntry lEntry : this) {
            if (lEntry.AperName.equals(iAperName)) {
                return lEntry;
            }
        }
        return null;
    }

    /** The entry with this aperture name, or null (the same as {@link #getEntry}). */
    public SiafEntry getByName(String iAperName) {
        return getEntry(iAperName);
    }

    /** Prints one line per entry (name, instrument, V2/V3 reference point in arcsec) to stdout. */
    public void printEntries() {
        for (SiafEntry lEntry : this) {
            System.out.println(lEntry.AperName + " " + lEntry.InstrName + " V2Ref=" + lEntry.V2Ref.inArcsecs()
                    + " V3Ref=" + lEntry.V3Ref.inArcsecs());
        }
    }
}
