/*
 * Builds a sequential-within link; DefaultSpikeWithinLink does all checking and storage, so a
 * nonpositive interval or fewer than two visits fails.
 */
package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;

public class DefaultSpikeSequentialWithinLink extends DefaultSpikeWithinLink implements SpikeSequentialWithinLink {
    
    public DefaultSpikeSequentialWithinLink(double iTimeIntervalSeconds, SpikeVisit[] iVisits) 
       throws IllegalArgumentException {
        super(iTimeIntervalSeconds, iVisits);
    };
};
