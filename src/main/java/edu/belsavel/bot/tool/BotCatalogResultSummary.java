/*
 * Describes the outcome of checking one exposure against a catalog: status, per-object and field
 * results, counts per concern, extents, and completed, supported and modified flags. Two
 * ready-made comparators order summaries by visit or exposure number, taken as strings from their
 * exposure parameters.
 */
package edu.belsavel.bot.tool;

import edu.belsavel.apt.model.toolinterfaces.ExposureExtent;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public interface BotCatalogResultSummary<T extends BotCatalogResult> {

  /**
   * The two sorters differ only in which exposure-parameter string they compare.
   */
  public static final SummarySorter VISIT_SORTER = new SummarySorter() {
    @Override
    protected String getField(BotExposureParams params) {
      return params.getVisitNumber();
    }
  };
  public static final SummarySorter EXPOSURE_SORTER = new SummarySorter() {
    @Override
    protected String getField(BotExposureParams params) {
      return params.getExposureNumber();
    }
  };

  public BotCountRateSummary getCounts();

  public String getStatus();

  public List<T> getResults();

  public List<? extends BotCatalogFieldResult> getFieldResults();

  public Map<String, String> getVotToolData();

  public List<ExposureExtent> getExtentVector();

  public void setModified();

  public boolean isCompleted();

  public boolean isSupported();

  public boolean isModified();

  public BotExposureParams getExposureParams();

  public interface BotCountRateSummary {

    public Collection<BotGalexResult.Concern> getConcerns();

    public int getConcernCount(BotGalexResult.Concern iConcern);
  }

  /**
   * Compares summaries as case-insensitive text, not as numbers, so visit "10" sorts before visit
   * "9" because '1' precedes '9'.
   */
  static abstract class SummarySorter implements Comparator<BotCatalogResultSummary> {

    @Override
    public int compare(BotCatalogResultSummary o1, BotCatalogResultSummary o2) {
      return compare(o1.getExposureParams(), o2.getExposureParams());
    }

    private int compare(BotExposureParams exposureParams, BotExposureParams exposureParams2) {
      return String.CASE_INSENSITIVE_ORDER.compare(getField(exposureParams), getField(exposureParams2));
    }

    protected abstract String getField(BotExposureParams params);

  }
}
