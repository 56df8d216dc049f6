/*
 * Runs the bright-object check of an exposure against the GALEX catalog and collects its findings
 * in a result-summary builder. analyzeExposure works out the exposure extent, recentred on the
 * current position of a moving target, and fetches the catalog targets in it. It filters those
 * targets by survey and passes each kept one to analyzeTarget, which adds per-target results. It
 * then calls createFieldResult, which sums those results' signals against the global severity
 * levels. Any secondary exposure is analyzed by recursion into the same builder, and
 * constructSummary merges a list of builders into one summary. All lookups go through the
 * analyzer's lookup table, reached through the inherited fAnalyzer field.
 */
package edu.belsavel.bot.tool;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import edu.belsavel.apt.model.toolinterfaces.ExposureExtent;
import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureCopy;
import edu.belsavel.bot.brightobjects.Analyzer;
import edu.belsavel.bot.brightobjects.BrightObjectTarget;
import edu.belsavel.bot.brightobjects.HstBrightObjectExposure;
import edu.belsavel.bot.brightobjects.HstExposureDescription;
import edu.belsavel.bot.brightobjects.SeverityLevelParameters;
import edu.belsavel.bot.brightobjects.TargetResponse;
import edu.belsavel.utilities.moss.MossPosition;

import gov.nasa.gsfc.util.MessageLogger;

import java.io.File;
import java.net.ConnectException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is the GALEX Analyzer for Bright Object Tool.
 */
