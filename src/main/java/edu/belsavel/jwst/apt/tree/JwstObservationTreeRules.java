package edu.belsavel.jwst.apt.tree;

import edu.belsavel.jwst.apt.model.JwstObservation;
import edu.belsavel.jwst.apt.model.JwstVisit;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.tree.AbstractTinaDocumentElementTreeRules;

/**
 * Tree rules of a JWST observation: visits may be dropped on it.
 */
public class JwstObservationTreeRules extends AbstractTinaDocumentElementTreeRules<JwstObservation> {

    @Override
    protected boolean isDropPermitted(TinaDocumentElement iElement, int iLocation) {
        return (iElement instanceof JwstVisit) && getDelegate().isEditable();
    }
}
