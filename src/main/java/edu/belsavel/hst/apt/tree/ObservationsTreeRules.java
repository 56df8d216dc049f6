package edu.belsavel.hst.apt.tree;

import edu.belsavel.hst.apt.model.Observations;
import edu.belsavel.hst.apt.model.Phase1Observation;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.tree.FixedTdeTreeRules;

/**
 * Tree rules of the HST Phase I observations folder: observations may be dropped on it.
 */
public class ObservationsTreeRules extends FixedTdeTreeRules<Observations> {

    @Override
    protected boolean isDropPermitted(TinaDocumentElement iElement, int iLocation) {
        return (iElement instanceof Phase1Observation) && getDelegate().isEditable();
    }
}
