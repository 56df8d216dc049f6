package edu.belsavel.schedulability.view;

import edu.belsavel.schedulability.model.StData;
import javax.swing.JFrame;

/** A window showing the schedulability tree of some data (e.g. a group's guide-star windows). */
public class StPopupGroupFrame extends JFrame {
    private final StSchedulabilityTreeView fDisplay;

    public StPopupGroupFrame(String iTitle, StData iData) {
        super(iTitle);
        fDisplay = new StSchedulabilityTreeView(iData);
        getContentPane().add(fDisplay);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(600, 400);
    }

    public StSchedulabilityTreeView getDisplay() {
        return fDisplay;
    }
}
