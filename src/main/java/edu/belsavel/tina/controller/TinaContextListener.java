package edu.belsavel.tina.controller;

import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.Set;

/**
 * Told when the selected elements of a {@link TinaContext} change.
 */
public interface TinaContextListener {

    void contextChanged(Set<TinaDocumentElement> iRemoved, Set<TinaDocumentElement> iAdded);
}
