/*
 * Bundles one exposure's field analysis with its extent and moving-target position into a node of
 * a singly linked chain that ends at the LIST_SENTENAL instance. combineAnalysis folds the next
 * node into this one and handles chains of at most two real nodes. It merges the second node's
 * object analyses and field response into the first, then recomputes the global severity level
 * through the Analyzer's lookup table and level checks.
 */
package edu.belsavel.bot.tool;

import edu.belsavel.apt.model.toolinterfaces.ExposureExtent;
import edu.belsavel.bot.brightobjects.Analyzer;
import edu.belsavel.bot.brightobjects.DetectorCompoundResponse;
import edu.belsavel.bot.brightobjects.DetectorSimpleResponse;
import edu.belsavel.bot.brightobjects.FieldAnalysis;
import edu.belsavel.bot.brightobjects.HstBrightObjectExposure;
import edu.belsavel.bot.brightobjects.ObjectAnalysis;
import edu.belsavel.bot.brightobjects.SeverityLevel;
import edu.belsavel.bot.brightobjects.SeverityLevelParameters;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.moss.MossPosition;

import java.util.Map;

/**
 * A collection of the analysis data for a given exposure extent.
 */
class AnalysisResult {
  /**
   * This is the shared end-of-chain marker, with every field null. combineAnalysis compares
   * against it by identity, so a chain must end with this exact instance and not an equal copy.
   */
  static final AnalysisResult LIST_SENTENAL = new AnalysisResult(null, null, null, null, null);

  final HstBrightObjectExposure fExposure;
  final FieldAnalysis fFieldAnalysis;
  final ExposureExtent fExtent;
  /**
   * Holds null, LIST_SENTENAL, or a further node. combineAnalysis does nothing when this is null
   * or has no field analysis.
   */
  final AnalysisResult fNextResult;
  final MossPosition fMossPosition;

  public AnalysisResult(HstBrightObjectExposure iExposure, FieldAnalysis iCreateFieldAnalysis, ExposureExtent iExtent,
                         AnalysisResult iNextResult,
                         MossPosition iMossPosition) {
    fExposure = iExposure;
    fFieldAnalysis = iCreateFieldAnalysis;
    fExtent = iExtent;
    fNextResult = iNextResult;
    fMossPosition = iMossPosition;
  }

  /**
   * If this node is followed directly by LIST_SENTENAL, whose fFieldAnalysis is null, the method
   * returns at once and nothing is merged. A merge happens only when the next node has an analysis
   * and is itself followed by the sentinel.
   */
  protected void combineAnalysis(Analyzer iAnalyzer) {
    if (fNextResult == null || fNextResult.fFieldAnalysis == null) {
      return;
    }

    // A third real node makes the method throw rather than merge part of the chain.
    if (fNextResult.fNextResult != LIST_SENTENAL) {
      throw new IllegalStateException(
              "The BOT doesn't yet know how to handle exposure expansions of length 3 or greater.");
    }

    //Just assume that the total counts for each end is correct
    //extrapolated across the whole exposure tree, they may not be, but it's all that we have.
    FieldAnalysis iAnalysisTwo = fNextResult.fFieldAnalysis;
    String sResponseType = "global";
    Map<String, ObjectAnalysis> objectMapTwo = iAnalysisTwo.getObjectAnalyses();
    // putAll lets the second node's entries overwrite the first's for any key both contain.
    fFieldAnalysis.getObjectAnalyses().putAll(objectMapTwo);



    DetectorCompoundResponse responseTwo = iAnalysisTwo.getFieldResponse();
    // The second response is added into the first analysis's field response. The global simple
    // response read below comes from that same getter, so the order of these steps matters.
    fFieldAnalysis.getFieldResponse().add(responseTwo);
    //recalculate the severity level. Checking with the combinedAnalysis Response should give
    //the same value

    DetectorSimpleResponse response =
            fFieldAnalysis.getFieldResponse().getSimpleResponse(sResponseType);
    // Thresholds are looked up by this node's exposure description and the global response type,
    // with the catalog name fixed to GSC2.
    SeverityLevelParameters[] lParameters = iAnalyzer.getLookupTable().getSeverityLevels(fExposure.getDescription(),
                                                                                         sResponseType, "GSC2");
    // Only the merged signal rate and total signal come from data; the two NaN values fill the
    // check's other inputs. The resulting check array is converted to SeverityLevel values.
    SeverityLevel[] lChecks = Analyzer.convertToSeverityLevel(Analyzer.checkLevels(fExposure.getDescription(),
                                                                                   Double.NaN, Double.NaN,
                                                                                   response.getSignalRate(),
                                                                                   response.getTotalSignal(),
                                                                                   lParameters));
    // Only the first parameter set and its check result are stored, under the global response
    // type.
    fFieldAnalysis.setSeverityLevel(lParameters[0], lChecks[0], sResponseType);
  }

  /**
   * Both position accessors delegate to fMossPosition, so on LIST_SENTENAL, or any node built
   * without a position, they throw NullPointerException.
   */
  public Coords getCoords() {
    return fMossPosition.getCoords();
  }

  public String getDate() {
    return fMossPosition.getDate();
  }
}
