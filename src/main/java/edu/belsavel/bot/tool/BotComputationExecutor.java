/*
 * Runs the bright-object computation for one exposure copy, leaving catalog-specific analysis and
 * summaries to subclasses. computeResults picks a component provider from the copy's config and
 * expands the copy into exposures. It checks that each is initialized and supported for this
 * catalog, then calls analyzeExposure once per exposure, or once per ephemeris position for a
 * moving target. Collected results go to constructSummary, while any failure, cancellation or
 * unsupported exposure ends the run early with a failure summary. Subclasses get targets through
 * getBrightObjectTargets, which uses a proposal test target when one matches and otherwise queries
 * the catalog through the retriever.
 */
package edu.belsavel.bot.tool;

import com.google.common.collect.ImmutableList;

import edu.belsavel.apt.model.toolinterfaces.ExposureExtent;
import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureCopy;
import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureSpecification;
import edu.belsavel.apt.model.toolinterfaces.bot.BotFixedTarget;
import edu.belsavel.apt.model.toolinterfaces.bot.BotHstProposalSpecification;
import edu.belsavel.apt.model.toolinterfaces.bot.BotTarget;
import edu.belsavel.apt.model.toolinterfaces.bot.BotTargets;
import edu.belsavel.apt.multimagcatalogclients.MultiMagTarget;
import edu.belsavel.bot.brightobjects.Analyzer;
import edu.belsavel.bot.brightobjects.BrightObjectTarget;
import edu.belsavel.bot.brightobjects.HstBrightObjectExposure;
import edu.belsavel.bot.brightobjects.HstExposureDescription;
import edu.belsavel.bot.brightobjects.SeverityLevel;
import edu.belsavel.bot.brightobjects.SeverityLevelParameters;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.utilities.moss.MossPosition;

import gov.nasa.gsfc.util.MessageLogger;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ProgressMonitor;

/**
 * T is the summary handed back to callers, and R is the per-analysis result gathered before
 * summarizing.
 */
public abstract class BotComputationExecutor<T extends BotCatalogResultSummary, R> {

  public static final String SHOW_IGNORED_COMPUTATIONS_PROPERTY = "bot.show.ignored.results";
  public static final String SHOW_ALL_SURVEYS_PROPERTY = "bot.show.all.surveys";
  protected final Analyzer fAnalyzer;
  /**
   * This supplies catalog targets. Its ConnectException passes through unchanged, and any other
   * exception is wrapped as ComputationFailure.
   */
  private final BotTargetRetriever fTargetRetriever;

  private static ComputationComponentProvider selectComponentProvider(BotExposureCopy iExposureCopy) {
    // Match any config containing "COS" or "WFC3", whatever its detector suffix.
    if (iExposureCopy.getConfig().indexOf("COS") >= 0) {
      // COS is tested before WFC3, so a config containing both strings gets the COS provider. A
      // config containing neither gets the default provider.
      return CosComputationComponentProvider.COS_PROVIDER;
    }
    if (iExposureCopy.getConfig().indexOf("WFC3") >= 0) {
      return Wfc3ComputationComponentProvider.WFC3_PROVIDER;
    }
    return ComputationComponentProvider.DEFAULT_PROVIDER;
  }

  public BotComputationExecutor(Analyzer iAnalyzer, BotTargetRetriever iTargetRetriever) {
    fAnalyzer = iAnalyzer;
    fTargetRetriever = iTargetRetriever;
  }

