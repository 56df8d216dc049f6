package edu.belsavel.apt.sea.util;

import java.util.Collection;
import java.util.HashMap;

/**
 * Translates between SEA apertures (keys {Group, Name}) and an observatory's exposure
 * parameters (for example {Aperture, Config, Mode, SpectralElement}).
 */
public interface SeaAperturesObservatoryExposuresMap {

    Collection getAllObservatoryExposures();

    Collection getAllObservatoryExposures(HashMap iSeaAperture);

    Collection getAllObservatoryExposures(String iSeaApertureGroup, String iSeaApertureName);

    Collection getAllSeaApertures();

    Collection getAllSeaApertures(HashMap iObservatoryExposure);

    HashMap getDefaultObservatoryExposure(HashMap iSeaAperture);

    HashMap getDefaultObservatoryExposure(String iSeaApertureGroup, String iSeaApertureName);

    HashMap getDefaultSeaAperture(HashMap iObservatoryExposure);

    String getDefaultSeaApertureGroup(HashMap iObservatoryExposure);

    String getDefaultSeaApertureName(HashMap iObservatoryExposure);
}