class GalexComputer
        extends BotComputationExecutor<BotGalexResultSummary, BotGalexResultSummaryBuilder> {

    public GalexComputer(Analyzer iAnalyzer, BotTargetRetriever iTargetRetriever) {
        super(iAnalyzer, iTargetRetriever);
    }

    /**
     * The status starts as "Supported" and not complete, and it becomes "complete" only after
     * every kept target, the field result and any secondary exposure have been processed. If
     * target retrieval fails, the method returns early with "Galex Query Failed". In that case no
     * field result is made and any secondary exposure is not analyzed.
     */
    @Override
    protected BotGalexResultSummaryBuilder analyzeExposure(BotExposureCopy iCopy,
                                               HstBrightObjectExposure iBrightObjectExposure,
                                               ComputationComponentProvider iProvider)
    throws ComputationFailure, ConnectException {

        BotGalexResultSummaryBuilder lResultSummaryBuilder = new BotGalexResultSummaryBuilder(iCopy, iBrightObjectExposure);
        lResultSummaryBuilder.setSupported(true);
        lResultSummaryBuilder.setStatus("Supported", false);

        ExposureExtent lExtent = iProvider.getExposureExtent(fAnalyzer, iCopy, iBrightObjectExposure);
        MossPosition lCurrentPosition = iCopy.getBotExposureSpec().getCurrentPosition();
        String lDate = null;
        // Only a moving target with a known current position gets a recentred extent and a date.
        // In every other case lDate stays null, and the per-target results carry no date.
        if (iCopy.isMovingTarget() && lCurrentPosition != null) {
            lExtent.setExtentCenter(lCurrentPosition.getCoords());
            lDate = lCurrentPosition.getDate();
        }

        lResultSummaryBuilder.addExposureExtent(lExtent);

        List<BrightObjectTarget> lBotTargets = getBrightObjectTargets(iCopy, iBrightObjectExposure, lExtent);
        // A null list marks a failed query. An empty list is not a failure: it still reaches
        // createFieldResult, which then finds no signals to sum.
        if (lBotTargets == null) {
            return lResultSummaryBuilder.setStatus("Galex Query Failed", false);
        }
        Set<String> lTargetSet = new HashSet<>();
        for (BrightObjectTarget lTarget : lBotTargets) {
            // Boolean.getBoolean is true only when the system property bot.show.all.surveys is
            // "true", ignoring case. When it is true, targets from every survey are kept, and a
            // later target whose name was already seen is skipped. When it is false, only
            // AIS-survey targets are kept, with no duplicate check. For example, take entries
            // named X from the AIS and MIS surveys. With the property on, only the first of the
            // two is analyzed. With it off, only the AIS one is.
            if (Boolean.getBoolean("bot.show.all.surveys")) {
                if (lTargetSet.contains(lTarget.getName())) {
                    MessageLogger.getInstance().writeInfo(this,
                            "Duplicate target ignored: " + lTarget.getName() + "(" + lTarget.getSurvey() + ")");
                    continue;
                }
            } else if (!"AIS".equals(lTarget.getSurvey())) {
                MessageLogger.getInstance().writeInfo(this,
                        "Non-AIS target ignored: " + lTarget.getName() + "(" + lTarget.getSurvey() + ")");
                continue;
            }
            lTargetSet.add(lTarget.getName());
            analyzeTarget(lTarget,
                    iBrightObjectExposure.getDescription(),
                    lResultSummaryBuilder,
                    lDate
                    );
        }
        // The field result must come after the target loop so that the builder already holds every
        // target's signal. The secondary exposure's results are merged afterwards, so they never
        // feed this exposure's sum; they get their own field result in the recursive call. The
        // position is passed whether or not the copy is a moving target.
        createFieldResult(iBrightObjectExposure, lResultSummaryBuilder, lCurrentPosition);
        if (iBrightObjectExposure.getSecondaryExposure() != null) {
            // The recursion stops at the first exposure whose secondary exposure is null.
            lResultSummaryBuilder.includeSummaryData(analyzeExposure(iCopy,
                    iBrightObjectExposure.getSecondaryExposure(),
                    iProvider));
        }
        lResultSummaryBuilder.setSupported(true);
        return lResultSummaryBuilder.setStatus("complete", true);
    }

    /**
     * Sums the signal of all results for each global severity level and, where
     * there is any, adds a field result for the combined rate.
     */
    private void createFieldResult(HstBrightObjectExposure iBrightObjectExposure,
            BotGalexResultSummaryBuilder iResultSummaryBuilder,
            MossPosition iMossPosition)
    throws ComputationFailure {

        // Severity levels are requested for the "global" response type, then narrowed to those
        // whose enum type is GLOBAL.
        SeverityLevelParameters[] lParamsArray =
            fAnalyzer.getLookupTable().getSeverityLevels(iBrightObjectExposure.getDescription(),
                "global", getCatalog().toCannonicalString());
        List<SeverityLevelParameters> lGlobalParams = Lists.newArrayList();
        for (SeverityLevelParameters lParams : lParamsArray) {
            if (lParams.getResponseTypeEnum() == SeverityLevelParameters.ResponseType.GLOBAL) {
                lGlobalParams.add(lParams);
            }
        }
        // With no global levels, the method returns before the background rate is looked up, and
        // no field result is added.
        if (lGlobalParams.isEmpty()) {
            return;
        }

        double lBackgroundRate = 0;        
        // Any exception from the background-rate lookup is rethrown as a ComputationFailure, which
        // ends this exposure's analysis.
        try {
            lBackgroundRate = fAnalyzer.getLookupTable().
            getFieldBackgroundRate(iBrightObjectExposure.getDescription(),
                    getCatalogToQuery(iBrightObjectExposure),
                    SeverityLevelParameters.ResponseType.GLOBAL.getCannoncalName());
        } catch (Exception e) {
            throw new ComputationFailure("Couldn't get Background Rate.", e);
        }

        
        // Each global level keeps its own total. Only results whose parameters are that exact
        // instance, compared by reference, and whose signal is not NaN are summed. Each of those
        // adds its signal minus the background, and the background is added back once afterwards.
        // Example: signals 5 and 7 with background 2 give (5-2)+(7-2)=8, then 8+2=10.
        for (SeverityLevelParameters lParams : lGlobalParams) {
            double lGlobalRateWithUnknown = 0;
            for (BotGalexResult lResult : iResultSummaryBuilder.getResults()) {
                if (lResult.getSeverityLevelParams() == lParams && !Double.isNaN(lResult.getSignal().doubleValue())) {
                    lGlobalRateWithUnknown += lResult.getSignal();
                    lGlobalRateWithUnknown -= lBackgroundRate;
                }
            }
            // A total of exactly zero produces no field result for that level. This happens when
            // no results match, and also when the matching signals net out to the background.
            if (lGlobalRateWithUnknown != 0) {
                lGlobalRateWithUnknown += lBackgroundRate;
                // The two NaN arguments leave only the combined rate to be compared against the
                // level.
                Analyzer.LevelCheckResult lCheckResult = Analyzer.checkLevel(lParams, Double.NaN, Double.NaN, lGlobalRateWithUnknown);
                // The field-result type depends only on whether a position was passed, not on
                // isMovingTarget. The moving variant stores the position for its coordinates and
                // date.
                if (iMossPosition == null) {
                    GalexFieldResult lFieldResult = new GalexFieldResult(lCheckResult.getLevel(), lParams, lCheckResult.getValueComparedAgainst());
                    iResultSummaryBuilder.addFieldResult(lFieldResult);
                } else {
                    GalexMovingTargetFieldResult lFieldResult = new GalexMovingTargetFieldResult(lCheckResult.getLevel(), lParams, lCheckResult.getValueComparedAgainst(), iMossPosition);
                    iResultSummaryBuilder.addFieldResult(lFieldResult);
                }
            }
        }
    }

    /**
     * Returns false only when the instrument is COS (any case), the target name is a test target,
     * and the catalog type is exactly "GALEX". Every other combination is corrected.
     */
    private boolean isNonLinearityCorrectionNeeded(HstExposureDescription iExposure, BrightObjectTarget iTarget) {
        if (iExposure.getInstrument().equalsIgnoreCase("COS") &&
            BrightObjectTarget.isTestTarget(iTarget.getName()) &&
            iTarget.getCatalogType().equals("GALEX")) {

            // The COS test target is not corrected for non-linearity.
            return false;
        }

        return true;
    }

    /**
     * Adds results for one target to the builder. An unsupported-exposure message gives one
     * UNKNOWN result. Otherwise, a too-bright outcome from the non-linearity correction gives one
     * UNKNOWN result. Otherwise, missing response types give one unknown-object result. In the
     * remaining case, there is one result per severity level of each response type.
     */
    private void analyzeTarget(BrightObjectTarget iTarget,
                               HstExposureDescription iExposure,
                               BotGalexResultSummaryBuilder iDestinationBuilder,
                               String iDate) {
        String lSupportedMessage = fAnalyzer.getLookupTable().getSupportedMessage(iExposure, getCatalog().toCannonicalString());
        if (lSupportedMessage != null) {
            iDestinationBuilder.addResult(createUnsupportedResult(iTarget, iExposure, lSupportedMessage, iDate));
        }
        else {
            // The correction is called with the target before getTargetResponse reads that same
            // target. When it returns a message, the response is never looked up.
            if (isNonLinearityCorrectionNeeded(iExposure, iTarget)) {
                String lCorrectForNonLinearityMessage = correctMagnitudesForGalexNonLinearity(iTarget, iExposure);
                if (lCorrectForNonLinearityMessage != null) {
                    iDestinationBuilder.addResult(createResult(iTarget, iExposure, lCorrectForNonLinearityMessage, BotGalexResult.Concern.UNKNOWN, iDate));
                    return;
                }
            }

            String[] lResponseTypes = fAnalyzer.getLookupTable().getResponseTypes(iExposure, iTarget.getCatalogType());
            if (lResponseTypes == null) {
                iDestinationBuilder.addResult(createUnknownObjectAnalysis(iTarget, iExposure, iDate));
                return;
            }
            else {
                TargetResponse lResponse = fAnalyzer.getLookupTable().getTargetResponse(iTarget, iExposure);
                for (String lResponseType : lResponseTypes) {
                    Map<SeverityLevelParameters, Analyzer.LevelCheckResult> lAnalysis = analyzeForRate(iExposure,
                            lResponse,
                            lResponseType);
                    // The map is a HashMap, so results within one response type are added in no
                    // fixed order.
                    for (SeverityLevelParameters lParams : lAnalysis.keySet()) {
                        iDestinationBuilder.addResult(new BotGalexResult(iTarget,
                                iExposure,
                                lAnalysis.get(lParams).getLevel(),
                                lParams,
                                lAnalysis.get(lParams).getValueComparedAgainst(),
                                iDate));
                    }
                }
            }
        }
    }

    /**
     * A null UV magnitude for the detector means there is nothing to correct, and no message is
     * returned. Both the chosen magnitude and its other() counterpart are corrected with the
     * target. Only the chosen one's too-bright flag decides whether the "too bright" message is
     * returned.
     */
    private String correctMagnitudesForGalexNonLinearity(BrightObjectTarget iTarget, HstExposureDescription iExposure) {
        BotGalexResult.UvMag lMagForComputation = BotGalexResult.getUvMagForComputations(iExposure.getDetector(), iTarget);
        if (lMagForComputation == null) {
            return null;
        }

        boolean lWasTooBright = lMagForComputation.correctTargetMagsForGalexNonLinearity(iTarget);
        lMagForComputation.other().correctTargetMagsForGalexNonLinearity(iTarget);

        if (lWasTooBright) {
            return "Target is too bright to be measured by GALEX";
        }
        else {
            return null;
        }
    }

    /**
     * Checks the target's response of the given type against that type's severity levels.
     */
    private Map<SeverityLevelParameters, Analyzer.LevelCheckResult> analyzeForRate(
            HstExposureDescription iExposure,
            TargetResponse iResponse,
            String iResponseType) {
        // Severity levels and their check results are matched by array index. A length mismatch
        // throws IllegalStateException rather than pairing levels with the wrong checks.
        SeverityLevelParameters[] lResponseTypeSeverityLevelsParameters =
            fAnalyzer.getLookupTable().getSeverityLevels(iExposure,
                    iResponseType,
                    getCatalog().toCannonicalString());
        Analyzer.LevelCheckResult[] lResponseTypeSeverityLevelsChecks =
                                    Analyzer.checkLevels(iExposure, Double.NaN,
                                                          Double.NaN,
                                                          iResponse.getResponse().getSignalRate(iResponseType),
                                                          iResponse.getResponse().getTotalSignal(iResponseType),
                                                          lResponseTypeSeverityLevelsParameters);
        if (lResponseTypeSeverityLevelsChecks.length != lResponseTypeSeverityLevelsParameters.length) {
            throw new IllegalStateException("Got " + lResponseTypeSeverityLevelsChecks.length+
                    " severity checks, but had " + lResponseTypeSeverityLevelsParameters.length +
                    " severity parameters");
        }
        // If two parameter objects compare equal as keys, only the later check is kept.
        Map<SeverityLevelParameters, Analyzer.LevelCheckResult> lResultsAsMap = Maps.newHashMap();
        for (int i = 0; i < lResponseTypeSeverityLevelsChecks.length; i++) {
            SeverityLevelParameters lSevParams = lResponseTypeSeverityLevelsParameters[i];
            Analyzer.LevelCheckResult lLevel = lResponseTypeSeverityLevelsChecks[i];
            lResultsAsMap.put(lSevParams, lLevel);
        }
        return lResultsAsMap;
    }

    private static BotGalexResult
    createUnsupportedResult(BrightObjectTarget iTarget,
            HstExposureDescription iCopy,
            String iReasonForBeingUnsupported,
            String iDate
            ) {
        // The reason is prefixed with "Unsupported Exposure: " and the result is marked with an
        // UNKNOWN concern.
        return createResult(iTarget, iCopy, "Unsupported Exposure: " + iReasonForBeingUnsupported, BotGalexResult.Concern.UNKNOWN, iDate);
    }



    private static BotGalexResult
    createResult(BrightObjectTarget iTarget, HstExposureDescription iCopy, String iReason, BotGalexResult.Concern iConcern, String iDate) {
        return new BotGalexResult(iTarget, iCopy, iReason, iConcern, iDate);
    }

    private static BotGalexResult
    createUnknownObjectAnalysis(BrightObjectTarget iTarget,
            HstExposureDescription iCopy, String iDate) {

        return createResult(iTarget, iCopy, "Unknown Target Response", BotGalexResult.Concern.UNKNOWN, iDate);
    }

    @Override
    protected String getCatalogToQuery(HstBrightObjectExposure iBotExposure) {
        // The catalog queried is "GALEX" for every exposure, whatever its instrument or detector.
        return "GALEX";
    }

    @Override
    protected BotGalexResultSummary constructSummary(BotExposureCopy iExposureCopy, List<BotGalexResultSummaryBuilder> allResults) {

        // A fresh builder for the copy absorbs each per-exposure builder in list order. An empty
        // list yields a summary built from the copy alone.
        BotGalexResultSummaryBuilder lCompiledSummaryBuilder = new BotGalexResultSummaryBuilder(iExposureCopy);
        for (BotGalexResultSummaryBuilder lBuilder : allResults) {
            lCompiledSummaryBuilder.includeSummaryData(lBuilder);
        }
        return lCompiledSummaryBuilder.build();
    }

    @Override
    protected BotGalexResultSummary makeFailureSummary(BotExposureCopy exposureCopy, boolean isSupported, String errorMessage) {
        // The failure status is set as not complete, and the support flag passed in is kept.
        BotGalexResultSummaryBuilder lBuilder = new BotGalexResultSummaryBuilder(exposureCopy).setStatus(errorMessage, false);
        lBuilder.setSupported(isSupported);
        return lBuilder.build();
    }

    @Override
    public BotCatalog getCatalog() {
        return BotCatalog.GALEX;
    }

    @Override
    protected void writeVotFile(File file, BotGalexResultSummary botSumary, String concernType) {
        // Only the "All" concern type is written, with a null concern filter. Any other type
        // throws UnsupportedOperationException.
        if ("All".equals(concernType)) {
            BotFileWriter.writeGalexVotFile(file, botSumary, null);                
        } else {
            throw new UnsupportedOperationException("Don't know how to handle " + concernType);
        }
    }


}
