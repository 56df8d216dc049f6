/*
 * Shows the timing information of every plan in the form model in a read-only monospaced text area
 * inside a scroll pane. appendEditors places the area once, and the CoSI constraint updateTimings
 * replaces its text with each plan's timing info joined by newlines.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.mptui.model.TimingDisplay;
import edu.belsavel.tina.form.TinaFormBuilder;

import java.awt.Dimension;
import java.awt.Font;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TimingDisplayFormBuilder extends TinaFormBuilder<TimingDisplay> {

    /**
     * Wrapping is off, so long lines scroll sideways in the pane and the fixed-width characters
     * stay in columns.
     */
    private static JTextArea createTextArea() {
        JTextArea lTextArea = new JTextArea();
        lTextArea.setEditable(false);
        lTextArea.setLineWrap(false);
        Font lFont = new Font("Monospaced", Font.PLAIN, 14);
        lTextArea.setFont(lFont);
        return lTextArea;
    }

    /**
     * Created once and kept across form rebuilds, so updateTimings always writes to the area on
     * screen.
     */
    private final JTextArea fTimingsReport = createTextArea();

    public TimingDisplayFormBuilder() {
        Cosi.completeInitialization(this, TimingDisplayFormBuilder.class);
    }


    @Override
    protected boolean shouldRebuildForm() {
        return getFormModel() != null;
    }

    @Override
    protected void appendEditors() {

        // Add the timing report.
        addInScrollPane("Timing", fTimingsReport);
        nextLine();
    }

    private void addInScrollPane(String iLabel, JTextArea iTextArea) {
        JScrollPane lScrollPane = new JScrollPane(iTextArea);
        lScrollPane.setPreferredSize(new Dimension(300, 200));
        append(lScrollPane, -1000);
        nextLine();
    }

    @CosiConstraint(priority = 40)
    private void updateTimings() {
        // Without a model, the existing text is left unchanged.
        if (getFormModel() == null)
            return;
        List<Plan> lPlans = getFormModel().getPlans();
        // Each plan gives one block. For example, two plans produce "infoA\ninfoB", and an empty
        // plan list produces an empty string.
        String lTimingText = lPlans.stream()
                .map((plan) -> plan.getTimingInfo())
                .collect(Collectors.joining("\n"));
        fTimingsReport.setText(lTimingText);
    }

}
