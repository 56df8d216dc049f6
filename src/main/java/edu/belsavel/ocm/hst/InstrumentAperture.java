package edu.belsavel.ocm.hst;

import edu.belsavel.ocm.BaseRelativeConstraintObject;

/**
 * An aperture of an instrument config.
 */
public class InstrumentAperture extends BaseRelativeConstraintObject {

    public InstrumentAperture(String iName) {
        super(iName);
    }
}
