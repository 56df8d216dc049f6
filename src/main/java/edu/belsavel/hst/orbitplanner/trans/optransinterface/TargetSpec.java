package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote TargetSpec: the operations of TargetSpecOperations.
 */
public interface TargetSpec extends TargetSpecOperations
{
}
