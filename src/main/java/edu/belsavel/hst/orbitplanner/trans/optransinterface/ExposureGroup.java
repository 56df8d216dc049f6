package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote ExposureGroup, served by Trans and reached through ExposureGroupStub.
 */
public interface ExposureGroup
{
    void setContainedExposures(String[] exposureKeys, String visitKey);
}
