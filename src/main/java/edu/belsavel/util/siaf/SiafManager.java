package edu.belsavel.util.siaf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a loaded SIAF and knows which apertures an aperture is drawn as: a composite aperture (such
 * as a full field over two chips) is drawn as its parts.
 */
public class SiafManager {

    private final SiafEntries fEntries;
    private final Map<String, List<String>> fDrawnApertures = new HashMap<>();

    public SiafManager(SiafEntries iEntries) {
        fEntries = iEntries;
        for (SiafEntry lEntry : iEntries) {
            lEntry.siafManager = this;
        }
    }

    public SiafEntries getEntries() {
        return fEntries;
    }

    /** Declares that iAperName is drawn as the apertures named in iParts. */
    void setDrawnApertures(String iAperName, List<String> iParts) {
        fDrawnApertures.put(iAperName, iParts);
    }

    /** The entries iEntry is drawn as, or null when it is drawn as itself. */
    public List<SiafEntry> getDrawnApertures(SiafEntry iEntry) {
        List<String> lParts = fDrawnApertures.get(iEntry.AperName);
        if (lParts == null) {
            return null;
        }
        List<SiafEntry> lEntries = new ArrayList<>();
        for (String lPart : lParts) {
            SiafEntry lEntry = fEntries.getEntry(lPart);
            if (lEntry != null) {
                lEntries.add(lEntry);
            }
        }
        return lEntries;
    }
}
