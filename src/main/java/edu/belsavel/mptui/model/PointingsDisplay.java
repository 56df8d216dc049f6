/*
 * Lists the exposures of the plans selected in a PlanSelection. A Cosi constraint reads the
 * selected plans and rebuilds the ExposureTde children from every exposure of every configuration
 * of each plan. It tags each exposure with its plan's row and then marks them all as selected. The
 * selection is kept in its own list, separate from the children, and is handed out read-only.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.collections.CosiList;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.PointingsDisplayFormBuilder;
import edu.belsavel.tina.form.FormFactory;

import java.util.Collections;
import java.util.List;

public class PointingsDisplay extends MptUIModelImpl {

  private final PlanSelection fPlanSelection;

  private final CosiList<ExposureTde> fSelectedExposures = CosiList.arrayList();

  static {
    FormFactory.registerFormBuilder(PointingsDisplay.class, new PointingsDisplayFormBuilder());
  }

  public PointingsDisplay(PlanSelection iPlanSelection) {
    fPlanSelection = iPlanSelection;
    Cosi.completeInitialization(this, PointingsDisplay.class);
  }

  @Override
  public void updateFromContext(MptUIContext iContext) {

  }

  @Override
  public void updateOnNullContext() {
    removeAll(ExposureTde.class);
  }

  public List<ExposureTde> getSelectedExposures() {
    return Collections.unmodifiableList(fSelectedExposures);
  }

  public void setSelectedExposures(List<ExposureTde> iSelectedExposures) {
    fSelectedExposures.clearAndAddAll(iSelectedExposures);
  }

  /**
   * Children are ordered by plan, then configuration, then exposure. Each plan's row number is
   * looked up once and shared by all of that plan's exposures.
   */
  private void updateExposuresFromPlans(List<Plan> iSelectedPlans) {
    removeAll(ExposureTde.class);
    for (Plan lPlan : iSelectedPlans) {
      int lPlanNum = fPlanSelection.getRowForPlan(lPlan);
      for (PlannedConfiguration lConfig : lPlan.getConfigs()) {
        for (PlannedExposure lExp : lConfig.getExposures()) {
          ExposureTde lExpTde = new ExposureTde(lExp, lPlanNum, lPlan);
          add(lExpTde, true);
        }
      }
    }
    // Every rebuild resets the selection to all of the new exposures, so any earlier narrower
    // selection is lost.
    setSelectedExposures(getChildren(ExposureTde.class));
  }

  @CosiConstraint
  private void cosiUpdateExposures() {
    List<Plan> lSelectedPlans = fPlanSelection.getSelectedPlans();
    updateExposuresFromPlans(lSelectedPlans);
  }

}
