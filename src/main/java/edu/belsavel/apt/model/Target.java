package edu.belsavel.apt.model;

import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.TinaCosiStringField;

/**
 * A target of a proposal: something the observations point at, known by its name.
 */
public abstract class Target extends AbstractTinaDocumentElement {

    public static final String NAME = "Name";

    protected final TinaCosiStringField fName = new TinaCosiStringField(this, NAME, true);

    public String getName() {
        return fName.get();
    }

    /** The target's brightness as its observatory describes it, or null when it gives none. */
    public Object getFluxInformation() {
        return null;
    }

    /** The name, or the kind of target while it has none. */
    @Override
    public String toString() {
        return fName.isSpecified() ? fName.get() : getTypeName();
    }
}
