package edu.belsavel.mptui.view;

import edu.belsavel.mptui.model.PlansTabModel;
import edu.belsavel.tina.form.TinaFormBuilder;

/**
 * Builds the plans tab: the plan table, the pointings of the selected plans, their targets and
 * the timing report, each in its titled section.
 */
public class PlansTabFormBuilder extends TinaFormBuilder<PlansTabModel> {

    @Override
    protected String getColumnSpec() {
        return "fill:max(400dlu;pref):grow";
    }

    @Override
    protected void appendEditors() {
        appendSeparatorSameColumnSpec("Plans");
        appendForm(getFormModel().getPlanSelectionModel(), -1000);
        nextLine();

        appendSeparatorSameColumnSpec("Pointings");
        appendForm(getFormModel().getPointingsModel(), -1000);
        nextLine();

        appendSeparatorSameColumnSpec("Targets");
        appendForm(getFormModel().getTargetsModel(), -1000);
        nextLine();

        appendSeparatorSameColumnSpec("Timing");
        appendForm(getFormModel().getTimingModel(), -1000);
    }
}
