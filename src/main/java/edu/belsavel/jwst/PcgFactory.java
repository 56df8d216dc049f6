/*
 * Builds PCG model objects from visit-planner data. makePCGVisit adapts an arbitrary visit object
 * to PcgVpVisit and, if that works, fills a new PCGVisit through a fixed sequence of private
 * setters, each reading the adapted visit and writing one part of the result. Small public helpers
 * wrap raw degrees and milliseconds in PCGAngle, PCGTime and PCGCircularRegion. makePCGParameters
 * combines the given dates, overridable START/END dates and JVM system properties into run
 * parameters. makePCGPointingAngleList turns MSA pointing-and-orient pairs into parallel pointing
 * and angle lists.
 */
package edu.belsavel.jwst;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpDates;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpBetween;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpOrientRange;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpPointing;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpVisit;
import edu.belsavel.msa.model.MsaPointingAndOrient;
import edu.belsavel.pcg.model.PCGAbsoluteWindow;
import edu.belsavel.pcg.model.PCGAngle;
import edu.belsavel.pcg.model.PCGAngleRange;
import edu.belsavel.pcg.model.PCGAngleRangeList;
import edu.belsavel.pcg.model.PCGCircularRegion;
import edu.belsavel.pcg.model.PCGDuration;
import edu.belsavel.pcg.model.PCGGuideStarLimits;
import edu.belsavel.pcg.model.PCGMovingTarget;
import edu.belsavel.pcg.model.PCGParameters;
import edu.belsavel.pcg.model.PCGPhase;
import edu.belsavel.pcg.model.PCGPointing;
import edu.belsavel.pcg.model.PCGPointingAngleList;
import edu.belsavel.pcg.model.PCGPointingList;
import edu.belsavel.pcg.model.PCGProperty;
import edu.belsavel.pcg.model.PCGPropertyList;
import edu.belsavel.pcg.model.PCGTime;
import edu.belsavel.pcg.model.PCGUserSpecifiedGuideStar;
import edu.belsavel.pcg.model.PCGVisit;
import edu.belsavel.pcg.model.PCGWindow;
import edu.belsavel.pcg.model.PCGWindowList;
import edu.belsavel.tina.adapter.TinaAdapterFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;

public class PcgFactory {

    /**
     * System property key whose value is passed unchanged as the constraint scenario; an unset
     * property yields null.
     */
    private static final String sCONSTRAINT_SCENARIO_PROPERTY = "pcg.constraint.scenario";

    /**
     * Private constructor: every member is static, so instances are never needed.
     */
    private PcgFactory() {
    }

    /**
     * Generate and return a PCGVisit object that models iVisit, or null if iVisit
     * cannot be adapted to a PcgVpVisit.
     */
    public static PCGVisit makePCGVisit(Object iVisit) {
        // A null adaptation result skips the block below, so the method returns null rather than a
        // half-filled visit.
        PcgVpVisit iPcgVpVisit = TinaAdapterFactory.adaptTo(iVisit, PcgVpVisit.class);
        PCGVisit lPCGVisit = null;

        if (iPcgVpVisit != null) {
            lPCGVisit = new PCGVisit();

            lPCGVisit.setID(iPcgVpVisit.getID());
            lPCGVisit.setPhase1PcgId(iPcgVpVisit.getPhase1PcgId());
            lPCGVisit.setObsId(iPcgVpVisit.getObsID());
            lPCGVisit.setInstrument(iPcgVpVisit.getInstrument());
            lPCGVisit.setFilterNames(iPcgVpVisit.getPcgFilters());
            lPCGVisit.setBncFilters(iPcgVpVisit.getBncFilters());
            lPCGVisit.setTemplates(iPcgVpVisit.getTemplateNames());
            lPCGVisit.setCrowdedField(iPcgVpVisit.isInCrowdedField());
            // Cached suitabilities are copied only when the visit keeps VP data; otherwise those
            // fields stay unset on the result.
            if (iPcgVpVisit.isKeepingVpData()) {
                lPCGVisit.setPrecomputedTotalSuitability(iPcgVpVisit.getCachedTotalSuitability());
                lPCGVisit.setPrecomputedAngleSuitability(iPcgVpVisit.getCachedAngleSuitability());
            }
            // Each helper reads iPcgVpVisit and writes its own section of lPCGVisit; most optional
            // sections are attached only when their source data is present.
            setDuration(lPCGVisit, iPcgVpVisit);
            setPointings(lPCGVisit, iPcgVpVisit);
            setMovingTarget(lPCGVisit, iPcgVpVisit);
            setPhase(lPCGVisit, iPcgVpVisit);
            setAfter(lPCGVisit, iPcgVpVisit);
            setBefore(lPCGVisit, iPcgVpVisit);
            setBetween(lPCGVisit, iPcgVpVisit);
            setAbsOrients(lPCGVisit, iPcgVpVisit);
            setOther(lPCGVisit, iPcgVpVisit);
        }

        return lPCGVisit;
    }

