package edu.belsavel.tina.controller;

import edu.belsavel.tina.model.TinaDocumentElement;

/**
 * Told when the lead selected element of a {@link TinaContext} changes.
 */
public interface TinaLeadElementListener {

    void leadElementChanged(TinaDocumentElement iOld, TinaDocumentElement iNew);
}
