/*
 * Lets a pass plan node accept a drop only of a RomanObservation, and only while its delegate is
 * editable; the drop location plays no part.
 */
package edu.belsavel.roman.apt.tree;

import edu.belsavel.roman.apt.model.RomanObservation;
import edu.belsavel.roman.apt.model.RomanPassPlan;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.tree.AbstractTinaDocumentElementTreeRules;

public class RomanPassPlanTreeRules extends AbstractTinaDocumentElementTreeRules<RomanPassPlan> {
    @Override
    protected boolean isDropPermitted(TinaDocumentElement iElement, int iLocation) {
        return (iElement instanceof RomanObservation && (getDelegate().isEditable()));
    }
}
