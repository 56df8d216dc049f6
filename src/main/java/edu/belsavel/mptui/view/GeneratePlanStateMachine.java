package edu.belsavel.mptui.view;

import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.mptui.model.PlanSelection;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import javax.swing.SwingUtilities;

/**
 *  This class decides whether to focus the GUI on a newly generated plan. Only a plan whose planning was
 *  registered through planningStart, and which is still awaited when it completes, is added to and selected in the
 *  plan selection model; otherwise the GUI stays focused where it was.
 */
class GeneratePlanStateMachine {

    private final PlanSelection fPlanSelectionModel;
    private final Runnable fOnComplete;

    /**
     * Nothing is focused until planningStart is called.
     */
    private GenerateState fState = GenerateState.WILL_NOT_FOCUS_ON_PLAN;
    private CompletableFuture<Optional<Plan>> fCurrentPlanFuture = null;


    public GeneratePlanStateMachine(PlanSelection iPlanSelectionModel, Runnable iOnComplete) {
        fPlanSelectionModel = iPlanSelectionModel;
        fOnComplete = iOnComplete;
    }

    /**
     * Call this when planning is started for a plan that should get the focus once it is available.
     *
     * @param iFuture CompletableFuture for planning that was just started.
     */
    public void planningStart(CompletableFuture<Optional<Plan>> iFuture) {
        assert (iFuture != null);

        fState = GenerateState.WILL_FOCUS_ON_PLAN;
        // Replacing the future makes the identity check fail in the callbacks of any earlier
        // future, so only the latest request can take focus.
        fCurrentPlanFuture = iFuture;

        // The callback may run on whichever thread completes the future. It reports a failure or
        // an empty result, and takes a plan only if this future is still the awaited one.
        fCurrentPlanFuture.whenComplete((opPlan, exception) -> {
            if (exception != null || opPlan.isEmpty()) {
                // The planner's reason is the message of what it threw; an empty result means canceled.
                Throwable lCause = (exception instanceof CompletionException && exception.getCause() != null) ? exception.getCause() : exception;
                SwingUtilities.invokeLater(() -> TinaOptionPane.showMessageDialog(null, (lCause != null)
                        ? "No plan was made: " + lCause.getMessage() : "No plan was made: planning was canceled."));
                return;
            }
            /* Only focus on the plan if we are still waiting for this future and it produced a plan.
             * The check runs on the Swing event thread, where planningStart and leaveFocus are called. */
            SwingUtilities.invokeLater(() -> {
                if (fState == GenerateState.WILL_FOCUS_ON_PLAN &&
                    fCurrentPlanFuture == iFuture &&
                    opPlan.isPresent()) {
                    planningComplete(opPlan.get());
                }
            });
        });
    }

    /**
     * Here is where the actual focus management takes place. This method should only be called when we are waiting for
     * the plan we asked to be made anyway, and that plan was successfully created.
     */
    private void planningComplete(Plan plan) {
        // State is reset before the deferred work, so a later completion of this future cannot
        // select the plan again.
        fCurrentPlanFuture = null;
        fState = GenerateState.WILL_NOT_FOCUS_ON_PLAN;

        // Model updates run on the Swing event thread; fOnComplete runs only after the plan is
        // added and selected.
        SwingUtilities.invokeLater(() -> {
            fPlanSelectionModel.addPlan(plan);
            fPlanSelectionModel.setSelectedPlan(plan);
            fOnComplete.run();
        });
    }

    /** Call this when we stop waiting for a plan. */
    void leaveFocus() {
        // The pending future is not cancelled; its callback simply finds it is no longer awaited
        // and does nothing.
        fCurrentPlanFuture = null;
        fState = GenerateState.WILL_NOT_FOCUS_ON_PLAN;
    }

    private static enum GenerateState {
        WILL_FOCUS_ON_PLAN, WILL_NOT_FOCUS_ON_PLAN
    }
}
