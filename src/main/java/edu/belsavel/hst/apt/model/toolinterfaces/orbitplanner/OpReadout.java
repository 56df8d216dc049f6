package edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner;

/**
 * A prime readout window of a visit.
 */
public interface OpReadout
{
    int getStartTime();

    int getEndTime();
}
