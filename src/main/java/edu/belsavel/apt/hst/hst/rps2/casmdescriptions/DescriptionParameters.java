package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

/**
 * The proposal, visit and planning window of a CASM description.
 */
public interface DescriptionParameters
{
    double getPlanningStart();

    double getPlanningEnd();

    int getProposal();

    String getVisit();
}
