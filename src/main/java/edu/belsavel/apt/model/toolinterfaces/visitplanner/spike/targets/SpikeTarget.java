package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.SpikeProposal;
import edu.belsavel.utilities.diagnostics.Diagnosable;

/** A target as the CASM scheduling engine sees it. */
public interface SpikeTarget extends Diagnosable {
    String SPIKE_ID_PROPERTY_NAME = "Spike Id";

    String getSpikeId();
    String getSpikeIdPropertyName();
    SpikeProposal getSpikeProposal();
}
