package edu.belsavel.jwst.apt.tree;

import edu.belsavel.jwst.apt.model.JwstLink;
import edu.belsavel.jwst.apt.model.JwstLinks;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.tree.FixedTdeTreeRules;

/**
 * Tree rules of the JWST links folder: links may be dropped on it.
 */
public class JwstLinksTreeRules extends FixedTdeTreeRules<JwstLinks> {

    @Override
    protected boolean isDropPermitted(TinaDocumentElement iElement, int iLocation) {
        return (iElement instanceof JwstLink) && getDelegate().isEditable();
    }
}
