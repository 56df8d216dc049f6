/*
 * Groups the plans tab's four display models and passes context changes to each. PointingsDisplay
 * and TimingDisplay take the shared PlanSelection, and TargetDisplay takes PointingsDisplay, so
 * the plan selection feeds the other displays. getPlans reads the rows PlanSelection currently
 * shows.
 */
package edu.belsavel.mptui.model;

import com.google.common.collect.ImmutableList;

import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.PlansTabFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.form.FormModel;
import edu.belsavel.tina.model.TinaDocument;

import java.util.List;

public class PlansTabModel extends MptUIModelImpl {

    private final PlanSelection fPlanSelection = new PlanSelection();
    private final PointingsDisplay fPointingsDisplay = new PointingsDisplay(fPlanSelection);
    private final TargetDisplay fTargetDisplay = new TargetDisplay(fPointingsDisplay);
    private final TimingDisplay fTimingDisplay = new TimingDisplay(fPlanSelection);

    private final List<MptUIModel> fSubForms = ImmutableList.of(
            fPlanSelection,
            fPointingsDisplay,
            fTargetDisplay,
            fTimingDisplay
    );

    static {
        FormFactory.registerFormBuilder(PlansTabModel.class, new PlansTabFormBuilder());
    }

    @Override
    public void setTinaDocument(TinaDocument iDocument) {
        super.setTinaDocument(iDocument);
        // Only PlanSelection gets the document here, after the superclass call; the other three
        // displays are not given it.
        fPlanSelection.setTinaDocument(iDocument);
    }

    public List<Plan> getPlans() {
        // Gives whatever rows PlanSelection holds at the time of the call, in row order.
        return fPlanSelection.getPlans();
    }

    @Override
    public void updateFromContext(MptUIContext iNewMptContext) {
        // List order means PlanSelection rebuilds its rows before the displays that read it are
        // updated.
        fSubForms.forEach(f -> f.contextSelected(iNewMptContext));
    }

    @Override
    public void updateOnNullContext() {
        fSubForms.forEach(f -> f.contextSelected(null));
    }

    public PlanSelection getPlanSelectionModel() {
        return fPlanSelection;
    }

    public FormModel getPointingsModel() {
        return fPointingsDisplay;
    }

    public FormModel getTargetsModel() {
        return fTargetDisplay;
    }

    public FormModel getTimingModel() {
        return fTimingDisplay;
    }

}
