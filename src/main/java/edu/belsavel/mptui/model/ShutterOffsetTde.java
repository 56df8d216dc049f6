/*
 * Wraps a shutter offset, given as a dispersion step and a cross-dispersion step in whole shutters
 * with no bounds, as an embedded document element, and turns it into an MsaShutterOffset.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.jwst.msa.instrument.locations.MsaShutterOffset;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;

import org.jdom2.Element;

public class ShutterOffsetTde extends AbstractTinaDocumentElement {

    public static final String DISPERSION = "Dispersion (shutters)";
    public static final String CROSSDISPERSION = "Cross-Dispersion (shutters)";

    private final CosiConstrainedInt fDispersion = new CosiConstrainedInt(this, DISPERSION, true, null, null);
    private final CosiConstrainedInt fCrossDispersion = new CosiConstrainedInt(this, CROSSDISPERSION, true, null, null);

    public ShutterOffsetTde(int iDispersion, int iSpatial) {

        fDispersion.set(iDispersion);
        fCrossDispersion.set(iSpatial);

        addProperty(fDispersion);
        addProperty(fCrossDispersion);
        setEmbedded(true);
        Cosi.completeInitialization(this, ShutterOffsetTde.class);
    }

    public String getTypeName() {
        return null;
    }

    public Element getDomElement() {
        return null;
    }

    public InstrumentModel.ShutterOffset getShutterOffset() {
        // Builds a new offset from the current field values on each call, so later edits are
        // reflected.
        return new MsaShutterOffset(fDispersion.get(), fCrossDispersion.get());
    }

}
