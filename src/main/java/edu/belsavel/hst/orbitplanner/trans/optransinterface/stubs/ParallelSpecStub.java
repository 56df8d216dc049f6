/*
 * Proxy for ParallelSpec that adds no methods and reuses ExposureGroupStub's request forwarding.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.stubs;

import edu.belsavel.cobra.ORB;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ParallelSpec;

public class ParallelSpecStub extends ExposureGroupStub implements ParallelSpec
{
  // Constructors

  public ParallelSpecStub(ORB iOrb, String iObjectId)
  {
    super(iOrb, iObjectId);
  }

}