    private static void setDuration(PCGVisit oPCGVisit, PcgVpVisit iPcgVpVisit) {
        PCGDuration lDuration = new PCGDuration();
        // Make sure the visit duration is at least 1 second.
        lDuration.setValue(Math.max(iPcgVpVisit.getDuration(), 1000));
        oPCGVisit.setDuration(lDuration);
    }

    private static void setPointings(PCGVisit oPCGVisit, PcgVpVisit iPcgVpVisit) {
        PCGPointingList pointingList = new PCGPointingList();
        // When a target-acquisition pointing exists, numbering starts at 1 and the pre-increment
        // below gives the first listed pointing 2; otherwise the first gets 1. Three pointings are
        // numbered 2, 3, 4 or 1, 2, 3.
        int lSequenceNum = iPcgVpVisit.hasTargetAcqPointing() ? 1 : 0;
        List<PcgVpPointing> pointings = iPcgVpVisit.getAcqAndSciencePointings();
        PCGPointing initialPointing = null;
        PcgVpPointing finalPointing = null;

        for (final PcgVpPointing lPointing : pointings) {
            // List entries use uncorrected coordinates (false); the initial and final pointings
            // are separate proper-motion-corrected copies of the first and last entries, sharing
            // their sequence numbers.
            pointingList.getPointing().add(makePCGPointing(lPointing, ++lSequenceNum, false));
            if (initialPointing == null) {
                initialPointing = makePCGPointing(lPointing, lSequenceNum, true);
            }
            finalPointing = lPointing;
        }

        // With no pointings, the initial pointing is set to null, the list is empty and the final
        // pointing is never set.
        oPCGVisit.setInitialPointing(initialPointing);
        oPCGVisit.setPointings(pointingList);

        if (finalPointing != null) {
            // After the loop lSequenceNum still holds the number given to the last pointing, so
            // the final copy matches it.
            oPCGVisit.setFinalPointing(makePCGPointing(finalPointing, lSequenceNum, true));
        }

    }

