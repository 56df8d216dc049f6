package edu.belsavel.utilities.timeline;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A timeline view of a TimeLineModel: one row per row of the model, each node drawn as a bar
 * from its start for its duration. A node that runs past the end of its row continues at the
 * start of the next row. The view follows changes of the model, its node list and its nodes.
 */
public class TimeLine extends JComponent
{
    public static final String SECONDS = "Seconds";
    public static final String MINUTES = "Minutes";

    protected TimeLineModel fModel;
    /** The nodes currently shown, in node-list order. */
    protected List<TimeLineNode> fNodesMap = new ArrayList<>();

    private final TreeMap<Integer, TimeLineRow> fRows = new TreeMap<>();
    private final JLabel fTitleLabel = new JLabel();
    private final JLabel fRightLabel = new JLabel();
    private final JPanel fRowsPanel = new JPanel();
    private final Set<TimeLineNodeModel> fWatchedNodes = new HashSet<>();
    private final PropertyChangeListener fChangeListener = e -> scheduleRebuild();
    private String fUnits = SECONDS;
    private boolean fRebuildPending = false;

    public TimeLine(TimeLineModel iModel)
    {
        fModel = iModel;
        setLayout(new BorderLayout());
        setBackground(Color.white);
        setOpaque(true);
        JPanel lHeader = new JPanel(new BorderLayout());
        lHeader.setOpaque(false);
        lHeader.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
        lHeader.add(fTitleLabel, BorderLayout.WEST);
        lHeader.add(fRightLabel, BorderLayout.EAST);
        add(lHeader, BorderLayout.NORTH);
        fRowsPanel.setLayout(new BoxLayout(fRowsPanel, BoxLayout.Y_AXIS));
        fRowsPanel.setBackground(Color.white);
        add(fRowsPanel, BorderLayout.CENTER);
        fModel.addPropertyChangeListener(fChangeListener);
        fModel.getNodeList().addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e)
            {
                scheduleRebuild();
            }

            @Override
            public void intervalRemoved(ListDataEvent e)
            {
                scheduleRebuild();
            }

            @Override
            public void contentsChanged(ListDataEvent e)
            {
                scheduleRebuild();
            }
        });
        rebuild();
    }

    /** The timeline is opaque: its background is filled before the header and rows paint over it. */
    @Override
    protected void paintComponent(Graphics iGraphics)
    {
        iGraphics.setColor(getBackground());
        iGraphics.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * Hook: makes the view of one piece of a node. iContinued is true for the pieces in the rows
     * after the node's own row.
     */
    public TimeLineNode makeTimeLineNode(TimeLineNodeModel iNodeModel, int iDuration, int iStartTimeInRow, int iRow,
            boolean iContinued)
    {
        return new TimeLineNode(iNodeModel, iDuration, iStartTimeInRow, iRow, iContinued);
    }

    /** Hook: text shown at the right of the title, or null. */
    public String getRightLabel()
    {
        return null;
    }

    /** The rows numbered 1 and up, in order. */
    public TimeLineRow[] getPositiveRows()
    {
        return fRows.tailMap(1).values().toArray(new TimeLineRow[0]);
    }

    /** Shows times in iUnits (SECONDS or MINUTES). */
    public void setUnits(String iUnits)
    {
        fUnits = MINUTES.equals(iUnits) ? MINUTES : SECONDS;
        for (TimeLineNode lNode : fNodesMap) {
            lNode.setUnits(fUnits);
        }
        revalidate();
        repaint();
    }

    /**
     * Formats a time given in seconds for display in iUnits: seconds with iFormat, or minutes
     * with one decimal.
     */
    public static String formatValue(double iSeconds, String iUnits, NumberFormat iFormat)
    {
        if (MINUTES.equals(iUnits)) {
            NumberFormat lFormat = NumberFormat.getNumberInstance();
            lFormat.setMinimumFractionDigits(1);
            lFormat.setMaximumFractionDigits(1);
            return lFormat.format(iSeconds / 60.0) + " min";
        }
        return iFormat.format(iSeconds) + " sec";
    }

    private void scheduleRebuild()
    {
        synchronized (this) {
            if (fRebuildPending) {
                return;
            }
            fRebuildPending = true;
        }
        SwingUtilities.invokeLater(() -> {
            synchronized (this) {
                fRebuildPending = false;
            }
            rebuild();
        });
    }

    /**
     * Makes the rows and node views again from the model. Synchronized: a view made off the event
     * thread (e.g. for printing a cached visit) may rebuild while its nodes fire changes.
     */
    protected synchronized void rebuild()
    {
        fTitleLabel.setText(fModel.getTitle());
        fRightLabel.setText(getRightLabel());
        fNodesMap.clear();
        fRows.clear();
        fRowsPanel.removeAll();
        int lRowDuration = fModel.getRowDuration();
        for (int i = 1; i <= fModel.getNumRows(); i++) {
            fRows.put(i, new TimeLineRow(i, lRowDuration));
        }
        TlNodeListModel lList = fModel.getNodeList();
        Set<TimeLineNodeModel> lCurrent = new HashSet<>();
        for (int i = 0; i < lList.getSize(); i++) {
            TimeLineNodeModel lNodeModel = lList.getTlNodeAt(i);
            lCurrent.add(lNodeModel);
            if (fWatchedNodes.add(lNodeModel)) {
                lNodeModel.addPropertyChangeListener(fChangeListener);
            }
            int lRow = lNodeModel.getTimeLineRow();
            int lStart = lNodeModel.getStartTimeInRow();
            int lRemaining = lNodeModel.getDuration();
            boolean lContinued = false;
            do {
                int lPiece = lRemaining;
                if (lRowDuration > 0 && lRow > 0 && lStart + lRemaining > lRowDuration && lStart < lRowDuration) {
                    lPiece = lRowDuration - lStart;
                }
                TimeLineNode lNode = makeTimeLineNode(lNodeModel, lPiece, lStart, lRow, lContinued);
                lNode.setUnits(fUnits);
                fNodesMap.add(lNode);
                fRows.computeIfAbsent(lRow, r -> new TimeLineRow(r, lRowDuration)).addNode(lNode);
                lRemaining -= lPiece;
                lRow++;
                lStart = 0;
                lContinued = true;
            } while (lRemaining > 0);
        }
        for (TimeLineNodeModel lOld : new ArrayList<>(fWatchedNodes)) {
            if (!lCurrent.contains(lOld)) {
                lOld.removePropertyChangeListener(fChangeListener);
                fWatchedNodes.remove(lOld);
            }
        }
        for (TimeLineRow lRowView : fRows.values()) {
            fRowsPanel.add(lRowView);
            lRowView.doLayout();
        }
        revalidate();
        repaint();
    }
}
