package edu.belsavel.roman.apt.tree;

import edu.belsavel.roman.apt.model.RomanSurveyPlan;
import edu.belsavel.tina.tree.FixedTdeTreeRules;

/**
 * Survey plan container that keeps FixedTdeTreeRules behaviour unchanged.
 */
public class RomanExecutionPlansTreeRules extends FixedTdeTreeRules<RomanSurveyPlan> {
    // No methods currently need to be overridden
}
