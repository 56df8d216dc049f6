package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote PatternSpec, served by Trans and reached through PatternSpecStub.
 */
public interface PatternSpec extends ExposureGroup
{
}
