package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote VisitSpec: the operations of VisitSpecOperations.
 */
public interface VisitSpec extends VisitSpecOperations
{
}
