/*
 * Lays out a manual-configuration form as a column of rows: a configuration editor with usage text
 * beneath it, then name, base pointing, dispersion and cross-dispersion offsets in shutters, and
 * master background. Section separators come from a tabbed-pane separator provider.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.mptui.model.ManualConfigurationModel;
import edu.belsavel.tina.form.TabbedPaneSeparatorProvider;
import edu.belsavel.tina.form.TinaFormBuilder;

public class ManualConfigurationFormBuilder extends TinaFormBuilder<ManualConfigurationModel> {
    public ManualConfigurationFormBuilder() {
        // The separator provider is installed before completeInitialization is called.
        setSeparatorProvider(new TabbedPaneSeparatorProvider());
        Cosi.completeInitialization(this, ManualConfigurationFormBuilder.class);
    }

    @Override
    protected String getColumnSpec() {
        return "right:max(85dlu;pref), " + "5dlu," + "fill:max(10dlu;pref):grow, 3dlu, " + "fill:max(80dlu;pref), 3dlu, "
                + "fill:max(80dlu;pref)";
    }

    @Override
    protected void appendEditors() {
        appendFieldRow("Configuration", -1000);
        // The usage text sits directly under the configuration editor it describes.
        appendExplanatoryTextRow("Left click to open/close shutters. Option/Alt + Left click to open/close columns.");
        appendFieldRow("Configuration Name", -1000);
        appendFieldRow("Base Pointing", -1000);
        appendEditorAndLabel("Dispersion Offset (Shutters)", -1000);
        appendEditorAndLabel("Cross-Dispersion Offset (Shutters)", -1000);
        appendFieldRow("Master Background", -1000);
    }
}
