package edu.belsavel.apt.view;

import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.tina.form.TinaFormCellEditorsInfo;

/**
 * The special field editors of a proposal document's form builder.
 */
public abstract class DocumentModelFormCellEditorsInfo<B extends TinaFormBuilder<?>> extends TinaFormCellEditorsInfo<B> {
}
