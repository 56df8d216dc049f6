package edu.belsavel.jwst.apt.tree;

import edu.belsavel.jwst.apt.model.JwstObservation;
import edu.belsavel.jwst.apt.model.JwstObservations;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.tree.FixedTdeTreeRules;

/**
 * Tree rules of the JWST observations folder: observations may be dropped on it.
 */
public class JwstObservationsTreeRules extends FixedTdeTreeRules<JwstObservations> {

    @Override
    protected boolean isDropPermitted(TinaDocumentElement iElement, int iLocation) {
        return (iElement instanceof JwstObservation) && getDelegate().isEditable();
    }
}
