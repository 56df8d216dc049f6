/*
 * Client-side proxy for ExposureGroup that forwards each call through the Stub base to the object
 * named by the id.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.stubs;

import edu.belsavel.cobra.ORB;
import edu.belsavel.cobra.Stub;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureGroup;

public class ExposureGroupStub extends Stub implements ExposureGroup
{
  // Constructors

  public ExposureGroupStub(ORB iOrb, String iObjectId)
  {
    super(iOrb, iObjectId);
  }

  // Implementation of the ExposureGroup interface

  @Override
  public void setContainedExposures(String[] exposureKeys, String visitKey)
  {
    // Arguments and type tags are paired by position, and the String array is tagged as List.
    sendRequest("setContainedExposures", new Object[] {exposureKeys, visitKey}, new String[] {"List", "String"});
  }

}
