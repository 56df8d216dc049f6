package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;

/**
 * Orders two visits with a link type and a separation window in seconds.
 */
public class DefaultSpikeSequentialLink implements SpikeSequentialLink {

    private SpikeLinkType fLinkType = null;
    private double fMaximumSeparationSeconds = -1.0;
    private double fMinimumSeparationSeconds = -1.0;
    private SpikeVisit fFirstVisit = null;
    private SpikeVisit fSecondVisit = null;
    
    // DefaultSpikeSequentialLink(iLinkType, iMinimumSeparationSeconds, iMaximumSeparationSeconds, iFirstVisit, iSecondVisit)
    //
    // Constructor constrains iMinSeparation >= 0.0, iMaxSeparation > 0.0 and iMinSeparation <= iMaxSeparation.
    //
    public DefaultSpikeSequentialLink(SpikeLinkType iLinkType, double iMinimumSeparationSeconds, double iMaximumSeparationSeconds,
                               SpikeVisit iFirstVisit, SpikeVisit iSecondVisit) throws IllegalArgumentException {
        
        // Accepts a minimum of zero, but the maximum must be positive. For example, 0 to 3600 is
        // accepted, while 7200 to 3600 or 0 to 0 is rejected.
        if (iMinimumSeparationSeconds < 0.0 || iMaximumSeparationSeconds <= 0.0 ||
            iMinimumSeparationSeconds > iMaximumSeparationSeconds) {
            
            throw new IllegalArgumentException();
        } else if (iLinkType == null || iFirstVisit == null || iSecondVisit == null) {
            
            throw new NullPointerException();
        }
        
        fLinkType = iLinkType;
        fMaximumSeparationSeconds = iMaximumSeparationSeconds;
        fMinimumSeparationSeconds = iMinimumSeparationSeconds;
        fFirstVisit = iFirstVisit;
        fSecondVisit = iSecondVisit;
    }
    
    //
    // SpikeLink Interface Methods
    
    // contains() is for use by inheriting class methods.
    //
    public final boolean contains(SpikeVisit iVisit) {
        // Identity comparison, unlike the list-based links, which use equals().
        return iVisit == fFirstVisit || iVisit == fSecondVisit;
    }
    
    //
    // SpikeSequentialLink Interface Methods
    //
    
    // getLinkType() returns the type of this sequential link.
    // This method is for use by inheriting class methods.
    //
    public final SpikeLinkType getLinkType() {
        return fLinkType;
    }
    
    // getMaximumSeparationSeconds() - This method is for use by inheriting class methods.
    //
    public final double getMaximumSeparationSeconds() {
        return fMaximumSeparationSeconds;
    }
    
    // getMinimumSeparationSeconds() - This method is for use by inheriting class methods.
    //
    public final double getMinimumSeparationSeconds() {
        return fMinimumSeparationSeconds;
    }
    
    public final SpikeVisit getFirstVisit() {
        return fFirstVisit;
    }
    
    public final SpikeVisit getSecondVisit() {
        return fSecondVisit;
    }
    
    // getVisits() is for use be inheriting class methods.
    //
    public final SpikeVisit[] getVisits() {
        // Always the first visit then the second, in a new array on each call.
        return new SpikeVisit[] {fFirstVisit, fSecondVisit};
    }

}
