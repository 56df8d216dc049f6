/*
 * Keeps the chosen observation plan apart from a list of other plans; addPlan adds a plan only if
 * it is not already listed.
 */
package edu.belsavel.mptui.api;

import edu.belsavel.libmpt.plan.Plan;

import java.util.ArrayList;
import java.util.List;

public class PlansTabState {

  private Plan fObservationPlan = null;
  private final List<Plan> fPlans = new ArrayList<>();
  
  public PlansTabState() {
  }

  public Plan getObservationPlan() {
    return fObservationPlan;
  }
  
  public void setObservationPlan(Plan iPlan) {
    fObservationPlan = iPlan;
  }

  public List<Plan> getPlans() {
    return fPlans;
  }

  public void addPlan(Plan iPlan) {
    if (!fPlans.contains(iPlan)) {
      fPlans.add(iPlan);
    }
  }
  
  /**
   * Copies the given plans, then drops the first entry equal to the observation plan so it is not
   * listed with them.
   */
  public void setPlans(List<Plan> iPlans) {
    fPlans.clear();
    fPlans.addAll(iPlans);
    
    fPlans.remove(fObservationPlan);
  }
}