    /**
     * Identity, V2/V3, sequence number, pointing type and aperture are copied for every target
     * type, but RA, Dec and the astrometric extras only for FIXED targets; other targets leave
     * them unset. iPmCorrected picks the corrected or uncorrected RA, Dec and epoch.
     */
    private static PCGPointing makePCGPointing(PcgVpPointing iPointing, int iSequenceNumber, boolean iPmCorrected) {
        PCGPointing lPcgPointing = new PCGPointing();

        lPcgPointing.setID(iPointing.getTargetId());
        lPcgPointing.setV2(iPointing.getV2());
        lPcgPointing.setV3(iPointing.getV3());
        lPcgPointing.setPointingSequenceNumber(iSequenceNumber);
        lPcgPointing.setPointingType(iPointing.getPointingType());
        lPcgPointing.setApertureName(iPointing.getApertureName());

        if (iPointing.getTargetType() == PcgVpPointing.TargetType.FIXED) {
            lPcgPointing.setRa(iPointing.getRa(iPmCorrected));
            lPcgPointing.setDec(iPointing.getDec(iPmCorrected));
            lPcgPointing.setRaUncertainty(iPointing.getRaUncertainty());
            lPcgPointing.setDecUncertainty(iPointing.getDecUncertainty());

            // Proper motion, epoch and parallax are optional: each is set only when non-null, so
            // absent values keep PCGPointing's defaults.
            PCGAngle lRaProperMotion = iPointing.getRaProperMotion();

            if (lRaProperMotion != null) {
                lPcgPointing.setRaProperMotion(lRaProperMotion);
            }

            PCGAngle lDecProperMotion = iPointing.getDecProperMotion();

            if (lDecProperMotion != null) {
                lPcgPointing.setDecProperMotion(lDecProperMotion);
            }

            PCGTime lEpoch = iPointing.getEpoch(iPmCorrected);

            if (lEpoch != null) {
                lPcgPointing.setEpoch(lEpoch);
            }

            PCGAngle lAnnualParallax = iPointing.getAnnualParallax();

            if (lAnnualParallax != null) {
                lPcgPointing.setAnnualParallax(lAnnualParallax);
            }

        }

        return (lPcgPointing);
    }

    private static void setMovingTarget(PCGVisit oPCGVisit, PcgVpVisit iPcgVpVisit) {
        // A moving-target section is created only when a MOSS script exists; a null script leaves
        // the visit with none.
        String lMossScript = iPcgVpVisit.getMossScript();

        if (lMossScript != null) {
            PCGMovingTarget lMovingTarget = new PCGMovingTarget();

            lMovingTarget.setMossScript(lMossScript);
            lMovingTarget.setID(iPcgVpVisit.getTargetID());
            lMovingTarget.setLevel1(iPcgVpVisit.getSolarSystemTargetLevel1());

            oPCGVisit.setMovingTarget(lMovingTarget);
        }
    }

    private static void setPhase(PCGVisit oPCGVisit, PcgVpVisit iPcgVpVisit) {
        // Phase data is attached only when a phase is specified; the zero phase becomes a PCGTime
        // and the period is stored as a duration value without conversion.
        if (iPcgVpVisit.isPhaseSpecified()) {
            PCGPhase lPcgPhase = new PCGPhase();
            PCGTime zeroPhase = makePCGTime(iPcgVpVisit.getZeroPhase());

            lPcgPhase.setZeroPhase(zeroPhase);

            PCGDuration periodDuration = new PCGDuration();

            periodDuration.setValue(iPcgVpVisit.getPeriod());
            lPcgPhase.setPeriod(periodDuration);
            lPcgPhase.setStart(iPcgVpVisit.getPhaseStart());
            lPcgPhase.setEnd(iPcgVpVisit.getPhaseEnd());
            oPCGVisit.setPhase(lPcgPhase);
        }
    }

    private static void setAfter(PCGVisit oPCGVisit, PcgVpVisit iPcgVpVisit) {
        // The Date is turned into epoch milliseconds with getTime; a null date leaves the after
        // bound unset.
        Date lAfterDate = iPcgVpVisit.getAfter();
        if (lAfterDate != null) {
            PCGTime lPCGTime = makePCGTime(lAfterDate.getTime());
            oPCGVisit.setAfter(lPCGTime);
        }
    }

    private static void setBefore(PCGVisit oPCGVisit, PcgVpVisit iPcgVpVisit) {
        // Same conversion as setAfter, for the before bound.
        Date lBeforeDate = iPcgVpVisit.getBefore();
        if (lBeforeDate != null) {
            PCGTime lPCGTime = makePCGTime(lBeforeDate.getTime());
            oPCGVisit.setBefore(lPCGTime);
        }
    }

