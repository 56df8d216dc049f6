package edu.belsavel.libmpt.planner;

import edu.belsavel.libmpt.catalogs.Source;

/**
 * A source as the planner asks for it; equal to the source it wraps.
 */
public class Request extends Source {

  public Request(Source iSource) {
    super(iSource.getId(), iSource.getName(), iSource.getWeight(), iSource.position(), iSource.getWavelengthStartPoints());
  }
}
