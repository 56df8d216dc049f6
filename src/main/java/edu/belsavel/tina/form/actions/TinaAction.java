package edu.belsavel.tina.form.actions;

import edu.belsavel.tina.controller.TinaController;

/**
 * Something a form asks the program to do, carried out with the controller by the form's
 * {@link TinaActionPerformer}.
 */
public interface TinaAction {

    void performAction(TinaController iController);
}
