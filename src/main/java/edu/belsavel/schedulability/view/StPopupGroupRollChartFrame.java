/*
 * Opens, from its constructor, a window charting the full window lists of the given visits, with
 * one series per visit named after it. Visits that have no data or no windows in the given data
 * are skipped.
 */
package edu.belsavel.schedulability.view;

import edu.belsavel.schedulability.model.StData;
import edu.belsavel.schedulability.model.StVisit;
import edu.belsavel.schedulability.model.StVisitData;
import java.awt.BorderLayout;
import java.util.List;
import javax.swing.JFrame;

/** A window plotting the roll ranges of several visits' windows together. */
public class StPopupGroupRollChartFrame extends JFrame {
    public StPopupGroupRollChartFrame(String iTitle, String iAxisLabel, StData iData, List<StVisit> iVisits) {
        super(iTitle);
        RollChartPanel lChart = new RollChartPanel(iAxisLabel);
        for (StVisit lVisit : iVisits) {
            StVisitData lData = iData.getVisitData(lVisit);
            if (lData != null && lData.getSchedulingWindows() != null) {
                // The whole window list goes in, not only the schedulable windows; the chart skips
                // unschedulable ones itself. Two visits with the same name share one series, and
                // the later one replaces the earlier.
                lChart.addSeries(lVisit.getStName(), lData.getSchedulingWindows().getSchedulingWindows());
            }
        }
        getContentPane().add(lChart, BorderLayout.CENTER);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setVisible(true);
    }
}