  /**
   * Returns null for a null copy. Results accumulate over every expanded exposure, but the first
   * exposure that fails to initialize, is unsupported, is cancelled or throws returns a failure
   * summary, and anything gathered so far is discarded.
   */
  public final T computeResults(BotExposureCopy iExposureCopy, ProgressMonitor iProgressMonitor) {
    if (iExposureCopy == null) {
      return null;
    }
    ComputationComponentProvider iProvider = selectComponentProvider(iExposureCopy);


    List<R> lAllResults = new ArrayList<>();
    for (HstBrightObjectExposure lBotExposure : iProvider.expandExposureCopy(iExposureCopy)) {

      if (!lBotExposure.isInitialized()) {
        // An uninitialized exposure counts as fatal, unlike an unsupported one below.
        return makeFailureSummary(iExposureCopy, true, "Unable to initialize exposure.");
      }

      debug("computeResults():Exposure Description = " + lBotExposure.getDescription());
      // Support is judged per expanded exposure against this executor's catalog, so one
      // unsupported expansion rejects the whole copy with a non-fatal failure.
      if (!isExposureDescriptionSupported(lBotExposure.getDescription(), getCatalog().toCannonicalString())) {
        return makeFailureSummary(iExposureCopy, false, "Exposure not supported.");
      }
      try {
        // A moving target is analyzed once per ephemeris position. A fixed target is analyzed once
        // per expanded exposure.
        if (iExposureCopy.isMovingTarget()) {
          BotExposureSpecification lBotExpSpec = iExposureCopy.getBotExposureSpec();
          List<MossPosition> lEphemeris = lBotExpSpec.getEphemeris();
          // Cancellation is checked before each position (batch mode has no progress monitor).
          for (int i = 0; i < lEphemeris.size(); i++) {
            // Cancellation is only possible when a monitor is given. It is checked before each
            // position, so a position already being analyzed finishes first.
            if (iProgressMonitor != null && iProgressMonitor.isCanceled()) {
              return makeFailureSummary(iExposureCopy, true, "cancelled");
            }
            MossPosition lMovingPosition = lEphemeris.get(i);
            // Progress is the share of positions already started. With 4 positions, the third (i =
            // 2) reports 2 * 100 / 4 = 50.0.
            double lProgress = (i * 100.0) / lEphemeris.size();
            edu.belsavel.utilities.progress.ProgressMonitor.setProgress("Processing Ephemeris", (i > 0.0 ? lProgress : 0.0),
                                                                     "Ephemeris Position " + (i + 1) + " of "
                                                                     + lEphemeris.size());
            // The position is set on the shared exposure spec before each analysis, so
            // analyzeExposure sees a new point each time. The spec is left at the last position
            // afterwards.
            iExposureCopy.getBotExposureSpec().setCurrentPosition(lMovingPosition);
            lAllResults.add(analyzeExposure(iExposureCopy, lBotExposure, iProvider));
          }
        } else {
          lAllResults.add(analyzeExposure(iExposureCopy, lBotExposure, iProvider));
        }
      } catch (ConnectException e) {
        // A connection failure becomes a fatal failure summary without a printed stack trace.
        // Other exceptions are printed first.
        return makeFailureSummary(iExposureCopy, true, "Processing Error: " + e.getMessage());
      }
      catch (Exception e) {
        e.printStackTrace();
        return makeFailureSummary(iExposureCopy, true, "Processing Error: " + e.getMessage());
      }
      finally {
        // This runs after each expanded exposure, including early returns from inside the try, so
        // progress ends at 100.
        edu.belsavel.utilities.progress.ProgressMonitor.setProgress("Processing Ephemeris", 100.0);
      }
    }

    // Reached only when every expansion succeeded. An expansion with no exposures gives
    // constructSummary an empty list.
    return constructSummary(iExposureCopy, lAllResults);
  }

  /**
   * Called once per exposure, or per ephemeris position. Any exception it throws becomes a fatal
   * failure summary in computeResults.
   */
  protected abstract R analyzeExposure(BotExposureCopy iExposureCopy, HstBrightObjectExposure iBotExposure,
                                       ComputationComponentProvider iProvider)
                                               throws Exception;

  /**
   * iIsFatal separates processing errors from an exposure this catalog does not support.
   */
  protected abstract T makeFailureSummary(BotExposureCopy iExposureCopy, boolean iIsFatal, String iMessage);

