/*
 * Lays out a GratingFilterModel form on an eleven-column grid. The first row holds a labelled
 * grating/filter editor spanning two columns, and its scroll pane's height is fixed at 215 pixels.
 * Unless the model reports prism-only, an indented second row follows with a multiple-sources
 * checkbox, a minimum-separation editor and a "Shutters" unit label. The form asks to rebuild
 * whenever a model is present.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.mptui.model.GratingFilterModel;
import edu.belsavel.tina.form.TinaFormBuilder;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class GratingFilterFormBuilder extends TinaFormBuilder<GratingFilterModel> {

    public GratingFilterFormBuilder() {
        Cosi.completeInitialization(this, GratingFilterFormBuilder.class);
    }

    @Override
    protected String getColumnSpec() {
        // Field columns alternate with 5dlu or 3dlu gaps, and only the last column grows to take
        // extra width.
        return "left:max(85dlu;pref), " + "5dlu," + "fill:max(80dlu;pref), " + "3dlu, "
                + "fill:max(30dlu;pref), " + "3dlu, " + "fill:max(30dlu;pref), " + "3dlu, " + "fill:max(30dlu;pref), " + "3dlu, "
                + "left:max(80dlu;pref):grow";

    }

    @Override
    protected void appendEditors() {
        appendFieldLabel("Grating/Filter");
        Component lScrollPane = appendFieldEditor("Grating/Filter", 2);
        assert lScrollPane instanceof JScrollPane;
        // Keeps the editor's preferred width but replaces its preferred height with 215.
        lScrollPane.setPreferredSize(new Dimension(lScrollPane.getPreferredSize().width, 215));
        nextLine();

        // An offset of 2 skips the label column and its gap, so this row starts under the editor
        // column.
        setLeadingColumnOffset(2);
        if (!getFormModel().isOnlyPrism()) {
            appendCheckboxWithLabel("Multiple Sources Per Row", 1);
            appendEditorAndLabel("Min. Separation", 1);
            append(new JLabel("<html><font color=#404040>" + " Shutters"));
            nextLine();
        }

        // Reset so that later rows start at the label column again.
        setLeadingColumnOffset(0);
        nextLine();

    }

    @Override
    protected boolean shouldRebuildForm() {
        if (getFormModel() != null) {
            // Read these so that a change to either of them triggers a rebuild
            getFormModel().getContext();
            getFormModel().allowContamination();
            return true;
        }
        return false;
    }

}