    private static void setBetween(PCGVisit oPCGVisit, PcgVpVisit iPcgVpVisit) {
        List<PcgVpBetween> lBetweenList = iPcgVpVisit.getBetweens();
        // An empty between list leaves the between window unset; otherwise each entry becomes one
        // window in list order, its after date the start and its before date the end.
        if (!lBetweenList.isEmpty()) {
            PCGAbsoluteWindow lAbsWindow = new PCGAbsoluteWindow();
            PCGWindowList lWindowList = new PCGWindowList();

            for (PcgVpBetween iBetween : lBetweenList) {
                PCGWindow lWindow = new PCGWindow();
                PCGTime lStart = makePCGTime(iBetween.getAfter().getTime());
                PCGTime lEnd = makePCGTime(iBetween.getBefore().getTime());

                lWindow.setStart(lStart);
                lWindow.setEnd(lEnd);
                lWindowList.getWindow().add(lWindow);
            }

            lAbsWindow.setWindowlist(lWindowList);
            oPCGVisit.setBetween(lAbsWindow);
        }
    }

    private static void setAbsOrients(PCGVisit oPCGVisit, PcgVpVisit iPcgVpVisit) {
        List<PcgVpOrientRange> lOrientRangeList = iPcgVpVisit.getOrientRanges();
        // Each orient range becomes one angle range in list order with low = min orient and high =
        // max orient; an empty list leaves absolute orients unset.
        if (!lOrientRangeList.isEmpty()) {
            PCGAngleRangeList lPCGAngleList = new PCGAngleRangeList();

            for (PcgVpOrientRange iOrientRange : lOrientRangeList) {
                PCGAngleRange lPCGAngleRange = new PCGAngleRange();
                PCGAngle lLowPCGAngle = new PCGAngle();
                PCGAngle lHighPCGAngle = new PCGAngle();

                lLowPCGAngle.setValue(iOrientRange.getMinOrient());
                lHighPCGAngle.setValue(iOrientRange.getMaxOrient());
                lPCGAngleRange.setLow(lLowPCGAngle);
                lPCGAngleRange.setHigh(lHighPCGAngle);
                lPCGAngleList.getAngleRange().add(lPCGAngleRange);
            }

            oPCGVisit.setAbsOrients(lPCGAngleList);
        }
    }


