package edu.belsavel.tina.controller;

import edu.belsavel.tina.model.TinaDocument;

/**
 * A tool that is told when documents are read, written and closed (e.g. to keep its own entries
 * in the proposal file).
 */
public interface DocumentIoMonitor {

    /** The document has just been read from its file. */
    void documentLoaded(TinaDocument iDocument);

    /** The document is about to be written. */
    void documentReadyToSave(TinaDocument iDocument);

    /** The document has just been written to its file; the tool may add entries to it. */
    void documentSaved(TinaDocument iDocument);

    /** The document is about to close; false keeps it open. */
    boolean documentClosing(TinaDocument iDocument, boolean iBatchMode);
}
