package edu.belsavel.hst.apt.tree;

import edu.belsavel.hst.apt.model.HstVisitSpecification;
import edu.belsavel.hst.apt.model.Visits;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.tree.FixedTdeTreeRules;

/**
 * Tree rules of the HST visits folder: visits may be dropped on it.
 */
public class VisitsTreeRules extends FixedTdeTreeRules<Visits> {

    @Override
    protected boolean isDropPermitted(TinaDocumentElement iElement, int iLocation) {
        return (iElement instanceof HstVisitSpecification) && getDelegate().isEditable();
    }
}
