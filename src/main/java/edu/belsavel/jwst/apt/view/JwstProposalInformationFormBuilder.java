/*
 * Builds the edit form of the proposal information: title, ID, cycle, category and PI in call
 * order, then the abstract under its own separator.
 */
package edu.belsavel.jwst.apt.view;

import edu.belsavel.jwst.apt.model.JwstProposalInformation;
import edu.belsavel.tina.form.TinaFormBuilder;

/**
 * Form of the JWST proposal information.
 */
public class JwstProposalInformationFormBuilder extends TinaFormBuilder<JwstProposalInformation> {

    @Override
    protected void appendEditors() {
        appendFieldRow(JwstProposalInformation.TITLE, -1000);
        appendFieldRow(JwstProposalInformation.PROPOSAL_ID, -1000);
        appendFieldRow(JwstProposalInformation.CYCLE, -1000);
        appendFieldRow(JwstProposalInformation.CATEGORY, -1000);
        appendFieldRow(JwstProposalInformation.PI, -1000);
        // The abstract row is appended last so it sits under this heading.
        appendSeparator("Abstract");
        appendFieldRow(JwstProposalInformation.ABSTRACT, -1000);
    }
}
