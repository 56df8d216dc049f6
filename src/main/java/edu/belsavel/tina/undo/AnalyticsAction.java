package edu.belsavel.tina.undo;

import edu.belsavel.apt.tracking.AnalyticsTracker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

/**
 * Records a usage event with the {@link AnalyticsTracker} each time a button is pressed.
 */
public class AnalyticsAction implements ActionListener {

    private final AnalyticsTracker.Category fCategory;
    private final String fAction;
    private final AbstractButton fButton;

    private AnalyticsAction(AbstractButton iButton, AnalyticsTracker.Category iCategory, String iAction) {
        fButton = iButton;
        fCategory = iCategory;
        fAction = iAction;
    }

    /** Tracks presses of iButton under iCategory, named by the button's text; returns iButton. */
    public static <T extends AbstractButton> T addAnalytics(T iButton, AnalyticsTracker.Category iCategory) {
        return addAnalytics(iButton, iCategory, null);
    }

    /** Tracks presses of iButton under iCategory, named iAction; returns iButton. */
    public static <T extends AbstractButton> T addAnalytics(T iButton, AnalyticsTracker.Category iCategory,
            String iAction) {
        iButton.addActionListener(new AnalyticsAction(iButton, iCategory, iAction));
        return iButton;
    }

    /** Tracks presses of iButton under iCategory, named by the button's text. */
    public static void addListner(AbstractButton iButton, AnalyticsTracker.Category iCategory) {
        addAnalytics(iButton, iCategory);
    }

    @Override
    public void actionPerformed(ActionEvent iEvent) {
        AnalyticsTracker.getInstance().trackEvent(fCategory, (fAction != null) ? fAction : fButton.getText());
    }
}
