/*
 * Builds a debugging form with two field rows and a line of guide star cache statistics read from
 * the model's context.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.model.DebuggingParametersModel;
import edu.belsavel.mptui.model.MptUIModelImpl;
import edu.belsavel.tina.form.TinaFormBuilder;

import java.util.Optional;

public class DebuggingParametersFormBuilder extends TinaFormBuilder<DebuggingParametersModel> {

    public DebuggingParametersFormBuilder() {
        Cosi.completeInitialization(this, DebuggingParametersFormBuilder.class);
    }

    @Override
    protected String getColumnSpec() {
        return "left:max(85dlu;pref), 5dlu," +
               "fill:max(80dlu;pref), 3dlu, " +
               "left:max(10dlu;pref), 3dlu, " +
               "left:max(10dlu;pref), 3dlu, " +
               "fill:max(80dlu;pref), 3dlu, " +
               "left:max(80dlu;pref):grow";
    }

    @Override
    protected void appendEditors() {
        appendFieldRow("Save Heatmap Directory", -1000);
        appendFieldRow("Always No Guide Stars", -1000);
        // The text is fixed when the editors are appended and formats the Optional itself. Without
        // a model, context or stats it reads Optional.empty, and with stats the value appears
        // wrapped in Optional[...].
        appendExplanatoryTextRow(String.format("GS Cache Stats: %s", Optional.ofNullable(getFormModel())
                                                                             .map(MptUIModelImpl::getContext)
                                                                             .map(MptUIContext::getCacheStats)));
    }
}
