/*
 * Lets the pass plan folder accept a dropped RomanPassPlan while its delegate is editable, and
 * refuse any other element wherever it lands.
 */
package edu.belsavel.roman.apt.tree;

import edu.belsavel.roman.apt.model.RomanPassPlan;
import edu.belsavel.roman.apt.model.RomanPassPlanFolder;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.tree.FixedTdeTreeRules;

public class RomanPassPlansTreeRules extends FixedTdeTreeRules<RomanPassPlanFolder> {

    @Override
    protected boolean isDropPermitted(TinaDocumentElement iElement, int iLocation) {
        return ((iElement instanceof RomanPassPlan)
            && getDelegate().isEditable());
    }
}
