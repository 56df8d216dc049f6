package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links;

/** Visits sharing an ephemeris correction offset. */
public interface SpikeEphemerisCorrectionLink extends SpikeLink {
    String getOffsetId();
}
