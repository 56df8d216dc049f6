package edu.belsavel.libmpt.planner.rules;

import edu.belsavel.libmpt.ProgressReporter;
import edu.belsavel.libmpt.plan.Plan;

import java.util.Optional;

/**
 * Everything the planner needs to make one plan. MptContext.generatePlan runs it off the caller's
 * thread.
 */
public interface PlanRule {

    /**
     * Runs the search. Empty when the reporter was canceled; when nothing could be planned, an
     * IllegalStateException gives the reason.
     */
    Optional<Plan> createPlan(ProgressReporter iReporter);
}
