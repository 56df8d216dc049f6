package edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner;

import edu.belsavel.tina.model.TinaDocumentElement;

/**
 * Marks the subexposure container of an exposure.
 */
public interface OpSubexposures extends TinaDocumentElement
{
}
