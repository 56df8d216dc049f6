/*
 * Lays out a plan form with a name editor, a Generate Plan button and a summary label. Pressing
 * the button asks the model for a plan and hands the returned future to the optional state
 * machine. It then disables the action and schedules a one-shot daemon timer that, two seconds
 * later, sets the button's enabled state on the Swing thread to whether the model is ready to
 * plan. Two Cosi constraints keep the button's enabled state and the summary text in line with the
 * model.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.mptui.model.PlanModel;
import edu.belsavel.tina.form.TinaFormBuilder;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class PlanFormBuilder extends TinaFormBuilder<PlanModel> {

    /**
     * Set through setGenerateStateMachine. While it is null, pressing the button still generates a
     * plan, but no state machine follows the future.
     */
    private GeneratePlanStateMachine fGenerateStateMachine = null; // not always present
    private final JButton fGeneratePlan = new JButton(new AbstractAction("Generate Plan") {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The button itself is passed to the model along with the request.
            CompletableFuture<Optional<Plan>> lPlanFuture = getFormModel().generatePlan(fGeneratePlan);
            if (fGenerateStateMachine != null) {
                fGenerateStateMachine.planningStart(lPlanFuture);
            }
            // Disabled right after generation starts; the timer below re-enables it after 2000 ms
            // (if the model is still ready) whether or not the plan has finished.
            setEnabled(false);

            // Re-enable the Generate Plan button after two seconds; the timer's thread then ends.
            final Timer timer = new Timer(true);
            // Each click creates its own Timer and task, so repeated clicks do not share a timer.
            TimerTask button = new TimerTask() {
                @Override
                public void run() {
                    // Deferred to the event dispatch thread because the task runs on the timer's
                    // own thread. A null model leaves the button disabled.
                    SwingUtilities.invokeLater(() -> fGeneratePlan.setEnabled(getFormModel() != null && getFormModel().isReadyToPlan()));
                    // Cancelling ends this timer's background thread once its single run is done.
                    timer.cancel();
                }
            };
            // Delay in milliseconds.
            timer.schedule(button, 2000);
        }
    });

    private final JLabel fConfigsLabel = new JLabel();

    public PlanFormBuilder() {
        // Gives the button a floor of 200 by 40 pixels in the layout.
        fGeneratePlan.setMinimumSize(new Dimension(200, 40));

        Cosi.completeInitialization(this, PlanFormBuilder.class);
    }

    @Override
    protected String getColumnSpec() {
        return "right:max(85dlu;pref), " + "5dlu," + "fill:max(80dlu;pref), " + "3dlu, " + "left:max(20dlu;pref), " + "3dlu, "
                + "left:max(10dlu;pref), " + "3dlu, " + "fill:max(80dlu;pref), " + "3dlu, " + "left:max(80dlu;pref):grow";
    }

    @Override
    protected void appendEditors() {
        appendFieldLabel("Plan Name");
        appendFieldEditor("Plan Name", 7);
        append(fGeneratePlan, 1);
        nextLine();
        // The empty label fills the label column, so the summary text starts under the name
        // editor.
        append(new JLabel());
        append(fConfigsLabel, -1000);
    }

    public void setGenerateStateMachine(GeneratePlanStateMachine iGenerateStateMachine) {
        fGenerateStateMachine = iGenerateStateMachine;
    }

    /**
     * Enables the button only when a model exists and reports that it is ready to plan.
     */
    @CosiConstraint
    private void generatePlanActive() {
        PlanModel model = getFormModel();

        fGeneratePlan.setEnabled(model != null && model.isReadyToPlan());
    }

    /**
     * Builds the summary sentence. With fixed dither of 3 points and nodding with 2 nods it reads
     * "3 configurations per target set and 2 exposures per configuration." With no fixed dither
     * and no nodding it reads "1 configuration per target set and 1 exposure per configuration."
     */
    @CosiConstraint
    private void updateNumberOfConfigs() {
        int numConfigurations;
        int nods;
        String config, exposure;

        PlanModel lModel = getFormModel();
        if (lModel == null) {
            // With no model the label keeps whatever text it had before.
            return;
        }

        // Calculate number of configurations
        if (!lModel.isFixedDither()) {
            numConfigurations = 1;
            config = "configuration";
        } else {
            numConfigurations = lModel.getNumDitherPoints();
            config = "configurations";
        }

        // Calculate number of exposures (i.e. nodding)
        if (lModel.doesNod() && lModel.numberOfNods() > 1) {
            nods = lModel.numberOfNods();
            exposure = "exposures";
        } else {
            nods = 1;
            exposure = "exposure";
        }

        fConfigsLabel.setText(String.format("%s %s per target set and %s %s per configuration.", numConfigurations, config, nods, exposure));
    }

}
