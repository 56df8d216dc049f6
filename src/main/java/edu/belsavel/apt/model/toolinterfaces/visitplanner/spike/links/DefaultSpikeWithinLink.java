package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;

import java.util.List;
import java.util.Vector;

/**
 * Holds two or more visits that must fall within one time interval in seconds.
 */
public class DefaultSpikeWithinLink implements SpikeWithinLink {

    private double fTimeIntervalSeconds = -1.0;                     // -1.0 is not used value.  <= 0.0 is not a valid value.
    
    private final List<SpikeVisit> fVisits = new Vector<SpikeVisit>();
    
    // DefaultSpikeWithinLink(iTimeIntervalSeconds, iVisits)
    //
    // Constructor constrains iTimeIntervalSeconds > 0.0.
    //
    public DefaultSpikeWithinLink(double iTimeIntervalSeconds, SpikeVisit[] iVisits) 
       throws IllegalArgumentException
    {
        // The fewer-than-two check runs before duplicates are removed.
        if (iTimeIntervalSeconds <= 0.0 || iVisits.length < 2) {
            throw new IllegalArgumentException();
        }
        
        fTimeIntervalSeconds = iTimeIntervalSeconds;
        
        // Add visits to base class list of visits.  Copy visits in case an array later modifies array.
        for (int i = 0; i < iVisits.length; ++i) {
            if (iVisits[i] == null) {
                throw new NullPointerException();
            } else if (!fVisits.contains(iVisits[i])) {
                fVisits.add(iVisits[i]);
            }
        }
    };
    
    // This method is callable by inheriting class.
    //
    public final boolean contains(SpikeVisit iVisit) {
        return fVisits.contains(iVisit);
    }
    
    // getTimeIntervalSeconds() - This method is callable by inheriting class.
    //
    public final double getTimeIntervalSeconds() {
        return fTimeIntervalSeconds;
    }
    
    // getVisits() - This method is callable by inheriting class.
    //
    public final SpikeVisit[] getVisits() {
        // Returns a new array each time, so callers cannot change the stored list.
        return fVisits.toArray(new SpikeVisit[0]);
    }
    
}