  protected abstract T constructSummary(BotExposureCopy iExposureCopy, List<R> iResults);

  /**
   * Gives the default catalog for the target query; a non-null bot catalog property replaces it.
   */
  protected abstract String getCatalogToQuery(HstBrightObjectExposure iBotExposure);

  protected abstract void writeVotFile(File iFile, T iSummary, String iVotName);


  //==============================================================================
  // Query the catalog for bright object targets
  protected List<BrightObjectTarget> getBrightObjectTargets(BotExposureCopy iExposureCopy,
                                                            HstBrightObjectExposure iBotExposure,
                                                            ExposureExtent iExtent)
          throws ComputationFailure, ConnectException {

    // If the copy's target equals one of the proposal's test targets, only that target is returned
    // and no catalog is searched. Otherwise the catalog is searched within the given extent.
    List<BrightObjectTarget> lBotTargetArray = new ArrayList<BrightObjectTarget>();
    List<BotFixedTarget> lTestTargets = getTestTargets();
    BotTarget lExposureCopiesTarget = iExposureCopy.getBotExposureSpec().getBotTarget();

    if ((lTestTargets != null) && (lTestTargets.contains(lExposureCopiesTarget))) {
      MessageLogger.getInstance().writeDebug(this, "Found a test target. Not searching for real targets.");
      lBotTargetArray.add(BrightObjectTarget.createBrightObjectTarget((BotFixedTarget) lExposureCopiesTarget));
    } else {
      MessageLogger.getInstance().writeDebug(this, "Searching for real targets in " + iExtent);
      String lCatalogType = getCatalogToQuery(iBotExposure);
      // The property getter is called twice, so the override is taken only when it is non-null at
      // the first call.
      if (BotTool.getBotCatalogProperty() != null) {
        lCatalogType = BotTool.getBotCatalogProperty();
      }
      List<MultiMagTarget> targets = getRealTargets(lCatalogType, iBotExposure, iExtent);
      lBotTargetArray.addAll(BrightObjectTarget.createBrightObjectTargets(targets));

    }
    return lBotTargetArray;
  }

  // Getting records from the Catalog
  private List<MultiMagTarget> getRealTargets(String lCatalogType, HstBrightObjectExposure iBotExposure,
                                              ExposureExtent iExtent)
          throws ComputationFailure, ConnectException {

    MultiMagTarget[] lAllCatalogTargets = null;
    try {
      // ConnectException is rethrown unchanged so computeResults can report it on its own. Any
      // other retrieval error is wrapped with the catalog name.
      lAllCatalogTargets = fTargetRetriever.getRealTargets(lCatalogType, iBotExposure, iExtent);
    } catch (ConnectException e) {
      throw e;
    } catch (Exception e) {
      throw new ComputationFailure("Couldn't get Targets from " + lCatalogType, e);
    }
    // Copying into an ImmutableList stops callers from changing the list, and Guava's copyOf
    // rejects null elements.
    List<MultiMagTarget> lFilteredCatalogTargets = ImmutableList.copyOf(lAllCatalogTargets);


    return lFilteredCatalogTargets;
  }

