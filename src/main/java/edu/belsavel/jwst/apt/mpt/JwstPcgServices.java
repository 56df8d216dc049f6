package edu.belsavel.jwst.apt.mpt;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheStats;

import edu.belsavel.apt.utilities.Either;
import edu.belsavel.jwst.msa.instrument.MSA;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.providers.GuideStarService;
import edu.belsavel.mptui.model.AngleAvailabilityService;
import edu.belsavel.pcg.PcgException;
import edu.belsavel.pcg.PcgNetworkClient;
import edu.belsavel.pcg.model.PCGAbsoluteWindow;
import edu.belsavel.pcg.model.PCGAngle;
import edu.belsavel.pcg.model.PCGAngleRange;
import edu.belsavel.pcg.model.PCGAngleRangeList;
import edu.belsavel.pcg.model.PCGLinkList;
import edu.belsavel.pcg.model.PCGParameters;
import edu.belsavel.pcg.model.PCGPointing;
import edu.belsavel.pcg.model.PCGResult;
import edu.belsavel.pcg.model.PCGTime;
import edu.belsavel.pcg.model.PCGVisit;
import edu.belsavel.pcg.model.PCGVisitList;
import edu.belsavel.pcg.model.PCGVisitResult;
import edu.belsavel.pcg.model.PCGWindow;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import gov.nasa.gsfc.util.MessageLogger;

import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

/**
 * The guide-star and angle services of MSA planning, both asked of the PCG: a pointing at a V3
 * position angle is usable when the PCG finds days in the proposal's cycle on which a visit
 * there, held at that angle, is schedulable (field of regard and guide stars). Answers are
 * cached by pointing and angle (to 0.1 arcsec and 0.01 degree).
 */
final class JwstPcgServices implements GuideStarService, AngleAvailabilityService {

    private static final String TOTAL_SUITABILITY = "Total Suitability";
    /** Half the width of the angle range asked for, in degrees. */
    private static final double ANGLE_TOLERANCE = 0.5;

    private final Cache<String, Boolean> fCache = CacheBuilder.newBuilder().maximumSize(10000).recordStats().build();
    private final Supplier<Date[]> fCycle;

    /** iCycle gives the start and end of the period to schedule in. */
    JwstPcgServices(Supplier<Date[]> iCycle) {
        fCycle = iCycle;
    }

    CacheStats getCacheStats() {
        return fCache.stats();
    }

    /** When the PCG cannot be asked, an IllegalStateException ends the planning with the reason. */
    @Override
    public boolean hasGuideStars(PointingAndOrient iPointing) {
        try {
            return isSchedulable(iPointing.getPointing().getCoords(), MSA.getInstance().apaToV3pa(iPointing.getApa()));
        } catch (PcgException lException) {
            MessageLogger.getInstance().writeError(this, "Guide star check failed: " + lException.getMessage(), false);
            throw new IllegalStateException("The guide star check failed: " + lException.getMessage(), lException);
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /** Theta is the V3 PA itself when the angle is schedulable at the pointing, else null. */
    @Override
    public Either<Angle, Exception> calculateTheta(Coords iPointing, Angle iV3PA) {
        try {
            return Either.left(isSchedulable(iPointing, iV3PA) ? iV3PA : null);
        } catch (PcgException lException) {
            return Either.right(lException);
        }
    }

    boolean isSchedulable(Coords iPointing, Angle iV3pa) throws PcgException {
        String lKey = String.format("%.5f %.5f %.2f", iPointing.ra().inDegrees(), iPointing.dec().inDegrees(),
                iV3pa.normalizedNonnegative().inDegrees());
        try {
            return fCache.get(lKey, () -> askPcg(iPointing, iV3pa.normalizedNonnegative().inDegrees()));
        } catch (ExecutionException lException) {
            if (lException.getCause() instanceof PcgException lPcg) {
                throw lPcg;
            }
            throw new PcgException("PCG request failed: " + lException.getCause(), lException.getCause());
        }
    }

    private boolean askPcg(Coords iPointing, double iV3pa) throws PcgException {
        PCGVisit lVisit = new PCGVisit();
        lVisit.setID("MSA-PLAN");
        lVisit.setInstrument("NIRSPEC");
        PCGPointing lPointing = new PCGPointing();
        lPointing.setRa(angle(iPointing.ra().inDegrees()));
        lPointing.setDec(angle(iPointing.dec().inDegrees()));
        lPointing.setApertureName("NRS_FULL_MSA");
        lVisit.setInitialPointing(lPointing);
        PCGAngleRange lRange = new PCGAngleRange();
        lRange.setLow(angle(iV3pa - ANGLE_TOLERANCE));
        lRange.setHigh(angle(iV3pa + ANGLE_TOLERANCE));
        PCGAngleRangeList lRanges = new PCGAngleRangeList();
        lRanges.getAngleRange().add(lRange);
        lVisit.setAbsOrients(lRanges);
        PCGVisitList lVisits = new PCGVisitList();
        lVisits.getVisit().add(lVisit);

        Date[] lCycle = fCycle.get();
        PCGParameters lParameters = new PCGParameters();
        lParameters.setStart(time(lCycle[0]));
        lParameters.setEnd(time(lCycle[1]));
        lParameters.setComputeSmartAccounting(false);

        PCGResult lResult = PcgNetworkClient.generatePCGResult(lVisits, new PCGLinkList(), lParameters);
        for (PCGVisitResult lVisitResult : lResult.getVisits().getVisitResult()) {
            for (PCGAbsoluteWindow lConstraint : lVisitResult.getConstraints().getConstraint()) {
                if (TOTAL_SUITABILITY.equals(lConstraint.getID()) && lConstraint.getWindowlist() != null) {
                    for (PCGWindow lWindow : lConstraint.getWindowlist().getWindow()) {
                        if (lWindow.getValue() != null && lWindow.getValue() > 0) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static PCGAngle angle(double iDegrees) {
        PCGAngle lAngle = new PCGAngle();
        lAngle.setValue(iDegrees);
        return lAngle;
    }

    private static PCGTime time(Date iDate) {
        PCGTime lTime = new PCGTime();
        lTime.setValue(iDate.getTime());
        return lTime;
    }
}
