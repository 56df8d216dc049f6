package edu.belsavel.roman.apt.view;

import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.form.actions.TinaAction;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Shows forms in a window and works their components as a user does, on the event thread.
 */
final class RomanFormTesting {

    private RomanFormTesting() {
    }

    /** Shows the element's form in a window; the actions the form performs are added to oActions. */
    static JFrame show(TinaDocumentElement iElement, List<TinaAction> oActions) throws Exception {
        return onEdt(() -> {
            JFrame lFrame = new JFrame("Roman form test");
            lFrame.setContentPane(new JScrollPane(FormFactory.getForm(iElement, oActions::add)));
            lFrame.setSize(1200, 800);
            lFrame.setVisible(true);
            return lFrame;
        });
    }

    static <T> T onEdt(Callable<T> iWork) throws Exception {
        Object[] lResult = new Object[1];
        Exception[] lError = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                lResult[0] = iWork.call();
            } catch (Exception lException) {
                lError[0] = lException;
            }
        });
        if (lError[0] != null) {
            throw lError[0];
        }
        @SuppressWarnings("unchecked")
        T lT = (T) lResult[0];
        return lT;
    }

    static <C extends Component> List<C> find(Component iRoot, Class<C> iClass) {
        List<C> lFound = new ArrayList<>();
        if (iClass.isInstance(iRoot)) {
            lFound.add(iClass.cast(iRoot));
        }
        if (iRoot instanceof Container lContainer) {
            for (Component lChild : lContainer.getComponents()) {
                lFound.addAll(find(lChild, iClass));
            }
        }
        return lFound;
    }

    static AbstractButton button(Component iRoot, String iText) {
        return find(iRoot, AbstractButton.class).stream().filter(b -> iText.equals(b.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + iText));
    }

    /** Clicks the button, on the event thread, without waiting for what it does (e.g. a modal dialog). */
    static void clickLater(AbstractButton iButton) {
        SwingUtilities.invokeLater(iButton::doClick);
    }

    /** Waits for a showing window with a button of that text and clicks it. */
    static void answerDialog(String iButtonText) throws Exception {
        for (int i = 0; i < 100; i++) {
            AbstractButton lButton = onEdt(() -> {
                for (Window lWindow : Window.getWindows()) {
                    if (lWindow.isShowing() && !(lWindow instanceof JFrame)) {
                        for (AbstractButton lCandidate : find(lWindow, AbstractButton.class)) {
                            if (iButtonText.equals(lCandidate.getText())) {
                                return lCandidate;
                            }
                        }
                    }
                }
                return null;
            });
            if (lButton != null) {
                SwingUtilities.invokeLater(lButton::doClick);
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog with a " + iButtonText + " button");
    }

    /** Waits until the condition holds (checked on the event thread). */
    static void waitFor(Callable<Boolean> iCondition) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (onEdt(iCondition)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
