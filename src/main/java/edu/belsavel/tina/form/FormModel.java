package edu.belsavel.tina.form;

/**
 * What a {@link TinaFormBuilder} lays out: every document element is one. The builder finds the
 * fields it shows through the model's properties when the model is a document element.
 */
public interface FormModel {
}