    private static void setOther(PCGVisit oPCGVisit, PcgVpVisit iPcgVpVisit) {
        String lGuideStarID = iPcgVpVisit.getGuideStarID();
        Integer lGuider = iPcgVpVisit.getGuider();

        // A user-specified guide star is attached if either the ID or the guider is given, so one
        // of its two fields may be null.
        if ((lGuideStarID != null) || (lGuider != null)) {
            PCGUserSpecifiedGuideStar lUSGS = new PCGUserSpecifiedGuideStar();
            lUSGS.setID(lGuideStarID);
            lUSGS.setFgsId(lGuider);
            oPCGVisit.setUserSpecifiedGuideStar(lUSGS);
        }

        final Double lGuideStarBrightLimit = iPcgVpVisit.getGuideStarBrightLimit();
        final Double lGuideStarFaintLimit = iPcgVpVisit.getGuideStarFaintLimit();
        // Guide-star limits need both values: a bright limit with no faint limit, or the reverse,
        // is dropped.
        if (lGuideStarBrightLimit != null && lGuideStarFaintLimit != null) {
            final PCGGuideStarLimits lGSL = new PCGGuideStarLimits();
            lGSL.setBright(lGuideStarBrightLimit);
            lGSL.setFaint(lGuideStarFaintLimit);
            oPCGVisit.setGuideStarLimits(lGSL);
        }

        // These plain fields are copied unconditionally, including null values.
        oPCGVisit.setSegmentGuideStar(iPcgVpVisit.getSegmentGuideStar());
        oPCGVisit.setPcsMode(iPcgVpVisit.getPcsMode());
        oPCGVisit.setBackgroundNoiseTolerance(iPcgVpVisit.getBackgroundNoiseTolerance());
        oPCGVisit.setGenericTarget(iPcgVpVisit.isGenericTarget());
        oPCGVisit.setExternalTarget(iPcgVpVisit.isExternalTarget());
        oPCGVisit.setVisitType(iPcgVpVisit.getVisitType());
        oPCGVisit.setPlanningVisit(iPcgVpVisit.isPlanningVisit());

        Date lMossPlanningStart = iPcgVpVisit.getMossPlanningStart();
        // MOSS planning start and end are independent: each is converted to milliseconds and set
        // only if present.
        if (lMossPlanningStart != null) {
            oPCGVisit.setMossPlanningStart(makePCGTime(lMossPlanningStart.getTime()));
        }

        Date lMossPlanningEnd = iPcgVpVisit.getMossPlanningEnd();
        if (lMossPlanningEnd != null) {
            oPCGVisit.setMossPlanningEnd(makePCGTime(lMossPlanningEnd.getTime()));
        }

        Integer lInitOverheadDurSecs = iPcgVpVisit.getInitialOverheadDuration();
        // The overhead is in seconds and is converted to milliseconds using a long multiply, so
        // large values do not wrap around as int would: 90 becomes 90000, and null becomes 0.
        // Unlike most optional fields, this duration is always set.
        long lMillisecs = (lInitOverheadDurSecs != null) ? lInitOverheadDurSecs * 1000L : 0L;
        PCGDuration lDuration = new PCGDuration();
        lDuration.setValue(lMillisecs);
        oPCGVisit.setInitialOverheadDuration(lDuration);

        final Date lExecDate = iPcgVpVisit.getExecTime();
        final Double lExecAngle = iPcgVpVisit.getExecAngle();
        // The execution angle is written only together with an execution time; without a time
        // neither is set.
        if (lExecDate != null) {
            PCGTime lExecTime = makePCGTime(lExecDate.getTime());
            oPCGVisit.setExecutionTime(lExecTime);

            PCGAngle lPcgExecAngle = new PCGAngle();
            lPcgExecAngle.setValue(lExecAngle);
            oPCGVisit.setExecutionAngle(lPcgExecAngle);
        }

        // Copied unconditionally, like the plain fields above.
        oPCGVisit.setFgsDetector(iPcgVpVisit.getFgsDetector());
    }

    /**
     * Convenience method to create a PCGCircularRegion object.
     *
     * @param iRA            Right Ascension in decimal degrees.
     * @param iDec           Declination in decimal degrees.
     * @param iRadiusDegrees Radius in decimal degrees.
     */
    public static PCGCircularRegion makePCGCircularRegion(double iRA, double iDec, double iRadiusDegrees) {
        // All three values are taken as decimal degrees and wrapped by makePCGAngle without range
        // checks.
        PCGCircularRegion lRegion = new PCGCircularRegion();

        lRegion.setRa(makePCGAngle(iRA));
        lRegion.setDec(makePCGAngle(iDec));
        lRegion.setRadius(makePCGAngle(iRadiusDegrees));

        return lRegion;
    }

    /**
     * Convenience method to create a PCGAngle object
     *
     * @param iDegrees Angle in decimal degrees.
     */
    public static PCGAngle makePCGAngle(double iDegrees) {
        PCGAngle lAngle = new PCGAngle();
        lAngle.setValue(iDegrees);
        return lAngle;
    }

    /**
     * Convenience method to create a PCGTime object
     *
     * @param iMillisec Time in milliseconds.
     */
    public static PCGTime makePCGTime(long iMillisec) {
        PCGTime time = new PCGTime();
        time.setValue(iMillisec);
        return time;
    }

