/*
 * Holds the bright-object check summary for one exposure, used to build a results table row, popup
 * result lists and VOTable text. addAnalysis sets the status string. When the field analysis has
 * object analyses, it turns each object's severity checks into BotResult entries and each
 * field-level check with a positive count into BotFieldResult entries. Both go into
 * insertion-ordered maps keyed so that duplicates collapse. Each added object result also feeds
 * the BotCounts that getRowData, the count getters and getVotToolData read. The static arrays give
 * the column layout, indexed by the COLUMN_ constants.
 */
package edu.belsavel.bot.tool;

import edu.belsavel.apt.model.toolinterfaces.ExposureExtent;
import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureCopy;
import edu.belsavel.bot.brightobjects.FieldAnalysis;
import edu.belsavel.bot.brightobjects.HstBrightObjectExposure;
import edu.belsavel.bot.brightobjects.ObjectAnalysis;
import edu.belsavel.bot.brightobjects.ResponseAttributes;
import edu.belsavel.bot.brightobjects.SeverityLevel;
import edu.belsavel.bot.brightobjects.SeverityLevelParameters;
import edu.belsavel.utilities.moss.MossPosition;

import javax.swing.SwingConstants;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class BotResultSummary implements BotCatalogResultSummary<BotResult> {

  //--------------- static methods and attributes --------------------

  private static int col = 0;
  /**
   * The col++ chain numbers the columns in declaration order, so COLUMN_STATUS is 0, COLUMN_TOTAL
   * is 9 and NUM_COLUMNS is 10. Moving a declaration reorders every array below, because they are
   * all indexed by these constants. col must stay declared above them, since static initializers
   * run in textual order.
   */
  public static final int COLUMN_STATUS = col++;
  public static final String STATUS_STRING     = "Status";
  public static final int COLUMN_VISIT_NUMBER = col++;
  public static final String VISIT_STRING     = "Visit #";
  public static final int COLUMN_EXPOSURE_NUMBER  = col++;
  public static final String EXP_NUM_STRING    = "Exp. #";
  public static final int COLUMN_CONFIG          = col++;
  public static final String CONFIG_STRING     = "Config";
  public static final int COLUMN_EXPOSURE_NAME  = col++;
  public static final String EXP_NAME_STRING   = "Exposure Name";
  public static final int COLUMN_HEALTH_SAFETY = col++;
  public static final String HEALTH_STRING     = "Health/Safety";
  public static final int COLUMN_SCIENCE = col++;
  public static final String SCIENCE_STRING     = "Science";
  public static final int COLUMN_SAFE = col++;
  public static final String SAFE_STRING     = "Safe";
  public static final int COLUMN_UNKNOWN = col++;
  public static final String UNKNOWN_STRING     = "Unknown";
  public static final int COLUMN_TOTAL  = col++;
  public static final String TOTAL_STRING     = "Total";
  public static final int NUM_COLUMNS  = col;

  /**
   * getColumnHeaders returns this array itself, so any caller that writes to it changes the
   * headers for every summary.
   */
  protected static String[] fColumnHeaders = new String[NUM_COLUMNS];
  static {
    fColumnHeaders[COLUMN_STATUS] = STATUS_STRING;
    fColumnHeaders[COLUMN_VISIT_NUMBER] = VISIT_STRING;
    fColumnHeaders[COLUMN_EXPOSURE_NUMBER] = EXP_NUM_STRING;
    fColumnHeaders[COLUMN_CONFIG] = CONFIG_STRING;
    fColumnHeaders[COLUMN_EXPOSURE_NAME] = EXP_NAME_STRING;
    fColumnHeaders[COLUMN_HEALTH_SAFETY] = HEALTH_STRING;
    fColumnHeaders[COLUMN_SCIENCE] = SCIENCE_STRING;
    fColumnHeaders[COLUMN_SAFE] = SAFE_STRING;
    fColumnHeaders[COLUMN_UNKNOWN] = UNKNOWN_STRING;
    fColumnHeaders[COLUMN_TOTAL]  = TOTAL_STRING;
  }
  /**
   * getTotalWidth sums these, so a width changed here also changes the total width.
   */
  protected static int[] fColumnWidths = new int[NUM_COLUMNS];
  static {
      fColumnWidths[COLUMN_STATUS] = 85;
      fColumnWidths[COLUMN_VISIT_NUMBER] = 50;
      fColumnWidths[COLUMN_EXPOSURE_NUMBER]  = 50;
      fColumnWidths[COLUMN_CONFIG] = 85;
      fColumnWidths[COLUMN_EXPOSURE_NAME] = 160;
      fColumnWidths[COLUMN_HEALTH_SAFETY] = 85;
      fColumnWidths[COLUMN_SCIENCE] = 85;
      fColumnWidths[COLUMN_SAFE] = 85;
      fColumnWidths[COLUMN_UNKNOWN] = 85;
      fColumnWidths[COLUMN_TOTAL]  = 85;
  }

  /**
   * Text columns are left aligned and count or number columns are right aligned.
   */
  protected static int[] fColumnAlignment = new int[NUM_COLUMNS];
  static {
      fColumnAlignment[COLUMN_STATUS] = SwingConstants.LEFT;
      fColumnAlignment[COLUMN_VISIT_NUMBER] = SwingConstants.RIGHT;
      fColumnAlignment[COLUMN_EXPOSURE_NUMBER]  = SwingConstants.RIGHT;
      fColumnAlignment[COLUMN_CONFIG] = SwingConstants.LEFT;
      fColumnAlignment[COLUMN_EXPOSURE_NAME] = SwingConstants.LEFT;
      fColumnAlignment[COLUMN_HEALTH_SAFETY] = SwingConstants.RIGHT;
      fColumnAlignment[COLUMN_SCIENCE] = SwingConstants.RIGHT;
      fColumnAlignment[COLUMN_SAFE] = SwingConstants.RIGHT;
      fColumnAlignment[COLUMN_UNKNOWN] = SwingConstants.RIGHT;
      fColumnAlignment[COLUMN_TOTAL]  = SwingConstants.RIGHT;
  }

  public static String[] getColumnHeaders() {
    return fColumnHeaders;
  }

  public static int[] getColumnWidths() {
    return fColumnWidths;
  }

  /**
   * Adds a fixed 40 to the column sum. With the widths above that is 7×85 + 2×50 + 160 = 855,
   * giving 895.
   */
  public static int getTotalWidth() {
    int totalWidth = 0;
    for (int i = 0; i < NUM_COLUMNS; i++) {
      totalWidth += fColumnWidths[i];
    }
    return totalWidth + 40;
  }

  /**
   * There is no range check, so an index outside 0 to 9 throws ArrayIndexOutOfBoundsException.
   */
  public static int getColumnAlignment(int iColumn) {
    return fColumnAlignment[iColumn];
  }


  //---------------------- Instance methods and attributes -------------------

  private String fStatus = STATUS_NEW;
  /**
   * Built with a null bright-object exposure by the constructor until setParams replaces it.
   */
  private BotExposureParams fParams;
  /**
   * Keyed by BotResult.getKey. Being a LinkedHashMap, values come back in first-insertion order,
   * and replacing a value under an existing key keeps its original position.
   */
  private Map<String,BotResult> fBotResultsMap = new LinkedHashMap<String,BotResult>();   // for the popup
  /**
   * Keyed by the field result's toString, which is the only uniqueness rule for field results.
   */
  private Map<String,BotFieldResult> fFieldResultsMap = new LinkedHashMap<String,BotFieldResult>();   // for the popup
  /**
   * Updated on every addBotResult call, including results that lose to an already stored one. The
   * totals can therefore exceed the number of stored results.
   */
  private BotCounts fBotCounts = new BotCounts();               // table data
  /**
   * Updated only when a field result is new by its toString.
   */
  private BotCounts fFieldCounts = new BotCounts();               // table data
  /**
   * Only grows, through addExtent. Readers get a copy from getExtentVector.
   */
  private final Vector<ExposureExtent> fExtentVector = new Vector<ExposureExtent>();  // for the VOT
  private boolean fSupported = true;


  // status values
  public static final String STATUS_NEW        = "new";
  /**
   * isModified, isNew and isCompleted compare against these case-insensitively.
   */
  public static final String STATUS_MODIFIED   = "modified";
  public static final String STATUS_COMPLETED  = "completed";
  public static final String STATUS_ERROR      = "ERROR";


  public BotResultSummary(BotExposureCopy iOrigExposure) {
    fParams =  new BotExposureParams(iOrigExposure, null);
  }

  public void setParams(BotExposureCopy iOrigExposure, HstBrightObjectExposure
      iBotExposure) {
    fParams =  new BotExposureParams(iOrigExposure, iBotExposure);
  }

  // add a completed analysis result to the table info
  public void addAnalysis(HstBrightObjectExposure iBotExposure,
                          FieldAnalysis iFieldAnalysis, MossPosition iMossPosition) {

    // A null exposure resets the status to new, and a null field analysis marks an error.
    // Otherwise the status becomes completed even when there are no object analyses. In that case
    // no object or field results are added, because both calls sit inside the count check.
    if (iBotExposure != null) {
      if (iFieldAnalysis != null) {
        fStatus = STATUS_COMPLETED;
        // for the line table
        if (iFieldAnalysis.getNumberOfObjectAnalyses() > 0) {
          // Object results are added before field results.
          Map<String,ObjectAnalysis> objectAnalysisMap = iFieldAnalysis.getObjectAnalyses();
          // add results to the map
          addBotResultsFromObjectAnalysis(objectAnalysisMap, iMossPosition);

          // add the field result for the selected issues
          addBotResultsFromFieldAnalysis(iFieldAnalysis, iMossPosition);

        }
      } else {
        fStatus = STATUS_ERROR;
      }
    } else {
      fStatus = STATUS_NEW;
    }
  }

  /*
   *  results table interface
   */

  public Object[] getRowData() {
    // Columns after the exposure name come from fBotCounts. The field counts never appear in the
    // row.
    Object[] rowDataArray = new Object[NUM_COLUMNS];
    rowDataArray[COLUMN_STATUS] = fStatus;
    rowDataArray[COLUMN_VISIT_NUMBER] = getExposureParams().getVisitNumber();
    rowDataArray[COLUMN_EXPOSURE_NUMBER] = getExposureParams().getExposureNumber();
    rowDataArray[COLUMN_CONFIG] = getExposureParams().getConfig();
    rowDataArray[COLUMN_EXPOSURE_NAME] = getExposureParams().getExposureName();
    rowDataArray[COLUMN_HEALTH_SAFETY] = getHealth();
    rowDataArray[COLUMN_SCIENCE] = getScience();
    rowDataArray[COLUMN_SAFE] = getSafe();
    rowDataArray[COLUMN_UNKNOWN] = getUnknown();
    rowDataArray[COLUMN_TOTAL]  = getTotal();

    return rowDataArray;
  }

  public int getHealth() {
    return getCounts().getHealthObjectsCount();
  }

  public int getScience() {
    return getCounts().getScienceObjectsCount();
  }

  public int getSafe() {
    return getCounts().getSafeObjectsCount();
  }

  public int getUnknown() {
    return getCounts().getUnknownObjectsCount();
  }

  public int getTotal() {
    return getCounts().getTotalObjectsCount();
  }


  //---------------------- Bot Results interface  -------------------

  @Override
  public BotCounts getCounts() {
    return fBotCounts;
  }

  @Override
  public String getStatus() {
    return fStatus;
  }

  @Override
  public Vector<BotResult> getResults() {
    // Returns a new Vector in map order, so changing it does not touch the stored results.
    return new Vector<BotResult>(fBotResultsMap.values());
  }

  // for the votable and popup
  @Override
  public Vector<BotFieldResult> getFieldResults() {
    return new Vector<BotFieldResult>(fFieldResultsMap.values());
  }

  @Override
  public String toString() {
    // Prints the row values in column order, for example status first and total last.
    return Arrays.asList(getRowData()).toString();
  }

  @Override
  public void setModified() {
    fStatus = STATUS_MODIFIED;
  }

  @Override
  public boolean isModified() {
    return fStatus.equalsIgnoreCase(STATUS_MODIFIED);
  }

  public boolean isNew() {
    return fStatus.equalsIgnoreCase(STATUS_NEW);
  }

  @Override
  public boolean isCompleted() {
    return fStatus.equalsIgnoreCase(STATUS_COMPLETED);
  }

  @Override
  public boolean isSupported() {
    return fSupported;
  }

  public void setSupported(boolean iSupported) {
          fSupported = iSupported;
  }

  /**
   * Accepts any string, which then shows in the Status column. The is-checks only recognise the
   * four constants, ignoring case.
   */
  public void setStatus(String iStatus) {
      fStatus = iStatus;
    }

  // add the set of BotResults to the overall object target list
  protected void addBotResultsFromObjectAnalysis(Map<String,ObjectAnalysis> iAnalysisMap, MossPosition iCurrentPosition) {

    if (iAnalysisMap != null) {
      for (ObjectAnalysis lAnalysis : iAnalysisMap.values()) {
        // Analyses without a target are skipped, because building a result reads the target's
        // magnitude and passes the target on.
        if (lAnalysis.getTarget() != null) {
          createBotResultsFromObjectAnalysis(lAnalysis, iCurrentPosition);
        }
      }
    }
  }

  protected void createBotResultsFromObjectAnalysis(ObjectAnalysis iObjectAnalysis,
                                                    MossPosition iPosition) {

    String sAperture = iObjectAnalysis.getExposureDescription().getAperture().toUpperCase();

    // For each response type, the parameters and level-check arrays are walked in parallel by
    // index. The loop is bounded by the parameters array, so the levels array must be at least
    // that long.
    String[] rtArray = iObjectAnalysis.getResponse().getResponseTypes();
    for (String sResponseType : rtArray) {
      // get array of severity parameters and severity checks
      SeverityLevelParameters[] paramsArray = iObjectAnalysis.getSeverityLevelsParameters(sResponseType);
      SeverityLevel[] levelsArray = iObjectAnalysis.getSeverityLevelsChecks(sResponseType);

      for (int sl = 0; sl < paramsArray.length; sl++) {
        SeverityLevelParameters params = paramsArray[sl];
        SeverityLevel level = levelsArray[sl];
        String sConcern = getConernType(level, params);

        String sUnits = params.getUnits();
        String sUnitType = params.getUnitType();
        String sSignal = null;

        // check level in case unknown
        if (level != SeverityLevel.SEVERITY_LEVEL_UNKNOWN) {
          if (sUnitType.equals("magnitude") ) {
            sSignal = iObjectAnalysis.getTarget().getFormattedMagnitude("V");
          } else if (sUnitType.equals(ResponseAttributes.INTEGRATED_UNITS_TYPE) ) {
            sSignal = iObjectAnalysis.getResponse().getFormattedTotalSignal(sResponseType);
          } else {
            sSignal = iObjectAnalysis.getResponse().getFormattedSignalRate(sResponseType);
          }
        } else {
          sSignal = "";
          sUnits = "";
        }

        String sSignalAndUnits = sSignal.trim() + " " + sUnits.trim();
        // reason
        String sReason = params.getName() + " (" + level + ")";
        if (level == SeverityLevel.SEVERITY_LEVEL_UNKNOWN) {
          sReason = "unknown";
        }

        // date -- if it exists
        String lDate = null;
        // The date stays null when no moving-target position is given.
        if (iPosition != null) {
          lDate = iPosition.getDate();
        }

        // make new wfc3 specific bot result
        BotResult botResult = null;
        // the only custom result is for WFC3
        if (iObjectAnalysis.getExposureDescription().getInstrument().equalsIgnoreCase("WFC3")) {
          botResult = new BotResultWfc3(sConcern, sAperture, iObjectAnalysis.getTarget(), sSignalAndUnits,
                                        sReason, lDate);
        } else {
          botResult = new BotResult(sConcern, sAperture, iObjectAnalysis.getTarget(), sSignalAndUnits,
              sReason, lDate);
        }

        // if concern it exists update based on concern/reason rules and link
        addBotResult(botResult);

        // done with unknowns
        if (level == SeverityLevel.SEVERITY_LEVEL_UNKNOWN) {
          // After an unknown level the remaining levels of this response type are skipped, so each
          // response type yields at most one unknown result.
          break;
        }

      }
    }
  }

  // add to results map and update status
  // if key value already exists and the priority is greater than the current priority
  public void addBotResult(BotResult iBotResult) {
    // The first result for a key is kept. A later one replaces it only when its priority is above
    // zero and strictly greater, so equal priorities keep the first. For WFC3, a stored
    // "Saturation (Okay)" at priority 1 is replaced by "Moderate Saturation (Exceeded)" at 3, but
    // a later "Minimal Saturation (Exceeded)" at 2 is not stored.
    if (fBotResultsMap.get(iBotResult.getKey()) == null) {
      fBotResultsMap.put(iBotResult.getKey(), iBotResult);
    } else if (iBotResult.getPriority() > 0) {
      // replace the stored result if the new one has a higher priority
      BotResult result = fBotResultsMap.get(iBotResult.getKey());
      if (result.getPriority() < iBotResult.getPriority()) {
        fBotResultsMap.put(iBotResult.getKey(), iBotResult);
      }
    }
    // Counted whether or not the result was stored or replaced anything.
    getCounts().updateCounts(iBotResult);
  }

  // get all the results based on a concern (safety, etc) - used in the UI
  public Vector<BotResult> getResults(String iConcern) {
    Vector<BotResult> vResults = new Vector<BotResult>();
    Iterator<BotResult> iter = fBotResultsMap.values().iterator();

    while (iter.hasNext()) {
      BotResult result = iter.next();
      // "All" in any case returns every stored result. Otherwise the concern must match ignoring
      // case.
      if (iConcern.equalsIgnoreCase("All") || iConcern.equalsIgnoreCase(result.getConcern())) {
        vResults.add(result);
      }
    }
    return vResults;
  }

  // get the concern type based on the warning status for the ones that exceeded limits
  public static String getConernType(SeverityLevel iLevel, SeverityLevelParameters iParams) {
    // Exceeded maps to Health or Science by the warn parameter, unknown to Unknown and okay to
    // Safe. An exceeded level with any other warn value, or any other level, returns an empty
    // string.
    String sConcern = "";
    if (iLevel == SeverityLevel.SEVERITY_LEVEL_EXCEEDED) {
      String sWarning = iParams.getParameter(SeverityLevelParameters.WARN_ATTRIBUTE_NAME);
      if (sWarning.equals(SeverityLevel.YES_WARNING)) {
        sConcern = "Health";
      } else if (sWarning.equals(SeverityLevel.NO_WARNING)) {
        sConcern = "Science";
      }
    } else if (iLevel == SeverityLevel.SEVERITY_LEVEL_UNKNOWN) {
      sConcern = "Unknown";
    } else if (iLevel == SeverityLevel.SEVERITY_LEVEL_OKAY) {
      sConcern = "Safe";
    }
    return sConcern;
  }

  // for a single gsc2 result add an gsc2 field result
  protected void addBotResultsFromFieldAnalysis(FieldAnalysis iFieldAnalysis, MossPosition iMossPosition) {

    // get the severity levels checks
    SeverityLevel[] checksArray = iFieldAnalysis.getSeverityLevelsChecks();
    SeverityLevelParameters[] paramsArray = iFieldAnalysis.getSeverityLevelsParameters();

    // The checks and parameters arrays are read in parallel, bounded by the checks array.
    for (int i = 0; i < checksArray.length; i++) {
      // get the severity check and parameters
      SeverityLevel lSeverityCheck = checksArray[i];
      SeverityLevelParameters lSeverityParams = paramsArray[i];

      // get the count
      String lFieldCount = iFieldAnalysis.getFieldResponse().getFormattedSignalRate(lSeverityParams.getResponseType());
      // The formatted rate is parsed back into a number. Text that is not a plain number throws
      // NumberFormatException and stops the remaining checks.
      double dFieldCount = Double.parseDouble(lFieldCount);

      // Checks whose field count is zero or negative add no field result.
      if (dFieldCount > 0) {
        String lConcernType = BotGalexResult.Concern.fromSeverityLevel(lSeverityCheck, lSeverityParams).getFileText();
        String sReason = BotComputationExecutor.getFieldCheckReason(lSeverityCheck, lSeverityParams, lFieldCount);

        // moving target field result when a position is given
        if (iMossPosition != null) {
          // A given position yields a moving-target field result. Otherwise a plain field result
          // is created with "---" as its third value.
          Gsc2MovingTargetFieldResult botFieldResult = new Gsc2MovingTargetFieldResult(lConcernType, sReason, iMossPosition);
          this.addBotFieldResult(botFieldResult);
        } else {      // add as a normal field result
          BotFieldResult botFieldResult = new BotFieldResult(lConcernType, sReason, "---");
          this.addBotFieldResult(botFieldResult);
        }
      }
    }
  }


  // add a bot GSC2 field result - unique by the toString() of the results
  public void addBotFieldResult(BotFieldResult iBotFieldResult) {
    // Unlike addBotResult, a duplicate is dropped entirely and not counted.
    if (fFieldResultsMap.get(iBotFieldResult.toString()) == null) {
      fFieldResultsMap.put(iBotFieldResult.toString(), iBotFieldResult);
      fFieldCounts.updateCounts(iBotFieldResult);
    }
  }


  // returns a copy of the stored extents
  @Override
  public Vector<ExposureExtent> getExtentVector() {
    return new Vector<ExposureExtent>(fExtentVector);
  }


  // make a map of the data to write out
  // use to loop through map and write out
  @Override
  public Map<String,String> getVotToolData() {
    // A HashMap, so callers looping over it get no defined order of concern types.
    Map<String,String> lVotData = new HashMap<String,String>();

    // The index i is passed both to getConcernsCount and to pick the type name, so both must use
    // the same concern order.
    String[] concernTypes = BotConcerns.getConcernTypes();
    // make singular votables
    for (int i = 0; i < concernTypes.length; i++) {
      // only write the file if there is data
      if (this.getCounts().getConcernsCount(i) > 0) {
        StringBuffer sVoTable = BotFileWriter.getGsc2VotBuffer(this, concernTypes[i]);
        // Each key is the concern type followed by " GSC2". Concern types with no counted results
        // get no entry.
        lVotData.put(concernTypes[i] + " GSC2", sVoTable.toString());
      }
    }

    return lVotData;
  }


  // not in interface but may be useful
  public void addExtent(ExposureExtent extent) {
    // Null extents are ignored.
    if (extent != null) {
      fExtentVector.add(extent);
    }
  }


  @Override
  public BotExposureParams getExposureParams() {
    return fParams;
  }

  /**
   * @return true if any result comes from the GSC2 catalog
   */
  public boolean hasGsc2Results() {
    boolean lHasGSC2 = false;
    for (BotResult lResult : getResults()) {
      // The constant-first equals handles a null catalog. The loop always visits every result
      // rather than stopping at the first match.
      lHasGSC2 |= "GSC2".equals(lResult.getCatalog());
    }
    return lHasGSC2;
  }

  /**
   * @return true if any result comes from the 2MASS catalog
   */
  public boolean has2MassResults() {
    boolean lHas2MASS = false;
    for (BotResult lResult : getResults()) {
      lHas2MASS |= "2MASS".equals(lResult.getCatalog());
    }
    return lHas2MASS;
  }

}
