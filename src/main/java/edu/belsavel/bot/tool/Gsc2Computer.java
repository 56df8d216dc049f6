/*
 * Runs bright-object analysis of exposures against the GSC2 catalog. analyzeExposure first
 * recurses into the secondary exposure and then builds an AnalysisResult that links to the
 * secondary's result through fNextResult. In the chain, a missing exposure is represented by
 * LIST_SENTENAL. Targets rejected by computeFilterTargetReason are left out of the field analysis
 * the analyzer creates. constructSummary combines each result, takes summary parameters from the
 * first, and adds each chain's extents through addExtents.
 */
package edu.belsavel.bot.tool;

import edu.belsavel.apt.gsc2catalogclients.MultiMagGuidestar2Client;
import edu.belsavel.apt.model.toolinterfaces.ExposureExtent;
import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureCopy;
import edu.belsavel.bot.brightobjects.Analyzer;
import edu.belsavel.bot.brightobjects.BrightObjectInstrumentTable;
import edu.belsavel.bot.brightobjects.BrightObjectTarget;
import edu.belsavel.bot.brightobjects.FieldAnalysis;
import edu.belsavel.bot.brightobjects.HstBrightObjectExposure;
import edu.belsavel.bot.brightobjects.HstBrightObjectLookupTable;
import edu.belsavel.bot.brightobjects.ObjectAnalysis;
import edu.belsavel.utilities.moss.MossPosition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the BOT analysis against the GSC2 catalog.
 */
public class Gsc2Computer extends BotComputationExecutor<BotResultSummary, AnalysisResult> {

    public Gsc2Computer(Analyzer iAnalyzer, BotTargetRetriever iTargetRetriever) {
        super(iAnalyzer, iTargetRetriever);
    }

