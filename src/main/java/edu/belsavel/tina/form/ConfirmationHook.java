package edu.belsavel.tina.form;

import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.List;

/**
 * Asked by table controls before they remove elements; the removal goes ahead only when it
 * answers true.
 */
public interface ConfirmationHook {

    boolean canRemove(List<TinaDocumentElement> iElements);
}
