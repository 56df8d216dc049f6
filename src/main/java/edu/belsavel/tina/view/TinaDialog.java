package edu.belsavel.tina.view;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

/**
 * The program's dialogs: Escape or the platform's close-window keys (Ctrl-W, Cmd-W) hide them.
 */
public class TinaDialog extends JDialog {

    public TinaDialog() {
        super();
        registerWindowClosingKeys(this, e -> setVisible(false));
    }

    public TinaDialog(Window iOwner, String iTitle) {
        super(iOwner, iTitle);
        registerWindowClosingKeys(this, e -> setVisible(false));
    }

    /** Escape and the close-window keys run iAction while iWindow has the focus. */
    public static void registerWindowClosingKeys(RootPaneContainer iWindow, ActionListener iAction) {
        int lMenuMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        JComponent lRoot = iWindow.getRootPane();
        for (KeyStroke lKey : new KeyStroke[]{KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                              KeyStroke.getKeyStroke(KeyEvent.VK_W, lMenuMask)}) {
            lRoot.registerKeyboardAction(iAction, lKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
    }
}
