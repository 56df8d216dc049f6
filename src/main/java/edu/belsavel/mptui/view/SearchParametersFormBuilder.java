/*
 * Builds the search-parameters form. Its label texts and optional fields depend on the model's
 * weight and Monte-Carlo flags, and developer mode adds the spectral-overlap fields.
 * shouldRebuildForm reads both flags so that changing either one rebuilds the form with updated
 * content.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.mptui.model.SearchParametersModel;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.utilities.SystemProperties;

import javax.swing.JLabel;

public class SearchParametersFormBuilder extends TinaFormBuilder<SearchParametersModel> {

    public SearchParametersFormBuilder() {
        Cosi.completeInitialization(this, SearchParametersFormBuilder.class);
    }

    @Override
    protected String getColumnSpec() {
        // This has the same six content columns as the search-grid form, but the first column is
        // left-aligned and the third is narrower.
        return "left:max(85dlu;pref), 5dlu,fill:max(80dlu;pref), 3dlu, left:max(10dlu;pref), 3dlu, left:max(10dlu;pref), 3dlu, fill:max(80dlu;pref), 3dlu, left:max(80dlu;pref):grow";
    }

    @Override
    protected void appendEditors() {
        appendCheckboxWithLabel("Use Weights", 1);
        // The label reflects the weights flag at build time, so it only changes when the form is
        // rebuilt.
        this.append(new JLabel(String.format("Use %s for quality assessment.", getFormModel().isUseWeights() ? "sum of target weights" : "number of targets")), -1000);

        appendCheckboxWithLabel("Enable Monte-Carlo", 1);
        // The shuffle count editor appears only while Monte-Carlo is enabled, which depends on the
        // rebuild reading that flag.
        if (getFormModel().isUseMonteCarlo()) {
            appendFieldEditor("Monte-Carlo Shuffles", 3);
            this.append(new JLabel("<html><font color=#404040>shuffles"), -1000);
        }

        nextLine();
        appendCheckboxWithLabel("Allow the opening of shutters containing multiple sources", -1000);
        nextLine();
        appendCheckboxWithLabel("Allow sources in areas affected by stuck open shutters", -1000);
        nextLine();
        // The hint includes the model's default count. Example: a default of 3 gives "Enter N*3
        // for N target sets."
        addFieldWithExplanation("Number of configurations", String.format("Enter N*%s for N target sets.", getFormModel().getDefaultNumberOfConfigs()));
        appendExplanatoryTextRow("If 'Number of configurations' is empty, tool will continue until all primary candidates are planned, or no more can be added to the plan.");

        // The spectral overlap fields are shown only in developer mode.
        if (SystemProperties.isDeveloperMode()) {
            appendFieldRow("Spectral Overlap Shutter Offset File", 7);
            appendFieldRow("Spectral Overlap Threshold", 3);
        }
    }

    /**
     * Writes a label, a one-column editor and a trailing explanation label, then ends the row.
     */
    private void addFieldWithExplanation(String iFieldName, String iExplanation) {
        this.appendFieldLabel(iFieldName);
        this.appendFieldEditor(iFieldName, 1);
        this.append(new JLabel(iExplanation), -1000);
        this.nextLine();
    }

    @Override
    protected boolean shouldRebuildForm() {
        if (getFormModel() != null) {
            // trigger rebuild to update the label.
            getFormModel().isUseWeights();
            getFormModel().isUseMonteCarlo();
            return true;
        } else {
            return super.shouldRebuildForm();
        }
    }
}
