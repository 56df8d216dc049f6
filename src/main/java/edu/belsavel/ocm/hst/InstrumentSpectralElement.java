package edu.belsavel.ocm.hst;

import edu.belsavel.ocm.BaseRelativeConstraintObject;

/**
 * A spectral element (filter, grating, prism or mirror) of an instrument config.
 */
public class InstrumentSpectralElement extends BaseRelativeConstraintObject {

    public InstrumentSpectralElement(String iName) {
        super(iName);
    }
}
