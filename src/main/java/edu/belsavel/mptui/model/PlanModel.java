/*
 * Keeps the planner tab's plan-name field and works out whether planning may start. Dither and nod
 * questions go to the shared PointingSetup. Plan generation and the plans list go to the owning
 * PlannerTabModel held in fPlanner. A selected context makes the name editable and loads it from
 * the planner specification, while no context clears and locks it. Two constraint methods copy the
 * planner's readiness into fReadyToPlan and put an error diagnostic on the name field when an
 * existing plan already has that name.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiBoolean;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.PlanFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.Severity;

import java.awt.Component;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public class PlanModel extends MptUIModelImpl {

    public static final String PLAN_NAME = "Plan Name";

    /**
     * This is the only property handed to setProperties in the constructor.
     */
    final TinaCosiStringField fPlanName = new TinaCosiStringField(this, PLAN_NAME, true);
    private final PointingSetup fPointingSetup;

    /**
     * Starts false, and only cosiReadyToPlan changes it; while fPlanner holds null it keeps its
     * last value.
     */
    private CosiBoolean fReadyToPlan = new CosiBoolean(false);
    private CosiObject<PlannerTabModel> fPlanner = new CosiObject<>();

    static {
        // Runs once when the class loads, so PlanFormBuilder is registered for PlanModel before
        // any instance exists.
        FormFactory.registerFormBuilder(PlanModel.class, new PlanFormBuilder());
    }

    /**
     * PlannerTabModel passes itself here while its own fields are still being set up;
     * completeInitialization comes last so the fields and properties exist before it runs.
     */
    public PlanModel(PointingSetup iPointingSetup, PlannerTabModel iPlanner) {
        fPointingSetup = iPointingSetup;
        fPlanner.set(iPlanner);
        setProperties(new TinaField[]{fPlanName});
        Cosi.completeInitialization(this, PlanModel.class);
    }

    public boolean isFixedDither() {
        return fPointingSetup.isFixedDither();
    }

    public int getNumDitherPoints() {
        // Counts the fixed dither offsets without checking isFixedDither first.
        return fPointingSetup.getFixedDitherOffsets().size();
    }

    public int numberOfNods() {
        return fPointingSetup.numberOfNods();
    }

    public boolean doesNod() {
        return fPointingSetup.doesNod();
    }

    public String getPlanName() {
        return fPlanName.get();
    }

    @Override
    public void updateFromContext(MptUIContext iContext) {
        // The planner state is used without a null check, so the context must supply one.
        PlannerSpecification state = iContext.getPlannerState();
        // Editability is restored here because updateOnNullContext turns it off.
        fPlanName.setEditable(true);
        fPlanName.set(state.getPlanName());
    }

    @Override
    public void updateOnNullContext() {
        fPlanName.setEditable(false);
        fPlanName.set(null);
    }

    public CompletableFuture<Optional<Plan>> generatePlan(Component iComponent) {
        // A new rule is built from the planner's settings at call time, so later edits do not
        // affect a plan already requested; needs a selected context.
        return getContext().generatePlan(iComponent, fPlanner.get().createPlanRule());
    }

    public boolean isReadyToPlan() {
        return fReadyToPlan.get();
    }

    private boolean planNamesMatch() {
        String lPlanName = fPlanName.get();
        List<Plan> lPlans = fPlanner.get().getPlans();
        // Gives false when the name is null or the planner has no plans list, for example before
        // PlannerTabModel.setPlan links a plans tab; with name "A" and plans "A" and "B" it gives
        // true.
        return (lPlanName == null || lPlans == null) ? false : lPlans.stream().anyMatch(plan -> Objects.equals(plan.getName(), lPlanName));
    }

    @CosiConstraint
    private void cosiReadyToPlan() {
        if (fPlanner.get() != null) {
            fReadyToPlan.set(fPlanner.get().readyToPlan());
        }
    }

    @CosiConstraint(priority = 20)
    private void cosiPlanNameDiagnostic() {
        // When raised, this diagnostic has ERROR severity, the level PlannerTabModel.readyToPlan
        // filters for, so a duplicate name can block planning; planNamesMatch() is passed as the
        // condition.
        DiagnosticManager.ensureDiagnostic(fPlanName, "Plan Name Exists", "", Severity.ERROR,
                "Plan Name exists in planner!",
                String.format("A plan named %s already exists in the list of plans in the plan tab.", fPlanName.get()),
                planNamesMatch());
    }
}
