package edu.belsavel.hst.apt.view;

import edu.belsavel.hst.apt.model.HstProposalInformation;
import edu.belsavel.tina.form.TinaFormBuilder;

/**
 * Form of the HST proposal information.
 */
public class HstProposalInformationFormBuilder extends TinaFormBuilder<HstProposalInformation> {

    @Override
    protected void appendEditors() {
        appendFieldRow(HstProposalInformation.TITLE, -1000);
        appendFieldRow(HstProposalInformation.PHASE2_ID, -1000);
        appendFieldRow(HstProposalInformation.CYCLE, -1000);
        appendFieldRow(HstProposalInformation.CATEGORY, -1000);
        appendFieldRow(HstProposalInformation.PI, -1000);
        appendFieldRow(HstProposalInformation.COIS, -1000);
        appendSeparator("Abstract");
        appendFieldRow(HstProposalInformation.ABSTRACT, -1000);
        if (getFormModel().getPhase1Information() != null) {
            appendSeparator("Phase I");
            appendForm(getFormModel().getPhase1Information(), -1000);
        }
    }
}
