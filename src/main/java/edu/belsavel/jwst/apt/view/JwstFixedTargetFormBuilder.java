/*
 * Builds the edit form of a JWST fixed target. Rows appear in call order: name and coordinates
 * first, then proper motion, epoch and parallax under their own separator.
 */
package edu.belsavel.jwst.apt.view;

import edu.belsavel.apt.model.FixedTarget;
import edu.belsavel.apt.model.Target;
import edu.belsavel.jwst.apt.model.JwstFixedTarget;
import edu.belsavel.tina.form.TinaFormBuilder;

/**
 * Form of a JWST fixed target: name and position, then proper motion and parallax.
 */
public class JwstFixedTargetFormBuilder extends TinaFormBuilder<JwstFixedTarget> {

    @Override
    protected void appendEditors() {
        appendFieldRow(Target.NAME, -1000);
        appendFieldRow(FixedTarget.COORDINATES, -1000);
        // The separator heads the rows appended after it.
        appendSeparator("Proper Motion and Parallax");
        appendFieldRow(JwstFixedTarget.RA_PM, -1000);
        appendFieldRow(JwstFixedTarget.DEC_PM, -1000);
        appendFieldRow(JwstFixedTarget.EPOCH, -1000);
        appendFieldRow(JwstFixedTarget.PARALLAX, -1000);
    }
}
