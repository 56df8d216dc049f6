/*
 * Holds one field-level GALEX result: the severity level reached by a combined global count rate,
 * the parameters it was checked against, and the concern derived from them. getReason formats the
 * rate with the shared rate formatter and builds the text with
 * BotComputationExecutor.getFieldCheckReason. It converts the text to HTML when asked.
 */
package edu.belsavel.bot.tool;

import edu.belsavel.bot.brightobjects.DetectorCompoundResponse;
import edu.belsavel.bot.brightobjects.SeverityLevel;
import edu.belsavel.bot.brightobjects.SeverityLevelParameters;

import java.text.DecimalFormat;

public class GalexFieldResult implements BotCatalogFieldResult {

    private final BotGalexResult.Concern fConcern;
    private final double fGlobalCountRate;
    private final SeverityLevelParameters fParams;
    private final SeverityLevel fLevel;
    /**
     * One formatter is shared by every instance. It renders the count rate inside the reason text.
     */
    private static final DecimalFormat EXPONENTIAL_FORMAT = DetectorCompoundResponse.makeRateFormatter();
    
    public GalexFieldResult(SeverityLevel iLevel, SeverityLevelParameters iParams, double iGlobalCountRate) {
        fLevel = iLevel;
        fParams = iParams;
        fGlobalCountRate = iGlobalCountRate;
        // The concern is derived once at construction from the level and parameters. Later calls
        // return this stored value.
        fConcern = BotGalexResult.Concern.fromSeverityLevel(iLevel, iParams);
    }
    
    @Override
    public BotGalexResult.Concern getConcernEnum() {
        return fConcern;
    }

    @Override
    public String getReason(boolean iIsHtml) {
        String sReason = BotComputationExecutor.getFieldCheckReason(fLevel, fParams, EXPONENTIAL_FORMAT.format(fGlobalCountRate));
        if (iIsHtml) {
            sReason = BotResult.convertToHtml(sReason);
        }
        return sReason;
    }

    @Override
    public boolean isMovingTarget() {
        return false;
    }

}
