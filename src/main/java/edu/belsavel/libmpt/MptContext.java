package edu.belsavel.libmpt;

import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.planner.rules.PlanRule;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One planning session for an instrument: the plans made so far and the planner entry point.
 */
public class MptContext {

  private final List<Plan> fPlans = new CopyOnWriteArrayList<>();

  private MptContext() {
  }

  /**
   * A context for planning with the instrument; the plan rules carry the model they plan with.
   */
  public static MptContext newContext(InstrumentModel iModel) {
    return new MptContext();
  }

  /**
   * The live list; callers add the plans they keep.
   */
  public List<Plan> getPlans() {
    return fPlans;
  }

  public void removePlan(Plan iPlan) {
    fPlans.remove(iPlan);
  }

  /**
   * Runs the rule off the calling thread. The plan is not added to getPlans().
   */
  public CompletableFuture<Optional<Plan>> generatePlan(PlanRule iRule, ProgressReporter iReporter) {
    return CompletableFuture.supplyAsync(() -> iRule.createPlan(iReporter));
  }
}
