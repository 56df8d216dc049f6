package edu.belsavel.utilities.view;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * The program's dialogs: {@link JOptionPane}'s, plus messages the user may switch off ("Do not
 * show this message again", remembered under their key in the user preferences). In batch mode
 * ({@link #sIsBatch}) nothing is shown: messages are printed to standard output, confirmations
 * answer OK and option dialogs answer their initial value.
 */
public final class TinaOptionPane {

    /** True when the program runs without a user (batch mode); set by the program's start. */
    public static boolean sIsBatch = false;

    private static final String OK = "OK";

    private TinaOptionPane() {
    }

    public static void showMessageDialog(Component iParent, Object iMessage) {
        showMessageDialog(iParent, iMessage, "Message", JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showMessageDialog(Component iParent, Object iMessage, String iTitle, int iMessageType) {
        if (sIsBatch) {
            printMessage(iMessage);
        } else {
            JOptionPane.showMessageDialog(iParent, iMessage, iTitle, iMessageType);
        }
    }

    /** An information message that the user can switch off; iKey names it in the preferences. */
    public static void showMessageDialog(Component iParent, Object iMessage, String iKey) {
        showMessageDialog(iParent, iMessage, "Message", JOptionPane.INFORMATION_MESSAGE, null, iKey, new Action[0]);
    }

    public static void showMessageDialog(Component iParent, Object iMessage, String iTitle, int iMessageType,
            String iKey, Action[] iActions) {
        showMessageDialog(iParent, iMessage, iTitle, iMessageType, null, iKey, iActions);
    }

    /**
     * A message that the user can switch off (iKey names it in the preferences), with a button for
     * each of iActions before the OK button; pressing one performs the action and closes the
     * dialog.
     */
    public static void showMessageDialog(Component iParent, Object iMessage, String iTitle, int iMessageType,
            Icon iIcon, String iKey, Action[] iActions) {
        Preferences lPrefs = Preferences.userNodeForPackage(TinaOptionPane.class);
        if (lPrefs.getBoolean(iKey, false)) {
            return;
        }
        if (sIsBatch) {
            printMessage(iMessage);
            return;
        }
        JCheckBox lDontShow = new JCheckBox("Do not show this message again");
        Box lBox = Box.createVerticalBox();
        lBox.add(iMessage instanceof Component ? (Component) iMessage : new javax.swing.JLabel(toHtml(iMessage)));
        lBox.add(Box.createVerticalStrut(8));
        lBox.add(lDontShow);
        Object[] lOptions = new Object[iActions.length + 1];
        for (int i = 0; i < iActions.length; i++) {
            lOptions[i] = iActions[i].getValue(Action.NAME);
        }
        lOptions[iActions.length] = OK;
        int lChoice = JOptionPane.showOptionDialog(iParent, lBox, iTitle, JOptionPane.DEFAULT_OPTION, iMessageType,
                iIcon, lOptions, OK);
        if (lDontShow.isSelected()) {
            lPrefs.putBoolean(iKey, true);
        }
        if (lChoice >= 0 && lChoice < iActions.length) {
            iActions[lChoice].actionPerformed(new ActionEvent(lBox, ActionEvent.ACTION_PERFORMED, String.valueOf(lOptions[lChoice])));
        }
    }

    public static int showConfirmDialog(Component iParent, Object iMessage, String iTitle, int iOptionType) {
        return showConfirmDialog(iParent, iMessage, iTitle, iOptionType, JOptionPane.QUESTION_MESSAGE);
    }

    /** In batch mode this prints the message and returns {@link JOptionPane#OK_OPTION} (YES). */
    public static int showConfirmDialog(Component iParent, Object iMessage, String iTitle, int iOptionType,
            int iMessageType) {
        if (sIsBatch) {
            printMessage(iMessage);
            return JOptionPane.OK_OPTION;
        }
        return JOptionPane.showConfirmDialog(iParent, iMessage, iTitle, iOptionType, iMessageType);
    }

    /** In batch mode this prints the message and returns the index of iInitialValue in iOptions (0 if absent). */
    public static int showOptionDialog(Component iParent, Object iMessage, String iTitle, int iOptionType,
            int iMessageType, Icon iIcon, Object[] iOptions, Object iInitialValue) {
        if (sIsBatch) {
            printMessage(iMessage);
            if (iOptions != null) {
                for (int i = 0; i < iOptions.length; i++) {
                    if (iOptions[i] != null && iOptions[i].equals(iInitialValue)) {
                        return i;
                    }
                }
            }
            return 0;
        }
        return JOptionPane.showOptionDialog(iParent, iMessage, iTitle, iOptionType, iMessageType, iIcon, iOptions,
                iInitialValue);
    }

    private static void printMessage(Object iMessage) {
        System.out.println("Message: " + iMessage);
    }

    private static String toHtml(Object iMessage) {
        String lText = String.valueOf(iMessage);
        if (lText.startsWith("<html>")) {
            return lText;
        }
        return "<html>" + lText.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>";
    }
}
