package edu.belsavel.hst.apt.tree;

import edu.belsavel.hst.apt.model.HstExposureSpecification;
import edu.belsavel.hst.apt.model.HstVisitSpecification;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.tree.AbstractTinaDocumentElementTreeRules;

/**
 * Tree rules of an HST visit: exposures may be dropped on it.
 */
public class HstVisitSpecificationTreeRules extends AbstractTinaDocumentElementTreeRules<HstVisitSpecification> {

    @Override
    protected boolean isDropPermitted(TinaDocumentElement iElement, int iLocation) {
        return (iElement instanceof HstExposureSpecification) && getDelegate().isEditable();
    }
}
