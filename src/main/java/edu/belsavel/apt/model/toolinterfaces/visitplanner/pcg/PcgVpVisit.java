package edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpVisit;
import edu.belsavel.pcg.model.PCGAbsoluteWindow;
import edu.belsavel.pcg.model.PCGWindow;
import edu.belsavel.schedulability.model.StDoubleSchedulingWindows;
import edu.belsavel.utilities.Duration;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A visit scheduled by the PCG (JWST) engine: what PcgFactory sends to the PCG server and what
 * PcgEngine stores back on the visit. Times are in milliseconds, angles in decimal degrees.
 */
public interface PcgVpVisit extends VpVisit {

    PcgVpProposal getProposal();

    /** The visit ID the PCG server reports results under. */
    String getID();

    String getPhase1PcgId();

    String getObsID();

    String getInstrument();

    List<String> getPcgFilters();

    List<String> getBncFilters();

    List<String> getTemplateNames();

    boolean isInCrowdedField();

    /** The visit duration in milliseconds. */
    long getDuration();

    boolean hasTargetAcqPointing();

    /** The target acquisition pointing (if any) followed by the science pointings. */
    List<PcgVpPointing> getAcqAndSciencePointings();

    /** The MOSS script of a moving target, or null. */
    String getMossScript();

    String getTargetID();

    String getSolarSystemTargetLevel1();

    boolean isPhaseSpecified();

    /** The zero phase time in milliseconds. */
    long getZeroPhase();

    /** The period in milliseconds. */
    long getPeriod();

    double getPhaseStart();

    double getPhaseEnd();

    Date getAfter();

    Date getBefore();

    List<PcgVpBetween> getBetweens();

    List<PcgVpOrientRange> getOrientRanges();

    String getGuideStarID();

    Integer getGuider();

    Double getGuideStarBrightLimit();

    Double getGuideStarFaintLimit();

    boolean getSegmentGuideStar();

    String getPcsMode();

    Double getBackgroundNoiseTolerance();

    boolean isGenericTarget();

    boolean isExternalTarget();

    boolean isMovingTarget();

    String getVisitType();

    boolean isPlanningVisit();

    Date getMossPlanningStart();

    Date getMossPlanningEnd();

    /** The initial overhead in seconds, or null. */
    Integer getInitialOverheadDuration();

    String getFgsDetector();

    /** The execution time, or null when the visit has not executed. */
    Date getExecTime();

    Double getExecAngle();

    double getRa();

    double getDec();

    boolean hasBackgroundLimitedSr();

    Collection<PcgVpLink> getVisitLinks();

    /** Whether the visit keeps its cached visit planner data. */
    boolean isKeepingVpData();

    /** Whether the kept data covers the dates and nothing that affects it has changed. */
    boolean isKeepingVpData(Date iStart, Date iEnd);

    /** Tells the visit whether to keep its cached suitability data. */
    void setKeepVpData(boolean iKeep);

    PCGAbsoluteWindow getCachedTotalSuitability();

    void setCachedTotalSuitability(Date iStart, Date iEnd, PCGAbsoluteWindow iWindow);

    PCGAbsoluteWindow getCachedAngleSuitability();

    void setCachedAngleSuitability(PCGAbsoluteWindow iWindow);

    void setMazUsage(double iUsage);

    boolean shouldDisplayMazWindows();

    void setSpacecraftWindows(StDoubleSchedulingWindows iWindows);

    /** Background noise values over time, as returned by the server. */
    void setBackgroundNoise(List<PCGWindow> iNoise);

    Integer getSmartAccountingSlew();

    void setSmartAccountingSlew(Integer iSlew);

    /** Sets the slew of the first visit of a same-scheduling set and returns it, in seconds. */
    Integer setSmartAccountingInitialSlew();

    boolean isSmartAccountingUpToDate();

    Duration getUsableGuideStarDuration();

    void setUsableGuideStarDuration(Duration iDuration);
}
