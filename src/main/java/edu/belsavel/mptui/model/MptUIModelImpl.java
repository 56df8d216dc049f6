/*
 * Base for models that follow the selected context. contextSelected sends a non-null context to
 * updateFromContext and null to updateOnNullContext, and getContext then reports the context that
 * was applied.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;

import org.jdom2.Element;

public abstract class MptUIModelImpl extends AbstractTinaDocumentElement implements MptUIModel {

    private final CosiObject<MptUIContext> fCurrentContext = new CosiObject<>();


    @Override
    public final void contextSelected(MptUIContext iContext) {
        // Clearing first means getContext returns null while the update runs; if the update
        // throws, the context stays null.
        fCurrentContext.set(null);
        if (iContext != null) {
            updateFromContext(iContext);
        } else {
            updateOnNullContext();
        }
        fCurrentContext.set(iContext);
    }


    public String getTypeName() {
        return null;
    }


    public Element getDomElement() {
        return null;
    }


    @Override
    public MptUIContext getContext() {
        return fCurrentContext.get();
    }
}
