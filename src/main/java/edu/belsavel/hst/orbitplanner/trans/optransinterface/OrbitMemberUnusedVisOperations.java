package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of the UnusedVis orbit member.
 */
public interface OrbitMemberUnusedVisOperations extends OrbitMemberOperations
{
    boolean isOverrun();
    void isOverrun(boolean newIsOverrun);
}