    /**
     * Builds run parameters for a proposal and date range, pulling database names, the scenario
     * and extra properties from JVM system properties; unset properties become null.
     */
    public static PCGParameters makePCGParameters(Integer iPropNumber, Date iStartDate, Date iEndDate, boolean runSmartAccounting) {
        PCGParameters parameters = new PCGParameters();
        PCGTime start = new PCGTime();
        PCGTime end = new PCGTime();
        // A non-null overridden START or END date takes precedence over the corresponding
        // argument; the argument is used only when no override exists.
        start.setValue(Optional.ofNullable(VpDates.START.getOverriddenDate()).orElse(iStartDate).getTime());
        end.setValue(Optional.ofNullable(VpDates.END.getOverriddenDate()).orElse(iEndDate).getTime());
        parameters.setStart(start);
        parameters.setEnd(end);
        parameters.setConstraintScenario(System.getProperty(sCONSTRAINT_SCENARIO_PROPERTY));
        // Zero-pads the proposal number to five digits: 1234 becomes "01234", null becomes
        // "00000", and 123456 stays "123456" because the width is a minimum.
        parameters.setProposalId(String.format("%05d", Optional.ofNullable(iPropNumber).orElse(0)));
        parameters.setPpsDbName(System.getProperty("pps.db.name"));
        parameters.setPpsDbServer(System.getProperty("pps.db.server"));
        parameters.setGssDbName(System.getProperty("gss.db.name"));
        parameters.setGssDbServer(System.getProperty("gss.db.server"));
        parameters.setComputeSmartAccounting(runSmartAccounting);
        parameters.setPrdName("UNKNOWN PRD VERSION");

        // Pass through system properties starting with "pcgparameters", minus the prefix and its separator.
        PCGPropertyList lProperties = new PCGPropertyList();
        // propertyNames also lists keys that exist only in the default properties, and
        // System.getProperty below resolves those as well.
        Enumeration propNames = System.getProperties().propertyNames();
        while (propNames.hasMoreElements()) {
            String key = (String) propNames.nextElement();
            if (key.startsWith("pcgparameters")) {
                String value = System.getProperty(key);
                PCGProperty lProperty = new PCGProperty();
                // Index 14 skips the 13-character prefix plus one separator, so
                // "pcgparameters.foo" becomes the property name "foo".
                lProperty.setPropertyName(key.substring(14));
                lProperty.setPropertyValue(value);
                lProperties.getProperty().add(lProperty);
            }
        }

        parameters.setProperties(lProperties);
        return parameters;
    }

    /**
     * Numbers the pointings from 0 in iteration order, unlike setPointings, and records each V3
     * position angle in degrees in a parallel list, so the i-th angle belongs to the i-th
     * pointing. These pointings carry only RA, Dec, aperture, V2/V3 and a sequence number.
     */
    public static PCGPointingAngleList makePCGPointingAngleList(Collection<? extends MsaPointingAndOrient> msaPointings) {
        PCGPointingAngleList pointingAngleList = new PCGPointingAngleList();
        Collection<PCGPointing> pointings = new ArrayList<>();
        Collection<PCGAngle> angles = new ArrayList<>();

        int index = 0;
        for (MsaPointingAndOrient pointingAndOrient : msaPointings) {
            PCGPointing pointing = new PCGPointing();
            pointing.setRa(makePCGAngle(pointingAndOrient.getRa().inDegrees()));
            pointing.setDec(makePCGAngle(pointingAndOrient.getDec().inDegrees()));
            pointing.setApertureName(pointingAndOrient.getApertureName());
            pointing.setV2(makePCGAngle(pointingAndOrient.getV2().inDegrees()));
            pointing.setV3(makePCGAngle(pointingAndOrient.getV3().inDegrees()));
            pointing.setPointingSequenceNumber(index++);

            pointings.add(pointing);

            PCGAngle angle = new PCGAngle();
            angle.setValue(pointingAndOrient.getV3Pa().inDegrees());

            angles.add(angle);
        }

        // The pointing and angle lists are filled only after the loop, and both keep the input's
        // iteration order.
        pointingAngleList.getPointing().addAll(pointings);
        pointingAngleList.getAngle().addAll(angles);

        return pointingAngleList;
    }
}
