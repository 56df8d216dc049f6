/*
 * Builds Swing forms for FormTestElement through FormFactory.getForm and drives them as a user
 * would. It types into the text field, clicks the check box and picks from the combo box, then
 * checks that the editors write their fields and that field changes show in the editors. It also
 * checks that an empty required field marks its label with an icon and a tooltip until it has a
 * value. Last, a builder registered for a subclass is used for it and rebuilds when a field it
 * reads changes, while the superclass falls back to the default form.
 */
package edu.belsavel.tina.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class TinaFormBuilderTest {

    /**
     * Depth-first search of the whole component tree: a matching container is both collected and
     * searched, so results come in tree order and get(0) below picks the first editor of each
     * kind.
     */
    private static <C extends Component> List<C> find(Container iRoot, Class<C> iClass) {
        List<C> lFound = new ArrayList<>();
        for (Component lChild : iRoot.getComponents()) {
            if (iClass.isInstance(lChild)) {
                lFound.add(iClass.cast(lChild));
            }
            if (lChild instanceof Container lContainer) {
                lFound.addAll(find(lContainer, iClass));
            }
        }
        return lFound;
    }

    /**
     * orElseThrow makes a missing label fail the test at once instead of yielding null.
     */
    private static JLabel label(Container iForm, String iText) {
        return find(iForm, JLabel.class).stream().filter(l -> iText.equals(l.getText())).findFirst().orElseThrow();
    }

    @Test
    void editorsWriteTheirFieldsAndFollowThem() {
        FormTestElement lElement = new FormTestElement();
        JComponent lForm = FormFactory.getForm(lElement, null);

        JTextField lName = find(lForm, JTextField.class).get(0);
        lName.setText("M31");
        // setText fires no ActionEvent; postActionEvent sends one as pressing Enter would, and the
        // assertion depends on that event reaching the field.
        lName.postActionEvent();
        assertEquals("M31", lElement.fName.get());

        find(lForm, JCheckBox.class).get(0).doClick();
        assertEquals(Boolean.TRUE, lElement.fFlag.get());

        JComboBox<?> lMode = find(lForm, JComboBox.class).get(0);
        lMode.setSelectedItem("Slow");
        assertEquals("Slow", lElement.fMode.get());

        // A change made elsewhere shows in the editor.
        lElement.fName.set("M33");
        assertEquals("M33", lName.getText());
    }

    @Test
    void requiredEmptyFieldShowsItsDiagnosticBesideIt() {
        FormTestElement lElement = new FormTestElement();
        JComponent lForm = FormFactory.getForm(lElement, null);
        JLabel lLabel = label(lForm, "Name");
        assertNotNull(lLabel.getIcon());
        assertTrue(lLabel.getToolTipText().contains("Name is required."), lLabel.getToolTipText());

        lElement.fName.set("M31");
        assertNull(lLabel.getIcon());
        assertNull(label(lForm, "Mode").getIcon());
    }

    @Test
    void registeredBuilderIsUsedForItsClassAndRebuildsOnWhatItReads() {
        FormFactory.registerFormBuilder(FormTestElement.Special.class, new TinaFormBuilder<FormTestElement.Special>() {
            @Override
            protected boolean shouldRebuildForm() {
                // True once the model has a flag value, so the form is rebuilt when the flag
                // changes: the label reads "Special false" first and "Special true" after the set.
                return getFormModel() != null && getFormModel().fFlag.get() != null;
            }

            @Override
            protected void appendEditors() {
                append(new JLabel("Special " + getFormModel().fFlag.get()), -1000);
            }
        });
        FormTestElement.Special lSpecial = new FormTestElement.Special();
        JComponent lForm = FormFactory.getForm(lSpecial, null);
        assertNotNull(label(lForm, "Special false"));

        lSpecial.fFlag.set(true);
        assertNotNull(label(lForm, "Special true"));

        // The superclass has no builder: the default one shows all fields.
        JComponent lDefault = FormFactory.getForm(new FormTestElement(), null);
        // The default form shows one label for each of the three fields.
        assertEquals(3, find(lDefault, JLabel.class).stream()
                .filter(l -> List.of("Name", "Flag", "Mode").contains(l.getText())).count());
    }
}
