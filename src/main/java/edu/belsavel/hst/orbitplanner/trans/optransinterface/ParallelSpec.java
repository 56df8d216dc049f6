package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote ParallelSpec, served by Trans and reached through ParallelSpecStub.
 */
public interface ParallelSpec extends ExposureGroup
{
}
