/*
 * Opens, from its constructor, a window for one roll report. The title joins the report's label
 * and name, and a header line adds the date and target coordinates when present. Below it, the
 * chart shows the report's windows as a single series.
 */
package edu.belsavel.schedulability.view;

import edu.belsavel.schedulability.model.StSchedulabilityRollReportData;
import java.awt.BorderLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;

/** A window with one visit's roll report: its allowed roll ranges over time. */
public class StPopupVisitRollChartFrame extends JFrame {
    public StPopupVisitRollChartFrame(StSchedulabilityRollReportData iData) {
        super(iData.getLabel() + ": " + iData.getName());
        RollChartPanel lChart = new RollChartPanel(iData.getPrefix() == null ? "Roll" : iData.getPrefix());
        // Without windows the chart shows its "No roll ranges." message.
        if (iData.getConstraint() != null) {
            lChart.addSeries(iData.getName(), iData.getConstraint().getSchedulingWindows());
        }
        // A missing date or missing coordinates are left out together with their three-space
        // separator.
        String lHeader = iData.getName() + (iData.getDate() == null ? "" : "   " + iData.getDate())
                + (iData.getTargetCoordinates() == null ? "" : "   " + iData.getTargetCoordinates());
        getContentPane().add(new JLabel(lHeader), BorderLayout.NORTH);
        getContentPane().add(lChart, BorderLayout.CENTER);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setVisible(true);
    }
}
