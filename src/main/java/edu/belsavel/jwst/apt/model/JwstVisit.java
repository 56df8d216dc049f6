/*
 * Models one visit as the child of an observation. It answers the visit planner, the scheduling
 * tool and the Aladin view mostly by delegating to that observation and its fixed target, and many
 * interface methods return null, empty or fixed values. Its own properties are only a number and a
 * duration. What the PCG engine computes, such as suitability windows, spacecraft windows, the
 * smart accounting slew and the usable guide star duration, is kept in volatile fields. Positions
 * come from the fixed target at the proposal's scheduling start, and outside an observation or
 * proposal the accessors yield nulls, zeros or empty lists.
 */
package edu.belsavel.jwst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.controller.jwst.JwstVisitAdapter;
import edu.belsavel.apt.model.FixedTarget;
import edu.belsavel.apt.model.Target;
import edu.belsavel.apt.model.toolinterfaces.aladin.AladinExposure;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpSchedulableWindow;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpBetween;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpOrientRange;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpPointing;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpVisit;
import edu.belsavel.pcg.model.PCGAbsoluteWindow;
import edu.belsavel.pcg.model.PCGAngle;
import edu.belsavel.pcg.model.PCGTime;
import edu.belsavel.pcg.model.PCGWindow;
import edu.belsavel.schedulability.model.StDoubleSchedulingWindows;
import edu.belsavel.schedulability.model.StVisitGroup;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.Duration;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticConstraintTextSource;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JPopupMenu;

/**
 * A JWST visit: one scheduling unit of an observation, with its duration. It takes its target,
 * instrument and scheduling requirements from its observation. As the visit planner's PCG visit
 * it also keeps, while the program runs, the suitability the last run computed for it and its
 * smart accounting slew. The Aladin tool draws it as a field of view of its instrument.
 */
public class JwstVisit extends AbstractTinaDocumentElement implements PcgVpVisit, JwstVisitAdapter, AladinExposure {

    public static final String NUMBER = "Number";
    public static final String DURATION = "Duration (secs)";
    /** The property a visit fires when its observation or the observation's target changes. */
    public static final String OBSERVATION_PROPERTY = "Observation";
    /** The slew charged to the first visit of a same-scheduling set: no visit of the set leads to it. */
    private static final int INITIAL_SLEW_SECONDS = 1800;

    /**
     * Visit numbers run from 1 to 999 and, joined with the observation number, form the visit ID.
     * The duration has a floor of 1 second and no upper bound.
     */
    private final CosiConstrainedInt fNumber = new CosiConstrainedInt(this, NUMBER, true, 1, 999);
    private final CosiConstrainedInt fDuration = new CosiConstrainedInt(this, DURATION, true, 1, null);

    /**
     * The engine state below is volatile, so a write made in one thread is visible to reads in
     * another. It is not among the properties passed to setProperties.
     */
    private volatile boolean fKeepVpData = false;
    /**
     * Starts true. setWindowsUpToDate(false) makes the cached suitability unusable in the dated
     * isKeepingVpData.
     */
    private volatile boolean fWindowsUpToDate = true;
    private volatile PCGAbsoluteWindow fCachedTotalSuitability = null;
    private volatile Date fCachedStart = null;
    private volatile Date fCachedEnd = null;
    private volatile PCGAbsoluteWindow fCachedAngleSuitability = null;
    private volatile StDoubleSchedulingWindows fSpacecraftWindows = null;
    private volatile Integer fSmartAccountingSlew = null;
    private volatile Duration fUsableGuideStarDuration = null;

    public JwstVisit() {
        setProperties(fNumber, fDuration);
        Cosi.completeInitialization(this, JwstVisit.class);
    }

    @Override
    public String getTypeName() {
        return "Visit";
    }

    public Integer getNumber() {
        return fNumber.get();
    }

    public void setNumber(int iNumber) {
        fNumber.set(iNumber);
    }

    public JwstObservation getObservation() {
        // Null when the parent is not an observation, and most accessors below guard against that
        // case.
        return (getParent() instanceof JwstObservation lObservation) ? lObservation : null;
    }

