/*
 * Lets a survey plan accept a dropped RomanSurveyStep while its delegate is editable, and refuse
 * any other element wherever it lands.
 */
package edu.belsavel.roman.apt.tree;

import edu.belsavel.roman.apt.model.RomanSurveyPlan;
import edu.belsavel.roman.apt.model.RomanSurveyStep;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.tree.FixedTdeTreeRules;

public class RomanSurveyPlanTreeRules extends FixedTdeTreeRules<RomanSurveyPlan> {
    @Override
    protected boolean isDropPermitted(TinaDocumentElement iElement, int iLocation) {
        return ((iElement instanceof RomanSurveyStep) && getDelegate().isEditable());
    }
}
