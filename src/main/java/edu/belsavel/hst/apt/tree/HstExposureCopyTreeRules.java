package edu.belsavel.hst.apt.tree;

import edu.belsavel.hst.apt.model.HstExposureCopy;
import edu.belsavel.tina.tree.AbstractTinaDocumentElementTreeRules;

/**
 * Tree rules of an exposure copy: the exposure makes its copies, so they are not shown.
 */
public class HstExposureCopyTreeRules extends AbstractTinaDocumentElementTreeRules<HstExposureCopy> {

    @Override
    public boolean isVisible() {
        return false;
    }
}
