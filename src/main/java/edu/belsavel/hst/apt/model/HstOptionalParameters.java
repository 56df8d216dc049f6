package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpInstrumentParameters;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.TinaCosiStringField;

/**
 * The optional parameters of an exposure's instrument configuration, an embedded child of the
 * exposure: the sample sequence and number of samples of a MULTIACCUM exposure (WFC3/IR).
 */
public class HstOptionalParameters extends AbstractTinaDocumentElement implements OpInstrumentParameters {
    public static final String SAMP_SEQ = "SAMP-SEQ";
    public static final String NSAMP = "NSAMP";

    private final TinaCosiStringField fSampSeq = new TinaCosiStringField(this, SAMP_SEQ, false);
    private final CosiConstrainedInt fNSamp = new CosiConstrainedInt(this, NSAMP, false, 1, null);

    public HstOptionalParameters() {
        setProperties(fSampSeq, fNSamp);
        Cosi.completeInitialization(this, HstOptionalParameters.class);
    }

    @Override
    public String getTypeName() {
        return "Optional Parameters";
    }

    // OpInstrumentParameters

    /** The value as its text, as the Orbit Planner hands it to Trans; null when unset. */
    @Override
    public Object getNamedProperty(String iName) {
        TinaField<?> lField = getProperty(iName);
        return (lField == null || !lField.isSpecified()) ? null : lField.getValueAsString();
    }
}
