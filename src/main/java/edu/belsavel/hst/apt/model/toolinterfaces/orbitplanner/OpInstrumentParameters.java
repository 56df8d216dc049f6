package edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner;

import edu.belsavel.tina.model.TinaDocumentElement;

/**
 * The optional instrument parameters of an exposure.
 */
public interface OpInstrumentParameters extends TinaDocumentElement
{
    Object getNamedProperty(String iName);
}
