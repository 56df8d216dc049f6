package edu.belsavel.tina.controller;

import edu.belsavel.tina.model.TinaDocument;

/**
 * Told when the current document of a {@link TinaContext} changes.
 */
public interface TinaCurrentDocumentListener {

    void currentDocumentChanged(TinaDocument iPreviousDocument, TinaDocument iCurrentDocument);
}
