/*
 * A read-only view of one exposure's special requirements for the orbit planner. It covers timing
 * links, duration limits, obset and alignment flags, guide-star choices, phase, scan and offset
 * settings. These are followed by getters that return the name of each related property rather
 * than its value.
 */
package edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner;

import edu.belsavel.apt.model.toolinterfaces.XYOffsetObjectModel;
import edu.belsavel.hst.apt.model.HstTime;
import edu.belsavel.tina.model.TinaDocumentElement;

/**
 * The special requirements and related fields of an exposure that Trans needs.
 */
public interface OpExposureRequirements extends TinaDocumentElement
{
    /**
     * Timing values such as the after-by bounds, the duration times and the period come back as
     * HstTime, while percentages and phases are plain Doubles.
     */
    HstTime getAfterByStart();

    HstTime getAfterByEnd();

    String getExpPCSMode();

    Boolean getExpand();

    String getFormat();

    String getGSAcqScenario();

    String getGSPair();

    Boolean getLowSky();

    Double getMaxDurPercent();

    HstTime getMaxDurTime();

    Double getMinDurPercent();

    HstTime getMinDurTime();

    Boolean getNewAlignment();

    Boolean getNewObset();

    Boolean getNewObsetFullAcq();

    String getObsetID();

    XYOffsetObjectModel getOpPosTarg();

    /**
     * The three Q tables come back as String[][] rather than as typed objects.
     */
    String[][] getOpQasistates();

    String[][] getOpQelogsheet();

    String[][] getOpQesiparms();

    /**
     * Returns another exposure specification, so through this requirement one exposure can point
     * at a second one.
     */
    OpExposureSpecification getOpSamePosAs();

    HstTime getPeriod();

    Double getPhaseStart();

    Double getPhaseEnd();

    /**
     * Returns a primitive boolean, so unlike the Boolean getters here it cannot report an unset
     * value.
     */
    boolean getPureParallel();

    Boolean getRealtimeAnalysis();

    String getRequiresEphemerisCorrection();

    Boolean getRequiresUplink();

    String getSAAContour();

    String getSCInstruct();

    String getSaveOffset();

    String getScanDirection();

    Integer getScanNumLines();

    Double getScanOrient();

    Double getScanRate();

    Double getScanWidth();

    Boolean getShadow();

    Boolean getSpecCom();

    String getUseOffset();

    Double getZeroPhase();

    /**
     * From here on, each getter returns a property name rather than a value.
     */
    String getAfterByStartPropertyName();

    String getAfterByEndPropertyName();

    String getExpPCSModePropertyName();

    String getExpandPropertyName();

    String getFormatPropertyName();

    String getGSAcqScenarioPropertyName();

    String getGSPairPropertyName();

    String getLowSkyPropertyName();

    String getMaxDurPercentPropertyName();

    String getMaxDurTimePropertyName();

    String getMinDurPercentPropertyName();

    String getMinDurTimePropertyName();

    String getNewAlignmentPropertyName();

    String getNewObsetPropertyName();

    String getNewObsetFullAcqPropertyName();

    String getObsetIDPropertyName();

    String getPosTargPropertyName();

    String getQasistatesPropertyName();

    String getQelogsheetPropertyName();

    String getQesiparmPropertyName();

    String getSamePosAsPropertyName();

    String getPeriodPropertyName();

    String getPhaseStartPropertyName();

    String getPhaseEndPropertyName();

    String getPureParallelPropertyName();

    /**
     * Names a proposal-level pure-parallel property; this interface has no value getter for it.
     */
    String getProposalPureParallelPropertyName();

    String getRealtimeAnalysisPropertyName();

    String getRequiresEphemerisCorrectionPropertyName();

    String getRequiresUplinkPropertyName();

    String getSAAContourPropertyName();

    String getSCInstructPropertyName();

    String getSaveOffsetPropertyName();

    /**
     * There are six spatial-scan name getters but only five scan value getters above, so the two
     * sets do not pair one to one.
     */
    String getSpatialScanPropertyName();

    String getSpatialScanDirectionPropertyName();

    String getSpatialScanLineSepPropertyName();

    String getSpatialScanNumLinesPropertyName();

    String getSpatialScanOrientPropertyName();

    String getSpatialScanRatePropertyName();

    String getShadowPropertyName();

    String getSpecComPropertyName();

    String getUseOffsetPropertyName();

    String getZeroPhasePropertyName();
}