    private JwstFixedTarget getFixedTarget() {
        JwstObservation lObservation = getObservation();
        // Null unless the observation's target is a JwstFixedTarget, so other target kinds get no
        // pointing, no position and no Aladin coordinates.
        return (lObservation != null && lObservation.getTarget() instanceof JwstFixedTarget lTarget) ? lTarget : null;
    }

    /** "1:2" for visit 2 of observation 1. */
    @Override
    public String getID() {
        JwstObservation lObservation = getObservation();
        Integer lObservationNumber = (lObservation == null) ? null : lObservation.getNumber();
        // Missing parts show as "?": a visit with no number in observation 3 gives "3:?".
        return (lObservationNumber == null ? "?" : lObservationNumber) + ":" + (fNumber.isSpecified() ? fNumber.get() : "?");
    }

    /** "Visit 1:2". */
    @Override
    public String toString() {
        return getTypeName() + " " + getID();
    }

    /** Sets the observation's V3 position angle range to the orient proposed for the visit ("123.4" degrees). */
    @Override
    public void setProposedOrient(String iOrient) {
        // The angle is normalised into the range from 0 up to but not including 360, so "-30"
        // becomes 330 and "725" becomes 5. The observation's range is then set to that single
        // value, and every visit of the observation reads the same range.
        double lOrient = ((Double.parseDouble(iOrient.trim()) % 360.0) + 360.0) % 360.0;
        getObservation().setV3paRange(lOrient, lOrient);
    }

    // AladinExposure: the observation's instrument, its fixed target and its V3 position angle

    @Override
    public String getNoDisplay() {
        return null;
    }

    @Override
    public String getNICFocus() {
        return "";
    }

    @Override
    public String getConfig() {
        // Aladin's configuration is the observation's instrument name, or null outside an
        // observation.
        return (getObservation() == null) ? null : getObservation().getInstrument();
    }

    @Override
    public String getAperture() {
        return "";
    }

    @Override
    public String getSpectralElement() {
        return "";
    }

    @Override
    public String getSpectralElement2() {
        return "";
    }

    @Override
    public Point2D.Double getAladinFovOffset() {
        return null;
    }

    @Override
    public Coords getAladinTarget() {
        return (getFixedTarget() == null) ? null : getFixedTarget().getCoordinates();
    }

