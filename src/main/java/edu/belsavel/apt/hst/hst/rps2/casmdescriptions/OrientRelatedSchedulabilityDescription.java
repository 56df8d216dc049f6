package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

/**
 * A schedulability description that also carries the roll ranges it allows.
 */
public interface OrientRelatedSchedulabilityDescription extends SchedulabilityDescription
{
    RollRange[] getRollRange();
}
