package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeRollRange;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;

/**
 * Links exactly two distinct visit objects with a start and end orientation difference in degrees.
 */
public class DefaultSpikeOrientFromLink implements SpikeOrientFromLink, SpikeRollRange {

    /**
     * Private Data
     */
    private SpikeVisit fVisit1 = null;                      // First visit making up this range.  Never same as fVisit2;
    private SpikeVisit fVisit2 = null;                      // Second visit making up this range.  Never same as fVisit.
    
    // All Spike time units are in seconds.
    // All Spike orientation units are in degrees.
    //
    private double fEndDegrees = -400.0;                    // Using 400 as unused value
    private double fStartDegrees = -400.0;                  // Using 400 as unused value
    
    // DefaultSpikeOrientFromLink(iVisit1, iVisit2, iMinimumOrientationDifferenceDegrees, iMaximumOrientationDifferenceDegrees)
    //
    // Constructor constrains iVisit1 != iVisit2; iMin/iMaxOrientationDifferenceDegrees in range of (-360, +360).
    //
    public DefaultSpikeOrientFromLink(SpikeVisit iVisit1, SpikeVisit iVisit2, double iMinimumOrientationDifferenceDegrees,
                                      double iMaximumOrientationDifferenceDegrees) throws IllegalArgumentException {
        
        fEndDegrees = iMaximumOrientationDifferenceDegrees;
        fStartDegrees = iMinimumOrientationDifferenceDegrees;
        
        // The range is checked before the visits, so bad degrees report IllegalArgumentException
        // even when a visit is null. The start is not required to be below the end.
        if (fEndDegrees < -360.0 || fEndDegrees > 360.0 || fStartDegrees < -360.0 || fStartDegrees > 360.0) {
            throw new IllegalArgumentException("Start and end must be in range of (-360, +360).");
        }
        
        // Passing the same object twice is rejected with the same exception as a null visit.
        if (iVisit1 == null || iVisit2 == null || iVisit1 == iVisit2) {
            throw new NullPointerException();
        }
        fVisit1 = iVisit1;
        fVisit2 = iVisit2;
    }
    
    /**
     * Public Methods
     */
    //
    // SpikeLink Interface Methods
    
    // contains() is for use by inheriting class methods.
    //
    public final boolean contains(SpikeVisit iVisit) {
        // Uses identity, not equals(), so an equal but different visit object is not contained.
        return iVisit == fVisit1 || iVisit == fVisit2;
    }

    /**
     * SpikeOrientFromLink Interface Methods
     */

    public final double getEndDegrees() {
        return fEndDegrees;
    }

    /**
     * The orientation-difference getters are aliases for the end and start bounds.
     */
    public final double getMaximumOrientationDifferenceDegrees() {
        return getEndDegrees();
    }

    public final double getMinimumOrientationDifferenceDegrees() {
        return getStartDegrees();
    }

    public final double getStartDegrees() {
        return fStartDegrees;
    }

    public final SpikeVisit getVisit1() {
        return fVisit1;
    }

    public final SpikeVisit getVisit2() {
        return fVisit2;
    }

    /**
     * SpikeRollRange Interface Methods
     */

    public final SpikeVisit[] getVisits() {
        // Always visit1 then visit2, in a new array on each call.
        return new SpikeVisit[] {fVisit1, fVisit2};
    }

}
