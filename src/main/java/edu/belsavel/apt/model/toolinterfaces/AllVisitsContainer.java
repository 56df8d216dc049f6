package edu.belsavel.apt.model.toolinterfaces;

/**
 * Marks the document element that holds all the visits of a proposal, so that tools can select
 * every visit at once.
 */
public interface AllVisitsContainer {
}
