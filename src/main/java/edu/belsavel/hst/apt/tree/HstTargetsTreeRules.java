package edu.belsavel.hst.apt.tree;

import edu.belsavel.apt.model.Target;
import edu.belsavel.hst.apt.model.HstTargets;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.tree.FixedTdeTreeRules;

/**
 * Tree rules of the HST targets folder: targets may be dropped on it.
 */
public class HstTargetsTreeRules extends FixedTdeTreeRules<HstTargets> {

    @Override
    protected boolean isDropPermitted(TinaDocumentElement iElement, int iLocation) {
        return (iElement instanceof Target) && getDelegate().isEditable();
    }
}
