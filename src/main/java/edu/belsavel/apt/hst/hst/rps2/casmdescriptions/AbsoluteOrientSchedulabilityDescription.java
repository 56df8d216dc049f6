package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

/**
 * The schedulability description of the absolute orient constraint.
 */
public interface AbsoluteOrientSchedulabilityDescription extends OrientRelatedSchedulabilityDescription
{
    String CONSTRAINT = "absolute-orient";
}
