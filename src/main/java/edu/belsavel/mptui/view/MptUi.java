/*
 * Builds a panel with Planner and Plans tabs, each a form bound to its own model, and wires them
 * together. The planner model receives the plans model, and a generate-plan state machine is given
 * a callback that shows the Plans tab. A replan listener on the plan selection applies a context
 * and then shows the Planner tab. Context changes go to both models while the document's changed
 * flag is kept as it was. The state machine is told to leave focus when the planner tab is left,
 * on each context change and on deactivation.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.jwst.msa.instrument.MSA_SLITLET;
import edu.belsavel.jwst.msa.instrument.SWEETSPOT_THROUGHPUT;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.model.PlannerTabModel;
import edu.belsavel.mptui.model.PlansTabModel;
import edu.belsavel.tina.controller.TinaController;
import edu.belsavel.tina.form.actions.TinaAction;
import edu.belsavel.tina.form.actions.TinaActionPerformer;
import edu.belsavel.tina.model.TinaDocument;

import java.awt.Component;
import java.util.Optional;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Panel holding the planner and plans tabs.
 *
 */
public class MptUi extends JPanel implements TinaActionPerformer {
    /**
     * These indices match the order in which the constructor adds the tabs.
     */
    private static final int PLANNER_TAB_INDEX = 0;
    private static final int PLANS_TAB_INDEX = 1;

    private final JTabbedPane fTabs = new JTabbedPane();

    // Sub-objects
    private final PlannerTabModel fPlanner;
    private final PlansTabModel fPlans;

    /**
     * Null until setDocument is called, and contextSelected checks for that.
     */
    private TinaDocument fDocument;
    /**
     * Null until setController is called, and performAction passes it on unchecked.
     */
    private TinaController fController;
    private final GeneratePlanStateMachine fGeneratePlanMachine;

    /**
     * Registered with the plans selection model. It applies the context to both tabs and then
     * shows the Planner tab.
     */
    public class SendToPlannerListener {
        public void sendToPlanner(MptUIContext iMptContext) {
            contextSelected(iMptContext);
            fTabs.setSelectedIndex(PLANNER_TAB_INDEX);
        }
    }

    /**
     * Creates a panel and all sub-objects.
     */
    public MptUi() {
        fPlanner = new PlannerTabModel();
        fPlans = new PlansTabModel();

        // Connect UI elements to model and initialize.
        fPlanner.setPlan(fPlans);
        // The callback shows the Plans tab, and the state machine decides when it runs.
        fGeneratePlanMachine = new GeneratePlanStateMachine(fPlans.getPlanSelectionModel(), () -> fTabs.setSelectedIndex(PLANS_TAB_INDEX));
        PlannerTabFormBuilder lbuilder = new PlannerTabFormBuilder(fGeneratePlanMachine);
        final Component lPlannerTab = lbuilder.getForm(fPlanner, this);
        fTabs.addTab("Planner", lPlannerTab);

        PlansTabFormBuilder lPlansBuilder = new PlansTabFormBuilder();
        // The Plans form gets System.out::println in the place where the planner form gets this
        // panel.
        fTabs.addTab("Plans", lPlansBuilder.getForm(fPlans, System.out::println));

        add(fTabs);

        // Both models start with a null context before any document has been set.
        fPlanner.contextSelected(null);
        fPlans.contextSelected(null);

        // Any tab change that leaves the planner tab makes the state machine leave focus.
        fTabs.addChangeListener(event -> {
            if (fTabs.getSelectedComponent() != lPlannerTab) {
                fGeneratePlanMachine.leaveFocus();
            }
        });

        fPlans.getPlanSelectionModel().setReplanListener(new SendToPlannerListener());
    }

    public void setController(TinaController iController) {
        fController = iController;
    }

    public void setDocument(TinaDocument iDocument) {
        fPlanner.setTinaDocument(iDocument);
        fPlans.setTinaDocument(iDocument);
        fDocument = iDocument;
    }

    public void contextSelected(MptUIContext iMptContext) {
        // Captured before the models update, so that applying a context does not leave the
        // document marked as changed. Without a document the value is false and nothing is
        // restored.
        Boolean lWasChanged = Optional.ofNullable(fDocument).map(TinaDocument::isChanged).orElse(false);
        fPlanner.contextSelected(iMptContext);
        fPlans.contextSelected(iMptContext);
        fGeneratePlanMachine.leaveFocus();
        Optional.ofNullable(fDocument).ifPresent(d -> d.setChanged(lWasChanged));
    }

    public void deactivated() {
        fGeneratePlanMachine.leaveFocus();
    }

    /**
     * Performs the action with the current controller.
     */
    @Override
    public void performAction(TinaAction iPerformMe) {
        // setController must have been called first, otherwise the action receives null.
        iPerformMe.performAction(fController);
    }

    public PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> getPlannerSpecification() {
        return fPlanner.getSpecification();
    }

    public void showPlannerTab() {
        fTabs.setSelectedIndex(PLANNER_TAB_INDEX);
    }

    public void showPlansTab() {
        fTabs.setSelectedIndex(PLANS_TAB_INDEX);
    }

}
