package edu.belsavel.tina.form.actions;

import edu.belsavel.tina.controller.TinaController;
import edu.belsavel.tina.model.TinaDocumentElement;

/**
 * Makes an element the only selected element, and so the lead of the context.
 */
public class ChangeContextAction implements TinaAction {

    private final TinaDocumentElement fElement;

    public ChangeContextAction(TinaDocumentElement iElement) {
        fElement = iElement;
    }

    @Override
    public void performAction(TinaController iController) {
        iController.getContext().setSelections(new TinaDocumentElement[] {fElement});
    }

    @Override
    public String toString() {
        return "Select " + fElement;
    }
}
