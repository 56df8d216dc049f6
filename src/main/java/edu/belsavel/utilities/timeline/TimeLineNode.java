package edu.belsavel.utilities.timeline;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;

/**
 * The view of one piece of a node in one row of a timeline: a bar from its start for its
 * duration, with a label below it and a tool tip. Subclasses give the label text, tool tip, size
 * and painting through the hook methods.
 */
public class TimeLineNode extends JComponent implements MouseListener
{
    protected static NumberFormat sIntegerFormatter = NumberFormat.getIntegerInstance();

    protected TimeLineNodeModel fModel;
    /** Display units of times in labels and tool tips (see TimeLine.formatValue). */
    protected String fUnits = TimeLine.SECONDS;
    /** Vertical offset of the bar from the row's bar line, in pixels. */
    protected int yOffset = 0;
    /** Layer of the bar in its row; higher layers are drawn on top. */
    protected int fPaneLayer = JLayeredPane.DEFAULT_LAYER + 10;
    protected boolean fSelected = false;
    protected String labelText = "";
    /** Resets the label when a model property it shows changes. */
    protected PropertyChangeListener fLabelListener = e -> resetLabel();
    /** Resets the tool tip when a model property it shows changes. */
    protected PropertyChangeListener fToolTipListener = e -> resetToolTipText();

    private final int fDuration;
    private final int fStartTimeInRow;
    private final int fRow;
    private final boolean fContinued;
    final JLabel fLabel = new JLabel();
    JComponent fAuxComponent = null;

    public TimeLineNode(TimeLineNodeModel iModel, int iDuration, int iStartTimeInRow, int iRow, boolean iContinued)
    {
        fModel = iModel;
        fDuration = iDuration;
        fStartTimeInRow = iStartTimeInRow;
        fRow = iRow;
        fContinued = iContinued;
        fLabel.setFont(fLabel.getFont().deriveFont(10f));
        addMouseListener(this);
        setupPanel();
    }

    /** Hook: sets the size and offset of the bar. */
    public void setupPanel()
    {
    }

    /** Hook: the text shown below the bar. */
    public String computeLabelText()
    {
        return "";
    }

    /** Hook: the tool tip of the bar. */
    public String computeToolTipText()
    {
        return labelText;
    }

    /** Hook: a component shown after the label, or null. */
    public JComponent computeLabelAuxComponent()
    {
        return null;
    }

    public void resetLabel()
    {
        labelText = computeLabelText();
        fLabel.setText(labelText);
        fLabel.setToolTipText(getToolTipText());
        fAuxComponent = computeLabelAuxComponent();
        if (getParent() != null) {
            getParent().revalidate();
            getParent().repaint();
        }
    }

    public void resetToolTipText()
    {
        setToolTipText(computeToolTipText());
        fLabel.setToolTipText(getToolTipText());
    }

    public Integer getPaneLayer()
    {
        return fPaneLayer;
    }

    /** True if this piece continues the node from an earlier row. */
    public boolean getContinued()
    {
        return fContinued;
    }

    public boolean getSelected()
    {
        return fSelected;
    }

    public void setSelected(boolean iSelected)
    {
        fSelected = iSelected;
        repaint();
    }

    public int getDuration()
    {
        return fDuration;
    }

    public int getStartTimeInRow()
    {
        return fStartTimeInRow;
    }

    int getRow()
    {
        return fRow;
    }

    void setUnits(String iUnits)
    {
        fUnits = iUnits;
        resetLabel();
        resetToolTipText();
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }
}
