/*
 * Model for a timing display whose plan list is read from the plan selection it was given, on
 * every call to getPlans. Both context callbacks do nothing.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.TimingDisplayFormBuilder;
import edu.belsavel.tina.form.FormFactory;

import java.util.List;

public class TimingDisplay extends MptUIModelImpl {
    
    private final PlanSelection fPlanSelection;
    
    static {
        FormFactory.registerFormBuilder(TimingDisplay.class, new TimingDisplayFormBuilder());
    }
    
    public TimingDisplay(PlanSelection iPlanSelection) {
        fPlanSelection = iPlanSelection;
        Cosi.completeInitialization(this, TimingDisplay.class);
    }
    
    /**
     * Delegates on each call, so the result follows the selection's current selected plans rather
     * than a copy taken at construction.
     */
    public List<Plan> getPlans() { return fPlanSelection.getSelectedPlans(); }

    @Override
    public void updateOnNullContext() {
    }

    @Override
    public void updateFromContext(MptUIContext iContext) {
    }
}
