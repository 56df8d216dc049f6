package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpInstrumentParameters;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.TinaField;

/**
 * The optional parameters of an exposure's instrument configuration, an embedded child of the
 * exposure. The configurations modelled so far have none.
 */
public class HstOptionalParameters extends AbstractTinaDocumentElement implements OpInstrumentParameters {

    public HstOptionalParameters() {
        Cosi.completeInitialization(this, HstOptionalParameters.class);
    }

    @Override
    public String getTypeName() {
        return "Optional Parameters";
    }

    // OpInstrumentParameters

    @Override
    public Object getNamedProperty(String iName) {
        TinaField<?> lField = getProperty(iName);
        return (lField == null) ? null : lField.getValue();
    }
}