  protected List<BotFixedTarget> getTestTargets() {
    // The list is rebuilt on each call from the tool's current lead document. It stays empty when
    // there is no context, element or document, or when the document is not a
    // BotHstProposalSpecification.
    List<BotFixedTarget> lTestTargets = new Vector<BotFixedTarget>();
    TinaContext lTinaContext = BotTool.getSingleInstance().getContext();
    if (lTinaContext == null) {
      return lTestTargets;
    }
    if (lTinaContext.getLeadDocumentElement() == null) {
      return lTestTargets;
    }
    TinaDocument lTinaDocument = lTinaContext.getLeadDocumentElement().getTinaDocument();
    if (lTinaDocument == null) {
      return lTestTargets;
    }

    if (lTinaDocument instanceof BotHstProposalSpecification) {

      BotHstProposalSpecification lProposal = (BotHstProposalSpecification) lTinaDocument;
      BotTargets targets = lProposal.getBotTargets();
      String lTargetName = null;

      List<? extends BotFixedTarget> lFixedTargets = targets.getFixedTargets();
      for (BotFixedTarget lTarget : lFixedTargets) {
        lTargetName = lTarget.getName();
        if (lTargetName != null) {
          // Names are trimmed and upper-cased before BrightObjectTarget.isTestTarget tests them,
          // and a null name is tested as an empty string.
          lTargetName = lTargetName.trim().toUpperCase();
        } else {
          lTargetName = "";
        }
        if (BrightObjectTarget.isTestTarget(lTargetName)) {
          lTestTargets.add(lTarget);
        }
      }
    }

    return lTestTargets;

  }

  /**
   * Asks the analyzer's lookup table whether this exposure description
   * is supported for the given catalog.
   *
   * @return boolean.
   */
  protected boolean isExposureDescriptionSupported(HstExposureDescription botDescription, String iCatalog) {
    return fAnalyzer.getLookupTable().isSupported(botDescription, iCatalog);
  }

  /**
   * Its canonical string is the catalog passed to the support check in computeResults.
   */
  public abstract BotCatalog getCatalog();


  protected void debug(String iString) {
    debug(this, iString);
  }

  // Concatenate a string to explain why the field check fails (or why it is ok)
  // * @param lSeverityCheck SeverityLevel of the field check
  // * @param lSeverityParams An object holding the name, responseType, and units to put in the string

  public static String getFieldCheckReason(SeverityLevel lSeverityCheck,
                                           SeverityLevelParameters lSeverityParams,
                                           String lFieldCount) {

    // Each recognized level yields two newline-ended lines. For example, name "Limit", type
    // "global", count "12", units "c/s" and SEVERITY_LEVEL_OKAY give "The Field Limit is safe."
    // then "The Total global Rate for this field is: 12 c/s". Any other level, including null,
    // throws IllegalStateException.
    String lSeverityLevel = lSeverityParams.getName();
    String sResponseType = lSeverityParams.getResponseType();
    String sUnits = lSeverityParams.getUnits();

    if (lSeverityCheck == SeverityLevel.SEVERITY_LEVEL_EXCEEDED) {
      return "The Field " + lSeverityLevel + " has been exceeded!\n"
             + "The Total " + sResponseType + " Rate for this field is: " + lFieldCount + " " + sUnits + "\n";
    } else if (lSeverityCheck == SeverityLevel.SEVERITY_LEVEL_OKAY) {
      return "The Field " + lSeverityLevel + " is safe.\n"
             + "The Total " + sResponseType + " Rate for this field is: " + lFieldCount + " " + sUnits + "\n";
    } else if (lSeverityCheck == SeverityLevel.SEVERITY_LEVEL_UNKNOWN) {
      return "The Field " + lSeverityLevel + " is unknown. \n"
             + "The Total " + sResponseType + " Rate for this field is: " + lFieldCount + " " + sUnits + "\n";
    } else {
      throw new IllegalStateException("Didn't recognize severity level " + lSeverityCheck);
    }
  }

  private static void debug(Object iSource, String iMessage) {
    MessageLogger.getInstance().writeDebug(iSource, iMessage);
  }

  /**
   * This is the checked failure raised when targets cannot be retrieved.
   */
  static protected class ComputationFailure extends Exception {

    public ComputationFailure(String iExplanation) {
      super(iExplanation);
    }

    public ComputationFailure(String iExplanation, Throwable iCause) {
      // The cause's message is appended after a colon, so "Couldn't get Targets from GSC2" with
      // cause message "timeout" reads "Couldn't get Targets from GSC2: timeout". A null cause
      // message appears as "null".
      super(iExplanation + ": " + iCause.getMessage(), iCause);
    }
  }
}
