package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

/**
 * The schedulability description of the guide star constraint.
 */
public interface GuideStarSchedulabilityDescription extends OrientRelatedSchedulabilityDescription
{
    String CONSTRAINT = "guide-star";
}
