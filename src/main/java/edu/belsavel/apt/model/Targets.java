package edu.belsavel.apt.model;

import edu.belsavel.tina.model.AbstractTinaDocumentElement;

/**
 * The folder of a proposal's targets.
 */
public abstract class Targets extends AbstractTinaDocumentElement {

    @Override
    public String getTypeName() {
        return "Targets";
    }
}
