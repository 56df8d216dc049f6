package edu.belsavel.jwst.apt.mpt;

import edu.belsavel.tina.form.TinaFormBuilder;

/**
 * Form of an MSA catalog: its name and what it holds (the data itself is not edited here).
 */
public class JwstMsaCatalogFormBuilder extends TinaFormBuilder<JwstMsaCatalog> {

    @Override
    protected void appendEditors() {
        appendFieldRow(JwstMsaCatalog.NAME, -1000);
        String lSummary;
        try {
            lSummary = getFormModel().getSources().size() + " sources";
        } catch (IllegalArgumentException lException) {
            lSummary = lException.getMessage();
        }
        appendExplanatoryTextRow(lSummary);
    }

    @Override
    protected boolean shouldRebuildForm() {
        boolean lRebuild = super.shouldRebuildForm();
        if (getFormModel() != null) {
            getFormModel().getData();
        }
        return lRebuild;
    }
}
