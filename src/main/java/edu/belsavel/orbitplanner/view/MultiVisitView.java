/*
 * Pairs a MultiVisitTreeView with a vertical list of status rows, one per active visit, each
 * showing the visit and its two up-to-date flags as text. Property change events drive the
 * updates. The two per-visit flag events refresh the single row found in fVisitTable, and an
 * ActiveVisits event rebuilds the whole list from the model. Rows exist only after a rebuild, so
 * per-visit events that arrive before one change nothing.
 */
package edu.belsavel.orbitplanner.view;

import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpVisitSpecification;
import edu.belsavel.orbitplanner.VisitStatus;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MultiVisitView extends JPanel implements PropertyChangeListener {

    protected MultiVisitViewModel   fModel = null;
    protected JPanel                fVisitPanel = new JPanel();
    /**
     * Maps each active OpVisitSpecification to its VisitStatusView. refreshView clears and refills
     * it together with fVisitPanel, so the two stay in step.
     */
    protected Hashtable             fVisitTable = new Hashtable();
    protected MultiVisitTreeView    fTreeView = null;

    public MultiVisitView(MultiVisitViewModel iModel, String iTooltip) {
        fModel = iModel;
        setupPanel(iTooltip);
    }

    public void propertyChange(PropertyChangeEvent iEvent) {
        String property = iEvent.getPropertyName();
        OpVisitSpecification lVisit = null;

        // For these two events the source must be the VisitStatus that changed. A visit with no
        // row in fVisitTable is skipped in refreshVisit.
        if ("VisitUpToDate".equals(property) || "DisplayUpToDate".equals(property)) {
            VisitStatus lVisitStatus = (VisitStatus) iEvent.getSource();
            lVisit = lVisitStatus.getVisit();
            refreshVisit(lVisit);
        }
        else if ("ActiveVisits".equals(property)) {
            refreshView();
        }
    }

    protected void setupPanel(String iTooltip) {
        fTreeView = new MultiVisitTreeView(fModel);
        this.add(fTreeView);
        fVisitPanel.setLayout(new BoxLayout(fVisitPanel, BoxLayout.Y_AXIS));
        this.add(fVisitPanel);

        setToolTipText(iTooltip);
        fTreeView.setToolTipText(iTooltip);
    }

    public void setLeadSelection(OpVisitSpecification iVisit) {
        fTreeView.setLeadSelection(iVisit);
    }

    class VisitStatusView extends JPanel {
        VisitStatus     fModel = null;
        JLabel          fVisitLabel = new JLabel();
        JLabel          fVisitUpToDateLabel = new JLabel();
        JLabel          fDisplayUpToDateLabel = new JLabel();

        public VisitStatusView(VisitStatus iModel) {
            fModel = iModel;
            this.add(fVisitLabel);
            this.add(fVisitUpToDateLabel);
            this.add(fDisplayUpToDateLabel);
            refresh();
        }

        /**
         * Each flag is shown as the text "true" or "false".
         */
        public void refresh() {
            fVisitLabel.setText(fModel.getVisit().toString());
            fVisitUpToDateLabel.setText(String.valueOf(fModel.getVisitUpToDate()));
            fDisplayUpToDateLabel.setText(String.valueOf(fModel.getDisplayUpToDate()));
        }
    }

    protected void refreshVisit(OpVisitSpecification iVisit) {
        VisitStatusView lStatusView = (VisitStatusView) fVisitTable.get(iVisit);

        if (lStatusView != null) {
            lStatusView.refresh();
        }
    }

    protected void refreshView() {
        List                    lActiveVisits = fModel.getActiveVisits();
        Iterator                lIter = lActiveVisits.iterator();
        OpVisitSpecification    lVisitSpec = null;
        VisitStatus             lStatus = null;
        VisitStatusView         lStatusView = null;

        // Old rows are removed first. A visit with no VisitStatus gets no row, only an error line
        // on standard error.
        fVisitPanel.removeAll();
        fVisitTable.clear();

        while (lIter.hasNext()) {
            lVisitSpec = (OpVisitSpecification) lIter.next();
            lStatus = fModel.getVisitStatus(lVisitSpec);
            if (lStatus != null) {
                lStatusView = new VisitStatusView(lStatus);
                fVisitPanel.add(lStatusView);
                fVisitTable.put(lVisitSpec, lStatusView);
            }
            else {
                System.err.println("Visit Status not found for visit:" + lVisitSpec);
            }
        }
        // Rows are swapped after the panel was laid out, so revalidate and repaint are needed to
        // show the new list.
        fVisitPanel.revalidate();
        fVisitPanel.repaint();
    }

}
