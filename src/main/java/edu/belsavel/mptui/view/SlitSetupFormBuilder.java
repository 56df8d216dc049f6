/*
 * Lays out the slit setup editor: a slitlet editor with two icon labels beside it, then a source
 * centering constraint editor with its caption. The icons are not filled in by appendEditors but
 * by the CoSI constraint cosiSlitletIcon. That constraint reads the model's slitlet and sweet spot
 * throughput and shows their icons, clearing either icon when the model or the value is null.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.jwst.msa.instrument.MSA_SLITLET;
import edu.belsavel.jwst.msa.instrument.SWEETSPOT_THROUGHPUT;
import edu.belsavel.mptui.model.SlitSetup;
import edu.belsavel.tina.form.TinaFormBuilder;

import javax.swing.JLabel;

public class SlitSetupFormBuilder extends TinaFormBuilder<SlitSetup> {

    /**
     * Both icon labels are created once and kept as fields, so cosiSlitletIcon can update them
     * whether or not the form has been rebuilt.
     */
    private final JLabel fSlitletIcon = new JLabel();
    private final JLabel fSlitIcon = new JLabel();

    public SlitSetupFormBuilder() {
        Cosi.completeInitialization(this, SlitSetupFormBuilder.class);
    }

    @Override
    protected String getColumnSpec() {
        return "right:max(85dlu;pref), 5dlu,fill:max(80dlu;pref), 3dlu, left:max(10dlu;pref), 3dlu, left:max(10dlu;pref), 3dlu, fill:max(80dlu;pref), 3dlu, left:max(80dlu;pref):grow";
    }

    @Override
    protected void appendEditors() {
        appendFieldLabel("Slitlet");
        appendFieldEditor("Slitlet", 1);
        append(fSlitletIcon, 1);
        append(fSlitIcon, 1);

        appendFieldEditor("Source Centering Constraint", 1);
        append(new JLabel("Source Centering Constraint"));
    }

    @CosiConstraint(priority = 40)
    private void cosiSlitletIcon() {

        // Get the slitlet property.
        final MSA_SLITLET lSlitlet = getFormModel() == null ? null : getFormModel().getSlitlet();
        // A missing model and a null slitlet both give a null icon, which leaves the label empty.
        fSlitletIcon.setIcon(lSlitlet == null ? null : lSlitlet.getIcon());

        // Get the slit property.
        final SWEETSPOT_THROUGHPUT lThroughput = getFormModel() == null ? null : getFormModel().getSweetSpotThroughput();
        // The second label shows the throughput's icon, not the slitlet's, so the two icons can
        // change independently.
        fSlitIcon.setIcon(lThroughput == null ? null : lThroughput.getIcon());

    }

}
