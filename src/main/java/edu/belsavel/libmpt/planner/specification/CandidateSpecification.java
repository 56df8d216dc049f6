/*
 * Immutable holder of four names: the catalog, and the primary, filler and slit-source lists. They
 * are set once in the constructor and returned as given. Nothing checks them, so any of them may
 * be null.
 */
package edu.belsavel.libmpt.planner.specification;

/**
 * The catalog and candidate lists to plan with, by name.
 */
public class CandidateSpecification {

  private final String fCatalog;
  private final String fPrimaries;
  private final String fFillers;
  private final String fSlitSources;

  public CandidateSpecification(String iCatalog, String iPrimaries, String iFillers, String iSlitSources) {
    fCatalog = iCatalog;
    fPrimaries = iPrimaries;
    fFillers = iFillers;
    fSlitSources = iSlitSources;
  }

  public String getCatalog() {
    return fCatalog;
  }

  public String getPrimaries() {
    return fPrimaries;
  }

  public String getFillers() {
    return fFillers;
  }

  public String getSlitSources() {
    return fSlitSources;
  }
}
