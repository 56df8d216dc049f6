package edu.belsavel.jwst.apt.tree;

import edu.belsavel.apt.model.Target;
import edu.belsavel.jwst.apt.model.JwstTargets;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.tree.FixedTdeTreeRules;

/**
 * Tree rules of the JWST targets folder: targets may be dropped on it.
 */
public class JwstTargetsTreeRules extends FixedTdeTreeRules<JwstTargets> {

    @Override
    protected boolean isDropPermitted(TinaDocumentElement iElement, int iLocation) {
        return (iElement instanceof Target) && getDelegate().isEditable();
    }
}
