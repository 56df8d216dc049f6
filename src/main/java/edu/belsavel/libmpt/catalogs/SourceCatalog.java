package edu.belsavel.libmpt.catalogs;

import edu.belsavel.util.coords.Coords;

import java.util.List;
import java.util.Set;

/**
 * A source catalog, or a candidate set (a subset of one). The host's document elements implement
 * it.
 */
public interface SourceCatalog {

  String getName();

  /** The top-level catalog this belongs to; the catalog itself when it is top level. */
  SourceCatalog getCatalog();

  List<Source> getSources();

  Set<? extends Source> getCandidates();

  /** The source with that id, or null. */
  Source getSource(int iId);

  Coords getReferencePointing();

  boolean isTopLevelCatalog();
}
