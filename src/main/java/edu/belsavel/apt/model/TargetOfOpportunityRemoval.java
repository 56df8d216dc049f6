package edu.belsavel.apt.model;

import edu.belsavel.utilities.view.TinaOptionPane;

import javax.swing.JOptionPane;

/**
 * Asks before a Target of Opportunity requirement is removed from a program that already has
 * execution plans, whose activities were made with it.
 */
public final class TargetOfOpportunityRemoval {

    private TargetOfOpportunityRemoval() {
    }

    /** True when the user confirms the removal. */
    public static boolean proceedWithToORemoval() {
        return TinaOptionPane.showConfirmDialog(null,
                "This program already has Execution Plans, made while it was a Target of Opportunity.\n"
                + "Removing the Target of Opportunity requirement does not change them.\nRemove it anyway?",
                "Remove Target of Opportunity?", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
    }
}
