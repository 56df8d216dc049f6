package edu.belsavel.apt.model.toolinterfaces.aladin;

import edu.belsavel.util.coords.Coords;

import java.awt.geom.Point2D;

/**
 * An exposure (copy) whose field of view the Aladin tool draws: the instrument setup that chooses
 * the aperture, and the pointing (target and orient) that places it on the sky.
 */
public interface AladinExposure {

    /** Null unless the exposure is not to be drawn (any other value, even "", hides it). */
    String getNoDisplay();

    /** The NICMOS camera focus, or "" for other instruments. */
    String getNICFocus();

    String getConfig();

    String getAperture();

    String getSpectralElement();

    /** A second spectral element (e.g. a polarizer with a filter), or "". */
    String getSpectralElement2();

    /** Offset (arcsec, aperture X/Y) of the field of view from the aperture's reference point, or null. */
    Point2D.Double getAladinFovOffset();

    /** The target position, or null when the target has no fixed position. */
    Coords getAladinTarget();

    /**
     * The target position moved by its proper motion from its epoch to iEpoch (decimal year), or
     * null when the target has no proper motion.
     */
    Coords getAladinTargetAt(double iEpoch);

    /** Moves the exposure's target to iTarget. */
    void setAladinTarget(Coords iTarget);

    /** The orient (position angle of the U3 axis, degrees), or null when none is set. */
    Double getAladinOrient();

    void setAladinOrient(Double iOrient);
}
