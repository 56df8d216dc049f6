package edu.belsavel.roman.apt.model;

import edu.belsavel.tina.model.TinaDocumentElement;

/**
 * A target of a Roman proposal, fixed or region, known by its name and its number.
 */
public interface RomanTarget extends TinaDocumentElement {

    String getName();

    Integer getNumber();
}
