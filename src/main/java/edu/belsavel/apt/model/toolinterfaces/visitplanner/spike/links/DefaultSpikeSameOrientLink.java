package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

//DefaultSpikeSameOrientLink
//
//This class has some special methods to allow list of same orient links to be joined when needed to minimize 
//same orient links fed into Spike.
public class DefaultSpikeSameOrientLink implements SpikeSameOrientLink {
    
    private List<SpikeVisit> fVisits = null;
    
    /**
     * Duplicate visits are not removed here; only a join drops them.
     */
    public DefaultSpikeSameOrientLink(SpikeVisit[] iVisits) 
        throws IllegalArgumentException {
        if (iVisits.length < 2) {
            throw new IllegalArgumentException();
        }
        for (int i=0; i<iVisits.length; ++i) {
            if (iVisits[i] == null) {
                throw new NullPointerException();
            }
        }
        // Copies the array, so later changes to the caller's array do not affect this link.
        fVisits = new Vector<SpikeVisit>(Arrays.asList(iVisits));
    };
    
    // contains() is for use by inheriting class methods.
    //
    public final boolean contains(SpikeVisit iVisit) {
        return fVisits.contains(iVisit);
    }
    
    // getVisits() is for use by inheriting class methods.
    //
    public final SpikeVisit[] getVisits() {
        SpikeVisit[] lVisits = new SpikeVisit[fVisits.size()];
        return fVisits.toArray(lVisits);
    }
    
    /**************************************************************************************************************************/
    /* Special methods to allow saving joined visits for Spike.
     */
    
    // Returns true if this link and iOtherLink can be joined.    
    private final boolean canJoin(DefaultSpikeSameOrientLink iOtherLink) {

        // Two links can be joined when they share at least one visit, compared with equals().
        boolean lCanJoin = false;
        
        for (int i=0; i<fVisits.size(); ++i) {
            SpikeVisit lVisit = fVisits.get(i);
            if (iOtherLink.contains(lVisit) == true) {
                lCanJoin = true;
                break;
            }
        }        
        
        return lCanJoin;
    }
    
    // Returns joined link from iNewLink and this link if they can be joined.  Else returns null.    
    private final DefaultSpikeSameOrientLink join(DefaultSpikeSameOrientLink iNewLink) {
        
        DefaultSpikeSameOrientLink lJoinedLink = null;
        
        if (iNewLink.canJoin(this) == true) {
            // Remember that there must be at least two unique visits in link.
            Set<SpikeVisit> lJoinedLinkVisits = new HashSet<SpikeVisit>(iNewLink.fVisits);
            lJoinedLinkVisits.addAll(this.fVisits);
            lJoinedLink = new DefaultSpikeSameOrientLink(lJoinedLinkVisits.toArray(new SpikeVisit[lJoinedLinkVisits.size()]));
        }
        
        return lJoinedLink;
    }
    
    // Returns combined links where this link has been joined to as many other links as possible.
    public final DefaultSpikeSameOrientLink[] join(DefaultSpikeSameOrientLink iOldLinks[]) {
        List<DefaultSpikeSameOrientLink> lNewLinksList = new Vector<DefaultSpikeSameOrientLink>();
        // Works on a copy, so this link itself is never changed by joining.
        DefaultSpikeSameOrientLink lNewJoinedLink = new DefaultSpikeSameOrientLink(this.getVisits());
        // Single pass in array order. An old link kept earlier is not checked again after the
        // joined link grows.
        for (int i=0; i<iOldLinks.length; ++i) {
            DefaultSpikeSameOrientLink lOldLink = iOldLinks[i];
            if (lNewJoinedLink.canJoin(lOldLink) == true) {
                lNewJoinedLink = lNewJoinedLink.join(iOldLinks[i]);
            } else {
                lNewLinksList.add(lOldLink);                
            }
        }
        // Old links that could not be joined keep their order, and the joined link is always last.
        // For example, joining [A,B] with old links {[B,C],[D,E]} returns {[D,E],[A,B,C]}.
        lNewLinksList.add(lNewJoinedLink);
        
        return lNewLinksList.toArray(new DefaultSpikeSameOrientLink[lNewLinksList.size()]);
    }

        /*
         * Implement this interface method to force array argument to be correct type.
         * Caller needs to verify that array holds collection of SpikeSameOrientLink interface objects already.
         */
        public SpikeSameOrientLink[] join(SpikeSameOrientLink[] oldLinks) {
            // Requires the exact runtime array type. A SpikeSameOrientLink[] that holds only
            // DefaultSpikeSameOrientLink objects is still rejected with InvalidParameterException.
            if(oldLinks.getClass() == DefaultSpikeSameOrientLink[].class) {
                return join((DefaultSpikeSameOrientLink[])oldLinks);
            } else {
                throw new InvalidParameterException();
            }
        }
        
        public String toString() {
            return "SameOrient: " + fVisits.toString();
        }

}
