package edu.belsavel.tina.controller;

import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.List;

/**
 * Told when a tool changes the inferred elements of a {@link TinaContext}: the elements that go
 * with the selection although they are not selected (e.g. the visit of a selected exposure).
 */
public interface TinaInferredContextListener {

    void inferredContextChanged(List<TinaDocumentElement> iRemovedInferred, List<TinaDocumentElement> iAddedInferredElements);
}
