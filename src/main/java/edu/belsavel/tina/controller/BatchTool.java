package edu.belsavel.tina.controller;

import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.List;

/**
 * A tool that runs without its view: in batch mode the controller gives it every element of the
 * loaded documents that is of one of its batch classes.
 */
public interface BatchTool {

    /** The element classes (usually interfaces) the tool processes. */
    Class[] getBatchProcessingClasses();

    /** Called once per document with all the elements that will be processed, before the first. */
    void startingBatchProcess(List<TinaDocumentElement> iElements);

    void batchProcess(TinaDocumentElement iElement);

    /** Called once per document after the last element. */
    void endingBatchProcess(List<TinaDocumentElement> iElements);
}