    @Override
    public Coords getAladinTargetAt(double iEpoch) {
        JwstFixedTarget lTarget = getFixedTarget();
        // The test groups as "no target, or neither proper motion given", so a target without
        // proper motion gets no position at the epoch.
        if (lTarget == null || lTarget.getRaProperMotionDegrees() == null && lTarget.getDecProperMotionDegrees() == null) {
            return null;
        }
        // The target class converts the epoch to milliseconds before the position at that instant
        // is asked for.
        double[] lAt = lTarget.getPositionDegrees(new Date(JwstFixedTarget.toMilliseconds(iEpoch)));
        return (lAt == null) ? null : new Coords(Angle.degrees(lAt[0]), Angle.degrees(lAt[1]));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setAladinTarget(Coords iTarget) {
        // Writes through the target's coordinates property, so the change goes through the field
        // as an edit would. Without a fixed target it does nothing.
        if (getFixedTarget() != null) {
            ((TinaField<Coords>) getFixedTarget().getProperty(FixedTarget.COORDINATES)).setValue(iTarget);
        }
    }

    /**
     * The position angle of U3 (-V3): that of V3, the middle of the observation's V3PA range, plus
     * 180; null without a range.
     */
    @Override
    public Double getAladinOrient() {
        double[] lRange = (getObservation() == null) ? null : getObservation().getV3paRange();
        // Adding 360 before the modulo finds the span across 0. A range from 350 to 10 spans 20
        // degrees, its middle is 350 + 10 = 360, and adding 180 gives 540, which is 180 after the
        // modulo.
        return (lRange == null) ? null : (lRange[0] + ((lRange[1] - lRange[0] + 360.0) % 360.0) / 2.0 + 180.0) % 360.0;
    }

    @Override
    public void setAladinOrient(Double iOrient) {
        if (iOrient != null) {
            // Adds 180 to turn the U3 angle back into V3, and setProposedOrient then normalises
            // it. For an input of 270, the string is "450.0", which is stored as 90, and
            // getAladinOrient reads 270 back.
            setProposedOrient(Double.toString(iOrient + 180.0));
        }
    }

    // StVisit and VpVisit

    @Override
    public String getStName() {
        // The name and the ID are both the visit ID, and both name the number property as their
        // source.
        return getID();
    }

    @Override
    public String getStNamePropertyName() {
        return NUMBER;
    }

    @Override
    public String getStId() {
        return getID();
    }

    @Override
    public String getStIdPropertyName() {
        return NUMBER;
    }

    @Override
    public Class getStPreferredVisitInterface() {
        // The planner is told to handle this visit through the PCG visit interface it implements.
        return PcgVpVisit.class;
    }

    @Override
    public String getStPreferredVisitInterfacePropertyName() {
        return "Preferred Visit Interface";
    }

    @Override
    public Date getStartDate() {
        // The visit's dates are the proposal's whole scheduling period, or null when the visit has
        // no proposal.
        return (getProposal() == null) ? null : getProposal().getSchedulingStart();
    }

    @Override
    public Date getEndDate() {
        return (getProposal() == null) ? null : getProposal().getSchedulingEnd();
    }

    @Override
    public Vector getStVisitDiagnostics() {
        return null;
    }

    @Override
    public Vector getStVisitComments() {
        return null;
    }

    @Override
    public Vector getComponentPcfs() {
        return null;
    }

    @Override
    public StDoubleSchedulingWindows getPlanWindows() {
        return null;
    }

    @Override
    public StDoubleSchedulingWindows getPropagatedPlanWindows() {
        return null;
    }

    /**
     * Returns what the engine last stored through setSpacecraftWindows, or null until then.
     */
    @Override
    public StDoubleSchedulingWindows getSpacecraftWindows() {
        return fSpacecraftWindows;
    }

    @Override
    public StDoubleSchedulingWindows getColorMapWindows() {
        return null;
    }

    @Override
    public JPopupMenu getPopup() {
        return null;
    }

    @Override
    public StVisitGroup getVisitGroup() {
        // The observation acts as the visit group, so this is null outside an observation.
        return getObservation();
    }

    @Override
    public int getIntNumber() {
        // An unset number reads as 0.
        return fNumber.isSpecified() ? fNumber.get() : 0;
    }

    @Override
    public void diagnosticAdded(Object iKey, Diagnostic iDiagnostic) {
    }

    @Override
    public void diagnosticRemoved(Object iKey, Diagnostic iDiagnostic) {
    }

    @Override
    public String getDiagnosticSourceName() {
        return toString();
    }

    @Override
    public DiagnosticConstraintTextSource getIdentifier() {
        return null;
    }

    /** Changes of the visit, its observation or its target do; diagnostics and children do not. */
    @Override
    public boolean doesPropertyAffectVp(String iPropertyName) {
        return !DIAGNOSTICS_PROPERTY.equals(iPropertyName) && !CHILDREN_PROPERTY.equals(iPropertyName);
    }

    @Override
    public int getMaximumLinkSetSize() {
        return 0;
    }

    @Override
    public boolean isUnschedulabilityExplained() {
        return false;
    }

    @Override
    public void setSchedulable(boolean iSchedulable) {
    }

    @Override
    public void setMaximumSchedulingWindowDuration(long iSeconds) {
    }

    @Override
    public void setSchedulableWindows(List<VpSchedulableWindow> iWindows) {
    }

    @Override
    public void setWindowsUpToDate(boolean iUpToDate) {
        // Only stored here, and the dated isKeepingVpData reads it.
        fWindowsUpToDate = iUpToDate;
    }

    @Override
    public boolean getWindowsUpToDate() {
        return fWindowsUpToDate;
    }

    // PcgVpVisit: what is sent to the PCG

    @Override
    public JwstProposalSpecification getProposal() {
        return (JwstProposalSpecification) getTinaDocument();
    }

    @Override
    public String getPhase1PcgId() {
        return null;
    }

    @Override
    public String getObsID() {
        JwstObservation lObservation = getObservation();
        // The observation number as text, such as "7"; null without an observation or without a
        // number.
        return (lObservation == null || lObservation.getNumber() == null) ? null : String.valueOf(lObservation.getNumber());
    }

    @Override
    public String getInstrument() {
        return (getObservation() == null) ? null : getObservation().getInstrument();
    }

    @Override
    public List<String> getPcgFilters() {
        // The filters come from the observation, with an empty list outside one.
        return (getObservation() == null) ? List.of() : getObservation().getFilters();
    }

    @Override
    public List<String> getBncFilters() {
        return List.of();
    }

    @Override
    public List<String> getTemplateNames() {
        String lTemplate = (getObservation() == null) ? null : getObservation().getTemplate();
        // At most one template name is returned: the observation's.
        return (lTemplate == null) ? List.of() : List.of(lTemplate);
    }

    @Override
    public boolean isInCrowdedField() {
        return false;
    }

    @Override
    public long getDuration() {
        // Seconds become milliseconds, and multiplying by the long 1000L keeps the product in long
        // arithmetic. A duration of 1800 s gives 1800000 ms, and an unset duration gives 0.
        return fDuration.isSpecified() ? fDuration.get() * 1000L : 0L;
    }

    @Override
    public boolean hasTargetAcqPointing() {
        return false;
    }

    /** One science pointing at the observation's fixed target; none without one. */
    @Override
    public List<PcgVpPointing> getAcqAndSciencePointings() {
        JwstFixedTarget lTarget = getFixedTarget();
        // A new Pointing is built on each call, and it reads the target's fields when asked rather
        // than when built.
        return (lTarget == null) ? List.of() : List.of(new Pointing(lTarget));
    }

    @Override
    public String getMossScript() {
        return null;
    }

    @Override
    public String getTargetID() {
        JwstObservation lObservation = getObservation();
        Target lTarget = (lObservation == null) ? null : lObservation.getTarget();
        // The target's name serves as the target ID, or null without an observation or target.
        return (lTarget == null) ? null : lTarget.getName();
    }

    @Override
    public String getSolarSystemTargetLevel1() {
        return null;
    }

    @Override
    public boolean isPhaseSpecified() {
        return false;
    }

    @Override
    public long getZeroPhase() {
        return 0;
    }

    @Override
    public long getPeriod() {
        return 0;
    }

    @Override
    public double getPhaseStart() {
        return 0;
    }

    @Override
    public double getPhaseEnd() {
        return 0;
    }

    @Override
    public Date getAfter() {
        // The time limits are the observation's, so all visits of one observation share them.
        return (getObservation() == null) ? null : getObservation().getAfter();
    }

    @Override
    public Date getBefore() {
        return (getObservation() == null) ? null : getObservation().getBefore();
    }

    @Override
    public List<PcgVpBetween> getBetweens() {
        return List.of();
    }

    /** The observation's V3 position angle range, if it gives one. */
    @Override
    public List<PcgVpOrientRange> getOrientRanges() {
        double[] lRange = (getObservation() == null) ? null : getObservation().getV3paRange();
        if (lRange == null) {
            return List.of();
        }
        // Only one range is returned here, with min and max taken as the observation gives them,
        // without normalisation.
        return List.of(new PcgVpOrientRange() {
            @Override
            public double getMinOrient() {
                return lRange[0];
            }

            @Override
            public double getMaxOrient() {
                return lRange[1];
            }
        });
    }

    @Override
    public String getGuideStarID() {
        return null;
    }

    @Override
    public Integer getGuider() {
        return null;
    }

    @Override
    public Double getGuideStarBrightLimit() {
        return null;
    }

    @Override
    public Double getGuideStarFaintLimit() {
        return null;
    }

    @Override
    public boolean getSegmentGuideStar() {
        return false;
    }

    @Override
    public String getPcsMode() {
        return null;
    }

    @Override
    public Double getBackgroundNoiseTolerance() {
        return null;
    }

    @Override
    public boolean isGenericTarget() {
        return false;
    }

    /** A visit pointing at a target on the sky. */
    @Override
    public boolean isExternalTarget() {
        // Only a fixed target counts, so an observation with another target kind or with none is
        // not external.
        return getFixedTarget() != null;
    }

    @Override
    public boolean isMovingTarget() {
        return false;
    }

    @Override
    public String getVisitType() {
        return null;
    }

    @Override
    public boolean isPlanningVisit() {
        return false;
    }

    @Override
    public Date getMossPlanningStart() {
        return null;
    }

    @Override
    public Date getMossPlanningEnd() {
        return null;
    }

    @Override
    public Integer getInitialOverheadDuration() {
        return null;
    }

    @Override
    public String getFgsDetector() {
        return null;
    }

    @Override
    public Date getExecTime() {
        return null;
    }

    @Override
    public Double getExecAngle() {
        return null;
    }

    /** The target's RA in degrees at the start of the proposal's cycle; 0 without a target. */
    @Override
    public double getRa() {
        double[] lPosition = getPosition();
        return (lPosition == null) ? 0.0 : lPosition[0];
    }

    @Override
    public double getDec() {
        // Dec in degrees, under the same rules as getRa.
        double[] lPosition = getPosition();
        return (lPosition == null) ? 0.0 : lPosition[1];
    }

    private double[] getPosition() {
        JwstFixedTarget lTarget = getFixedTarget();
        // Null without a fixed target or without a start date, which needs the visit to be inside
        // a proposal. getRa and getDec turn null into 0.
        return (lTarget == null || getStartDate() == null) ? null : lTarget.getPositionDegrees(getStartDate());
    }

    @Override
    public boolean hasBackgroundLimitedSr() {
        return false;
    }

    /** The proposal's links that tie this visit to others. */
    @Override
    public Collection<PcgVpLink> getVisitLinks() {
        List<PcgVpLink> lLinks = new ArrayList<>();
        if (getProposal() != null) {
            // Every link of the proposal is checked, so the cost grows with the number of links. A
            // link matches when its linked vertices contain this visit by equals.
            for (JwstLink lLink : getProposal().getLinks().getChildren(JwstLink.class)) {
                if (lLink.getLinkedVertices().contains(this)) {
                    lLinks.add(lLink);
                }
            }
        }
        return lLinks;
    }

    // PcgVpVisit: what the PCG engine keeps on the visit

    @Override
    public boolean isKeepingVpData() {
        // Reports the flag alone; the dated overload below also checks the cache and its dates.
        return fKeepVpData;
    }

    @Override
    public boolean isKeepingVpData(Date iStart, Date iEnd) {
        // The cache serves a request only if all four conditions hold: keeping is on, the windows
        // are current, a total suitability is stored, and the cached dates cover the requested
        // ones. A cache from 1 July to 1 July of the next year covers a request from August to
        // December of the first year.
        return fKeepVpData && fWindowsUpToDate && fCachedTotalSuitability != null
                && !fCachedStart.after(iStart) && !fCachedEnd.before(iEnd);
    }

    @Override
    public void setKeepVpData(boolean iKeep) {
        fKeepVpData = iKeep;
    }

    @Override
    public PCGAbsoluteWindow getCachedTotalSuitability() {
        return fCachedTotalSuitability;
    }

    /** Keeps the total suitability over the dates; the visit keeps its data while it has one. */
    @Override
    public void setCachedTotalSuitability(Date iStart, Date iEnd, PCGAbsoluteWindow iWindow) {
        // The dates and the window are stored together, so isKeepingVpData compares each request
        // with the span the window was computed for.
        fCachedStart = iStart;
        fCachedEnd = iEnd;
        fCachedTotalSuitability = iWindow;
        fKeepVpData = iWindow != null;
    }

    @Override
    public PCGAbsoluteWindow getCachedAngleSuitability() {
        return fCachedAngleSuitability;
    }

    @Override
    public void setCachedAngleSuitability(PCGAbsoluteWindow iWindow) {
        fCachedAngleSuitability = iWindow;
    }

    /** The JWST document does not show the meteoroid avoidance zone usage. */
    @Override
    public void setMazUsage(double iUsage) {
    }

    @Override
    public boolean shouldDisplayMazWindows() {
        return true;
    }

    @Override
    public void setSpacecraftWindows(StDoubleSchedulingWindows iWindows) {
        fSpacecraftWindows = iWindows;
    }

    /** The JWST document has no background limited requirement, so it does not use the noise. */
    @Override
    public void setBackgroundNoise(List<PCGWindow> iNoise) {
    }

    @Override
    public Integer getSmartAccountingSlew() {
        return fSmartAccountingSlew;
    }

    /** Null clears the slew: smart accounting is then out of date for the visit. */
    @Override
    public void setSmartAccountingSlew(Integer iSlew) {
        fSmartAccountingSlew = iSlew;
    }

    @Override
    public Integer setSmartAccountingInitialSlew() {
        // The first visit of a set gets the fixed 1800 seconds, which also marks its smart
        // accounting as up to date.
        fSmartAccountingSlew = INITIAL_SLEW_SECONDS;
        return fSmartAccountingSlew;
    }

    @Override
    public boolean isSmartAccountingUpToDate() {
        // Any stored slew, even 0, counts as up to date; only null counts as out of date.
        return fSmartAccountingSlew != null;
    }

    @Override
    public Duration getUsableGuideStarDuration() {
        return fUsableGuideStarDuration;
    }

    @Override
    public void setUsableGuideStarDuration(Duration iDuration) {
        fUsableGuideStarDuration = iDuration;
    }

    /** The science pointing at a fixed target, in degrees; the PCG places it on the instrument. */
    private final class Pointing implements PcgVpPointing {

        /**
         * The target is fixed when the pointing is built, and positions are computed on each call.
         */
        private final JwstFixedTarget fTarget;

        Pointing(JwstFixedTarget iTarget) {
            fTarget = iTarget;
        }

        @Override
        public TargetType getTargetType() {
            return TargetType.FIXED;
        }

        @Override
        public String getTargetId() {
            return fTarget.getName();
        }

        @Override
        public String getPointingType() {
            return "SCIENCE";
        }

        @Override
        public String getApertureName() {
            return null;
        }

        @Override
        public PCGAngle getV2() {
            return null;
        }

        @Override
        public PCGAngle getV3() {
            return null;
        }

        @Override
        public PCGAngle getRa(boolean iPmCorrected) {
            // RA and Dec each compute the whole position, and each is null when no date is
            // available.
            double[] lPosition = position(iPmCorrected);
            return (lPosition == null) ? null : angle(lPosition[0]);
        }

        @Override
        public PCGAngle getDec(boolean iPmCorrected) {
            double[] lPosition = position(iPmCorrected);
            return (lPosition == null) ? null : angle(lPosition[1]);
        }

        /** At the epoch, or (proper-motion corrected) at the start of the proposal's cycle. */
        private double[] position(boolean iPmCorrected) {
            Date lDate = epochDate(iPmCorrected);
            return (lDate == null) ? null : fTarget.getPositionDegrees(lDate);
        }

        /** The target's epoch, or (proper-motion corrected) the start date, null when unset. */
        private Date epochDate(boolean iPmCorrected) {
            return iPmCorrected ? getStartDate() : new Date(fTarget.getEpochMilliseconds());
        }

        @Override
        public PCGAngle getRaUncertainty() {
            return null;
        }

        @Override
        public PCGAngle getDecUncertainty() {
            return null;
        }

        @Override
        public PCGAngle getRaProperMotion() {
            // Proper motions and parallax pass through in degrees, and each is null when the
            // target gives none.
            return angle(fTarget.getRaProperMotionDegrees());
        }

        @Override
        public PCGAngle getDecProperMotion() {
            return angle(fTarget.getDecProperMotionDegrees());
        }

        @Override
        public PCGTime getEpoch(boolean iPmCorrected) {
            Date lDate = epochDate(iPmCorrected);
            if (lDate == null) {
                return null;
            }
            // Hands PCGTime the date's millisecond value, taken from Date.getTime.
            PCGTime lEpoch = new PCGTime();
            lEpoch.setValue(lDate.getTime());
            return lEpoch;
        }

        @Override
        public PCGAngle getAnnualParallax() {
            return angle(fTarget.getParallaxDegrees());
        }

        /** The angle in degrees, or null for null. */
        private PCGAngle angle(Double iDegrees) {
            if (iDegrees == null) {
                return null;
            }
            PCGAngle lAngle = new PCGAngle();
            lAngle.setValue(iDegrees);
            return lAngle;
        }
    }
}
