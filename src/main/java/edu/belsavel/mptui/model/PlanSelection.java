/*
 * Keeps the plans-tab list as PlanTde child rows, together with the context's observation plan and
 * the rows that are currently selected. updateFromContext rebuilds the rows with the observation
 * plan first, when there is one, then every plan in the plans-tab state, and selects the first
 * row. addPlan and deletePlan change both the rows and the context. The syncPlans constraint
 * writes the rows' plans back into the plans-tab state. sendToPlanner stores a specification in
 * the context and passes the context to the listener from setReplanListener.
 */
package edu.belsavel.mptui.model;

import com.google.common.collect.ImmutableList;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.CoSI.collections.CosiList;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.api.PlansTabState;
import edu.belsavel.mptui.view.MptUi;
import edu.belsavel.mptui.view.PlanSelectionFormBuilder;
import edu.belsavel.tina.form.FormFactory;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class PlanSelection extends MptUIModelImpl {

    /**
     * Must be set before sendToPlanner, which calls it without a null check.
     */
    private MptUi.SendToPlannerListener fReplanListener;

    private final CosiObject<Plan> fObservationPlan = new CosiObject<>();
    /**
     * Holds rows, not plans; getSelectedPlans maps them back to their plans.
     */
    private final CosiList<PlanTde> fSelectedPlans = CosiList.arrayList();

    static {
        FormFactory.registerFormBuilder(PlanSelection.class, new PlanSelectionFormBuilder());
    }

    public PlanSelection() {
        Cosi.completeInitialization(this, PlanSelection.class);
    }

    public void setSelectedPlans(List<Plan> iSelectedPlans) {
        // Plans with no row are dropped. Matching here uses equals through contains, whereas
        // getTdeForPlan uses identity. If two rows hold equal plans, both are selected.
        List<PlanTde> lSelectedPlans = getChildren(PlanTde.class).stream()
                .filter(tde -> iSelectedPlans.contains(tde.getPlan()))
                .collect(Collectors.toList());
        fSelectedPlans.clearAndAddAll(lSelectedPlans);
    }

    public void setReplanListener(MptUi.SendToPlannerListener iReplanListener) {
        fReplanListener = iReplanListener;
    }

    public Plan getObservationPlan() {
        return fObservationPlan.get();
    }

    public Plan getFirstPlan() {
        // When an observation plan exists it is this first row, because updateFromContext adds it
        // before the other plans.
        return getChildren(PlanTde.class).isEmpty() ? null : getChildren(PlanTde.class).get(0).getPlan();
    }

    private PlanTde getTdeForPlan(Plan iPlan) {
        // Uses identity, so an equal but different Plan instance gives null.
        Optional<PlanTde> lMatchingTDE = getChildren(PlanTde.class).stream().filter(tde -> tde.getPlan() == iPlan).findFirst();
        return lMatchingTDE.orElse(null);
    }

    public int getRowForPlan(Plan lPlan) {
        // Row numbers start at 1. A plan without a row makes indexOf(null) return -1, so the
        // result is 0.
        return getChildren(PlanTde.class).indexOf(getTdeForPlan(lPlan)) + 1;
    }

    @Override
    public void updateFromContext(MptUIContext iContext) {
        // Old rows are removed first so that repeated updates do not duplicate them.
        removeAll(PlanTde.class);
        PlansTabState planState = iContext.getPlanState();
        fObservationPlan.set(planState.getObservationPlan());
        if (fObservationPlan.get() != null) {
            displayPlan(fObservationPlan.get());
        }

        planState.getPlans().forEach(this::displayPlan);
        // setSelectedPlan ignores null, so with no rows the previous selection list is left
        // unchanged.
        setSelectedPlan(getFirstPlan());
    }

    @Override
    public void updateOnNullContext() {
        removeAll(PlanTde.class);
    }

    public void addPlan(Plan iNewPlan) {
        // The context gets the plan first, then the row is added.
        getContext().addPlan(iNewPlan);
        displayPlan(iNewPlan);
    }

    private void displayPlan(Plan lNewPlan) {
        PlanTde lNewPlanTde = new PlanTde();
        lNewPlanTde.setPlan(lNewPlan);
        add(lNewPlanTde, true);
    }

    public List<Plan> getPlans() {
        return getChildren(PlanTde.class).stream().map(PlanTde::getPlan).collect(Collectors.toList());
    }

    public void setSelectedPlan(Plan plan) {
        if (plan != null) {
            setSelectedPlans(ImmutableList.of(plan));
        }
    }

    public List<Plan> getSelectedPlans() {
        return fSelectedPlans.stream().map(PlanTde::getPlan).collect(Collectors.toList());
    }

    public void deletePlan(Plan iPlan) {
        // Only the first row with an equal plan is removed, yet the plan is removed from the
        // context even when no row matched.
        getChildren(PlanTde.class).stream().filter(tde -> Objects.equals(tde.getPlan(), iPlan)).findFirst().ifPresent(this::remove);
        getContext().mpt().removePlan(iPlan);
    }

    public void sendToPlanner(PlannerSpecification iPlannerSpecification) {
        MptUIContext lMptUIContext = getContext();
        lMptUIContext.setPlannerState(iPlannerSpecification);
        // Throws NullPointerException if setReplanListener was never called.
        fReplanListener.sendToPlanner(lMptUIContext);
    }

    @CosiConstraint
    private void syncPlans() {
        MptUIContext lContext = getContext();
        // With no context the rows are not written back anywhere.
        if (lContext != null) {
            List<Plan> lPlans = getChildren(PlanTde.class).stream()
                    .map(PlanTde::getPlan)
                    .collect(Collectors.toList());

            lContext.getPlanState().setPlans(lPlans);
        }
    }
}