    /* (non-Javadoc)
     * @see edu.belsavel.bot.tool.BotComputationExecutor#constructSummary(edu.belsavel.apt.model.toolinterfaces.bot.BotExposureCopy, java.util.List)
     */
    @Override
    protected BotResultSummary constructSummary(BotExposureCopy iExposureCopy, List<AnalysisResult> lAllResults) {
        BotResultSummary lSummary = new BotResultSummary(iExposureCopy);
        boolean lHasParams = false;
        // combineAnalysis runs on each result before its field analysis is added. Summary
        // parameters come from the first result only, so later results never change them.
        for (AnalysisResult lAnalysisResult : lAllResults) {
            lAnalysisResult.combineAnalysis(fAnalyzer);
            if (!lHasParams) {
                lSummary.setParams(iExposureCopy,
                        lAnalysisResult.fExposure);
                lHasParams = true;
            }
            lSummary.addAnalysis(lAnalysisResult.fExposure,
                    lAnalysisResult.fFieldAnalysis,
                    lAnalysisResult.fMossPosition);
            addExtents(lSummary, lAnalysisResult);
        }
        return lSummary;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.bot.tool.BotComputationExecutor#makeFailureSummary(edu.belsavel.apt.model.toolinterfaces.bot.BotExposureCopy, boolean, java.lang.String)
     */
    @Override
    protected BotResultSummary makeFailureSummary(BotExposureCopy iExposureCopy,
            boolean iIsSupported,
            String iErrorMessage) {
        BotResultSummary summary = new BotResultSummary(iExposureCopy); 
        summary.setSupported(iIsSupported);
        // The error message is prefixed with "ERROR: ".
        summary.setStatus("ERROR: " + iErrorMessage);
        return summary;
    }

    /**
     * Follows fNextResult links until a null one, adding each link's extent. This way a primary
     * exposure and its secondary both contribute.
     */
    protected void addExtents(BotResultSummary iSummary, AnalysisResult iAnalysis) {
        if (iAnalysis == null) {
            return;
        }
        iSummary.addExtent(iAnalysis.fExtent);
        addExtents(iSummary, iAnalysis.fNextResult);
    }

    /* (non-Javadoc)
     * @see edu.belsavel.bot.tool.BotComputationExecutor#analyzeExposure(edu.belsavel.apt.model.toolinterfaces.bot.BotExposureCopy, edu.belsavel.bot.brightobjects.HstBrightObjectExposure, edu.belsavel.bot.tool.ComputationComponentProvider)
     */
    @Override
    protected AnalysisResult analyzeExposure(BotExposureCopy iExposureCopy,
                                         HstBrightObjectExposure botExposure,
                                         ComputationComponentProvider iProvider)
        throws Exception {
        // A null copy or exposure returns the shared sentinel. This is also how the recursion on
        // getSecondaryExposure ends when there is no secondary exposure.
        if (iExposureCopy == null || botExposure == null) {
            return AnalysisResult.LIST_SENTENAL;
        }
        MossPosition lCurrentPosition = iExposureCopy.getBotExposureSpec().getCurrentPosition();
        // The secondary exposure is analyzed before this one's extent is computed. Its result
        // becomes the next link of the result built below.
        AnalysisResult analysisTwoResult = analyzeExposure(iExposureCopy,
                botExposure.getSecondaryExposure(),
                iProvider);

        ExposureExtent extent = iProvider.getExposureExtent(fAnalyzer, iExposureCopy, botExposure);
        if (iExposureCopy.isMovingTarget() && lCurrentPosition != null) {
            extent.setExtentCenter(lCurrentPosition.getCoords());
        }

        List<BrightObjectTarget> botTargetArray = getBrightObjectTargets(iExposureCopy, botExposure, extent);

        List<BrightObjectTarget> targetsToProcess = new ArrayList<BrightObjectTarget>();
        List<ObjectAnalysis> lIgnoredTargetAnalysis = new ArrayList<ObjectAnalysis>();
        // A target given a filter reason is kept out of the field analysis. It gets an
        // ignored-object analysis instead.
        for (BrightObjectTarget lTarget : botTargetArray) {
            String lFilterReason = computeFilterTargetReason(lTarget);
            if (lFilterReason == null) {
                targetsToProcess.add(lTarget);
            } else {
                lIgnoredTargetAnalysis.add(ObjectAnalysis.makeIgnoredAnalysis(lTarget, botExposure, lFilterReason));
            }
        }
        FieldAnalysis lFieldAnalysis = fAnalyzer.createFieldAnalysis(targetsToProcess, botExposure.getDescription(),
                getCatalog().toCannonicalString());
        AnalysisResult lFinalResults = new AnalysisResult(botExposure, lFieldAnalysis, extent, analysisTwoResult, lCurrentPosition);
        // Ignored analyses are appended only when the system property bot.show.ignored.results is
        // "true". They are added after the field analysis is created, so they never affect its
        // computation.
        if (Boolean.getBoolean("bot.show.ignored.results")) {
            for (ObjectAnalysis lIgnoredAnalysis : lIgnoredTargetAnalysis) {
                lFinalResults.fFieldAnalysis.addObjectAnalysis(lIgnoredAnalysis);
            }
        }
        return lFinalResults;

    }

    /**
     * Returns null to keep a target, or a reason to ignore it. A reason is returned only for GSC2
     * targets (catalog type compared ignoring case) that have no usable GSC2 magnitude. Those with
     * a valid N magnitude get the first reason, and the rest with any valid J, H or K magnitude
     * get the second. A V magnitude counts only if it is valid and numerically below
     * DIMMEST_USABLE_GSC2_MAG. Example: a GSC2 target with a V magnitude at or above the limit, no
     * other GSC2 magnitude, no N magnitude and a valid H magnitude gets the 2MASS reason.
     */
    public String computeFilterTargetReason(BrightObjectTarget target) {
        boolean lIsGsc2Target = target.getCatalogType().equalsIgnoreCase("GSC2");
        boolean lIsValidVMag = MultiMagGuidestar2Client.isValidMagnitudeString(target.getVMag()) &&
        target.getMagnitude("V") < HstBrightObjectLookupTable.DIMMEST_USABLE_GSC2_MAG;
        boolean lHasAnyGSC2Mags = MultiMagGuidestar2Client.isValidMagnitude(target.getFpgMagDouble().doubleValue()) ||
        MultiMagGuidestar2Client.isValidMagnitude(target.getJpgMagDouble().doubleValue()) ||
        lIsValidVMag ||
        MultiMagGuidestar2Client.isValidMagnitudeString(target.getBMinusVMag());
        boolean lHasOneOrMore2MassMag = MultiMagGuidestar2Client.isValidMagnitudeString(target.getJMag()) ||
        MultiMagGuidestar2Client.isValidMagnitudeString(target.getHMag()) ||
        MultiMagGuidestar2Client.isValidMagnitudeString(target.getKMag());
        boolean lHasNmag = MultiMagGuidestar2Client.isValidMagnitude(target.getNMag().doubleValue());
        if (lIsGsc2Target && lHasNmag && !lHasAnyGSC2Mags) {
            return "Object has N Mag and no GSC2 mags so is";
        } else if (lIsGsc2Target && !lHasAnyGSC2Mags && lHasOneOrMore2MassMag) {
            return "Has 2MASS mags and no GSC2 mags so is";
        }

        return null;
    }


    /* (non-Javadoc)
     * @see edu.belsavel.bot.tool.BotComputationExecutor#getCatalogToQuery(edu.belsavel.bot.brightobjects.HstBrightObjectExposure)
     */
    @Override
    protected String getCatalogToQuery(HstBrightObjectExposure iBotExposure) {
        // The catalog depends on the instrument table's entry for the exposure's detector, so
        // different detectors of one instrument can query different catalogs.
        String lInstrument = iBotExposure.getDescription().getInstrument();
        String sDetector = iBotExposure.getDescription().getDetector();
        BrightObjectInstrumentTable instrumentTable = fAnalyzer.getLookupTable().getInstrumentTable(lInstrument);
        return instrumentTable.getCatalogType(sDetector);
    }

    @Override
    public BotCatalog getCatalog() {
        return BotCatalog.GSC2;
    }

    @Override
    protected void writeVotFile(File file, BotResultSummary botSummary, String concernType) {
        // The concern type is passed to the writer unchanged. Unlike the GALEX writer, this one
        // does not reject any type here.
        BotFileWriter.writeGsc2VotFile(file, botSummary, concernType);                
    }



}
