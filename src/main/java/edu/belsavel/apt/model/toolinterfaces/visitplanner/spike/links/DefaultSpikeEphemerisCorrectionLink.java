package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;

import java.util.List;
import java.util.Vector;

/**
 * Holds an offset id and two or more visits. Visits are kept in first-seen order, and duplicates
 * are dropped by equals().
 */
public class DefaultSpikeEphemerisCorrectionLink implements SpikeEphemerisCorrectionLink {

    private String fOffsetId = null;
    
    private final List<SpikeVisit> fVisits = new Vector<SpikeVisit>();
    
    // DefaultSpikeEphemerisCorrectionLink(iOffsetId, iVisits)
    //
    public DefaultSpikeEphemerisCorrectionLink(String iOffsetId, SpikeVisit[] iVisits) 
       throws IllegalArgumentException {
        // The empty-id and fewer-than-two checks run on the raw array, before duplicates are
        // removed. A null id throws NullPointerException from length().
        if (iOffsetId.length() == 0 || iVisits.length < 2) {
            throw new IllegalArgumentException();
        }
        fOffsetId = iOffsetId;
        // Add visits to base class list of visits.  Copy visits in case an array later modifies array.
        for (int i = 0; i < iVisits.length; ++i) {
            if (iVisits[i] == null) {
                throw new NullPointerException();
            }
            // A repeated visit keeps only its first position.
            if (!fVisits.contains(iVisits[i])) {
                fVisits.add(iVisits[i]);
            }
        }
    }
    
    // This method is callable by inheriting class.
    //
    public final boolean contains(SpikeVisit iVisit) {
        return fVisits.contains(iVisit);
    }
    
    // getOffsetId() - This method is callable by inheriting class.
    //
    public final String getOffsetId() {
        return fOffsetId;
    }
    
    // getVisits() - This method is callable by inheriting class.
    //
    public final SpikeVisit[] getVisits() {
        return fVisits.toArray(new SpikeVisit[0]);
    }
    
    /**
     * Lists the offset id and then the spike ids, comma separated. For example, id X with spike
     * ids 1 and 2 gives "[X: 1,2]".
     */
    public String toString() {
        String lString;
        
        lString = "[" + fOffsetId + ":";
        if (fVisits.size() > 0) {
            lString += " " + fVisits.get(0).getSpikeId();
            for (int i = 1; i < fVisits.size(); ++i) {
                SpikeVisit lV = fVisits.get(i);
                lString += "," + lV.getSpikeId();
            }
        }
        lString += "]";
        
        return lString;
    }
};
