package edu.belsavel.ocm.hst;

import edu.belsavel.ocm.BaseRelativeConstraintObject;

/**
 * A config (detector) of an instrument, such as ACS/WFC.
 */
public class InstrumentConfig extends BaseRelativeConstraintObject {

    public InstrumentConfig(String iName) {
        super(iName);
    }
}
