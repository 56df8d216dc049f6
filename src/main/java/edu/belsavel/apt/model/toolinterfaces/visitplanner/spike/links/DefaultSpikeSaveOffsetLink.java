/*
 * Holds one save-offset link between two visits: the visit that saves an offset under an id, the
 * visit that uses it, and a minimum separation in seconds. The constructor checks all four values
 * once, and with no setters the fields are afterwards only read through the getters.
 */
package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;

public class DefaultSpikeSaveOffsetLink implements SpikeSaveOffsetLink {

    private double fMinimumSeparationSeconds = -1.0;                        // -1.0 is not used value
    private String fOffsetId = null;
    private SpikeVisit fSaveOffsetVisit = null;
    private SpikeVisit fUseOffsetVisit = null;
    
    // DefaultSpikeSaveOffsetLink(iMinimumSeparationSeconds, iOffsetId, iSaveOffsetVisit, iUseOffsetVisit)
    // Constructor constrains iMinimumSeparationSeconds >= 0.0.
    //
    public DefaultSpikeSaveOffsetLink(double iMinimumSeparationSeconds, String iOffsetId, SpikeVisit iSaveOffsetVisit,
            SpikeVisit iUseOffsetVisit) throws IllegalArgumentException {
        // A separation of exactly zero is accepted; a negative one or an empty id fails, and a
        // null id throws NullPointerException from length() before the visits are checked.
        if (iMinimumSeparationSeconds < 0.0 || iOffsetId.length() == 0) {
            throw new IllegalArgumentException();
        }
        if (iSaveOffsetVisit == null || iUseOffsetVisit == null) {
            throw new NullPointerException();
        }
        fMinimumSeparationSeconds = iMinimumSeparationSeconds;
        fOffsetId = iOffsetId;
        fSaveOffsetVisit = iSaveOffsetVisit;
        fUseOffsetVisit = iUseOffsetVisit;
    }
    
    /**
     * SpikeLink Interface Methods
     */
    //
    // contains() is for use by inheriting class methods.
    //
    public final boolean contains(SpikeVisit iVisit) {
        // Compares by identity rather than equals, so an equal but distinct visit object is not
        // matched.
        return iVisit == fSaveOffsetVisit || iVisit == fUseOffsetVisit;
    };
    
    /***
     * SpikeSaveOffsetLink Interface Methods
     */

    public final double getMinimumSeparationSeconds() {
        return fMinimumSeparationSeconds;
    }

    public final String getOffsetId() {
        return fOffsetId;
    }

    public final SpikeVisit getSaveOffsetVisit() {
        return fSaveOffsetVisit;
    }

    public final SpikeVisit[] getVisits() {
        // Builds a new two-element array on each call, with the save visit first.
        return new SpikeVisit[] {fSaveOffsetVisit, fUseOffsetVisit};
    }

    public final SpikeVisit getUseOffsetVisit() {
        return fUseOffsetVisit;
    };

}
