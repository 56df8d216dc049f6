package edu.belsavel.tina.controller;

import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.Set;

/**
 * Told when elements join or leave the open documents of a {@link TinaContext}: a document is
 * opened or closed, or elements are added to or removed from a document.
 */
public interface TinaAllElementsListener {

    void allElementsChanged(Set<TinaDocumentElement> iRemoved, Set<TinaDocumentElement> iAdded);
}
