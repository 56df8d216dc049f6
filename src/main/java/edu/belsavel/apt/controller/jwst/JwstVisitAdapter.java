package edu.belsavel.apt.controller.jwst;

/**
 * A JWST visit shown as a field of view: rolling it in Aladin proposes an orient for the visit.
 */
public interface JwstVisitAdapter {

    void setProposedOrient(String iOrient);
}
