/*
 * Builds a form for an aperture position angle: an editor with its label, plus a status label
 * whose icon and text a CoSI constraint method refreshes from the form model.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.mptui.model.AperturePA;
import edu.belsavel.tina.TinaConstants;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.utilities.SystemProperties;

import javax.swing.JLabel;

public class AperturePaFormBuilder<T extends AperturePA> extends TinaFormBuilder<T> {

    private JLabel fThetaLabel = new JLabel();

    public AperturePaFormBuilder() {
        Cosi.completeInitialization(this, AperturePaFormBuilder.class);
    }

    @Override
    protected String getColumnSpec() {
        return        "right:max(85dlu;pref), 5dlu," +
                   "fill:max(50dlu;pref), 3dlu, " +
                   "fill:max(50dlu;pref), 3dlu, " +
                   "fill:max(50dlu;pref), 3dlu, " +
                   "fill:max(50dlu;pref), 3dlu, " +
                   "left:max(10dlu;pref):grow";
    }

    @Override
    protected void appendEditors() {
        appendEditorAndLabel("Aperture PA", 3);
        append(fThetaLabel, -1000);
    }

    /**
     * Does nothing until a form model is set. The icon shows loading while the model is computing.
     * In developer mode the text also gives the true angle to target in degrees to four decimal
     * places, or Unknown when no angle is present; otherwise the label holds only the empty HTML
     * wrapper.
     */
    @CosiConstraint
    private void cosiConfigureLabel() {
        if (getFormModel() != null) {
            String status = "";
            if (SystemProperties.isDeveloperMode()) {
                status += String.format(" (True Angle to Target = %s)", getFormModel().getTheta().map(t -> String.format("%.4f Degrees", t.inDegrees())).orElse("Unknown"));
            }
            fThetaLabel.setIcon(getFormModel().isComputing() ? TinaConstants.ASYNC_LOADING : TinaConstants.NONEICON);
            fThetaLabel.setText("<html><small><i>" + status);
        }
    }
}
