package edu.belsavel.bot.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Helpers for the buttons of the Bright Object Tool views.
 */
public final class BotViewButtons {

    private BotViewButtons() {
    }

    /**
     * Disables its button while buttonPressed() runs, so a second click cannot start the action
     * again before it returns.
     */
    public abstract static class DisablingButtonListener implements ActionListener {

        private final JButton fButton;

        public DisablingButtonListener(JButton iButton) {
            fButton = iButton;
        }

        @Override
        public final void actionPerformed(ActionEvent iEvent) {
            boolean lWasEnabled = fButton.isEnabled();
            fButton.setEnabled(false);
            try {
                buttonPressed();
            } finally {
                fButton.setEnabled(lWasEnabled);
            }
        }

        public abstract void buttonPressed();
    }
}
