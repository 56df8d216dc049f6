package edu.belsavel.tina.tree;

import edu.belsavel.tina.model.TinaDocumentElement;

/**
 * Tree rules of an element that has a fixed place in its document (a folder or container): its
 * node cannot be dragged away. Nothing may be dropped onto it unless a subclass permits it.
 */
public class FixedTdeTreeRules<T extends TinaDocumentElement> extends AbstractTinaDocumentElementTreeRules<T> {

    @Override
    public boolean isDragPermitted() {
        return false;
    }
}
