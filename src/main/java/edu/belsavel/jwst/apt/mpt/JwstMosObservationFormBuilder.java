package edu.belsavel.jwst.apt.mpt;

import edu.belsavel.jwst.apt.model.JwstObservation;
import edu.belsavel.jwst.apt.model.JwstProposalSpecification;
import edu.belsavel.jwst.apt.view.JwstObservationFormBuilder;
import edu.belsavel.mptui.view.MptUi;
import edu.belsavel.tina.controller.AbstractTinaController;

/**
 * The form of a JWST observation; for a NIRSpec MultiObject Spectroscopy observation it goes on
 * with the MSA plan the observation was made from and the MSA planning panel, working on the
 * proposal's planning context with this observation as the one plans update.
 */
public class JwstMosObservationFormBuilder extends JwstObservationFormBuilder {

    private MptUi fMptUi = null;

    @Override
    protected void appendEditors() {
        super.appendEditors();
        JwstObservation lObservation = getFormModel();
        if (JwstMptHost.MOS_TEMPLATE.equals(lObservation.getTemplate())
                && lObservation.getTinaDocument() instanceof JwstProposalSpecification lProposal) {
            appendFieldRow(JwstObservation.MSA_PLAN, -1000);
            appendSeparator("MSA Planning");
            JwstMptHost lHost = JwstMptHost.forProposal(lProposal);
            lHost.setObservation(lObservation);
            MptUi lUi = getMptUi();
            lUi.setController(AbstractTinaController.getController());
            lUi.setDocument(lProposal);
            lUi.contextSelected(lHost.getContext());
            append(lUi, -1000);
        }
    }

    /** The form is laid out anew when the template changes, to show or hide the panel. */
    @Override
    protected boolean shouldRebuildForm() {
        boolean lRebuild = super.shouldRebuildForm();
        if (getFormModel() != null) {
            getFormModel().getTemplate();
        }
        return lRebuild;
    }

    /** The planning panel, made once for this builder. */
    public MptUi getMptUi() {
        if (fMptUi == null) {
            fMptUi = new MptUi();
        }
        return fMptUi;
    }
}
