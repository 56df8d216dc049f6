package edu.belsavel.tina.form.actions;

/**
 * Carries out the actions of the forms it is given to.
 */
public interface TinaActionPerformer {

    void performAction(TinaAction iPerformMe);
}
