/*
 * Builds a group-within link by passing its time interval and visits to DefaultSpikeWithinLink,
 * which checks them and keeps the distinct visits.
 */
package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;

public class DefaultSpikeGroupWithinLink extends DefaultSpikeWithinLink implements SpikeGroupWithinLink {
    
    public DefaultSpikeGroupWithinLink(double iTimeIntervalSeconds, SpikeVisit[] iVisits) 
       throws IllegalArgumentException {
        super(iTimeIntervalSeconds, iVisits);
    };
};
