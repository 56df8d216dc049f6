/*
 * The getters common to all targets: name, magnitude and its uncertainty, plus property names,
 * including one for fluxes that has no value getter here.
 */
package edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner;

import edu.belsavel.tina.model.TinaDocumentElement;

/**
 * A target of the proposal.
 */
public interface OpTarget extends TinaDocumentElement
{
    String getName();

    Double getMagnitude();

    Double getMagnitudeUncertainty();

    String getNamePropertyName();

    String getFluxesPropertyName();

    String getMagnitudePropertyName();

    String getMagnitudeUncertaintyPropertyName();
}
