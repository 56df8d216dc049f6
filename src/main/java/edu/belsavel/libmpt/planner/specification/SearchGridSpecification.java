/*
 * Holds the search grid's step, center, height and width; any of them may be null. getSearchArea
 * builds the area on demand. When it returns null, the engine fits an area around the primaries
 * instead, and a null step falls back to 30 arcseconds.
 */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.libmpt.planner.strategy.SearchArea;
import edu.belsavel.util.coords.Coords;

/**
 * The grid of pointings searched: its center, size (arcsec) and step (arcsec).
 */
public class SearchGridSpecification {

  /**
   * Spacing between grid pointings in arcseconds; null lets the engine use 30.
   */
  private final Double fSearchStepSize;
  private final Coords fSearchAreaCenter;
  private final Double fSearchAreaHeight;
  private final Double fSearchAreaWidth;

  public SearchGridSpecification(Double iSearchStepSize, Coords iSearchAreaCenter, Double iSearchAreaHeight, Double iSearchAreaWidth) {
    fSearchStepSize = iSearchStepSize;
    fSearchAreaCenter = iSearchAreaCenter;
    fSearchAreaHeight = iSearchAreaHeight;
    fSearchAreaWidth = iSearchAreaWidth;
  }

  public Double getSearchStepSize() {
    return fSearchStepSize;
  }

  public Coords getSearchAreaCenter() {
    return fSearchAreaCenter;
  }

  public Double getSearchAreaHeight() {
    return fSearchAreaHeight;
  }

  public Double getSearchAreaWidth() {
    return fSearchAreaWidth;
  }

  /** The searched area, or null while center, width or height is unset. */
  public SearchArea getSearchArea() {
    if (fSearchAreaCenter == null || fSearchAreaWidth == null || fSearchAreaHeight == null) {
      return null;
    }
    // Width goes before height here, while this class's constructor takes height first.
    return new SearchArea(fSearchAreaCenter, fSearchAreaWidth, fSearchAreaHeight);
  }
}
