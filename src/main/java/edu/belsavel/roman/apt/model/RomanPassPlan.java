package edu.belsavel.roman.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpVisit.RpcgPointing;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * What one pass does: its observations, made in order in each segment of the pass. A pass over a
 * region target has a segment per vertex of the region; a pass over fixed targets has the number
 * of segments the user gives ("Segments per Pass").
 */
public class RomanPassPlan extends RomanSchedulableElement {

    public static final String NUMBER = "Number";
    public static final String SEGMENTS_PER_PASS = "Segments per Pass";

    /** Seconds each visit (exposure) adds to its exposure time: settling and readout. */
    public static final double VISIT_OVERHEAD_SECS = 30.0;
    /** Seconds each segment adds: the slew to it. */
    public static final double SEGMENT_OVERHEAD_SECS = 300.0;

    /** One pointing of the pass: a sky position and the offset of a mosaic tile from it. */
    public record RomanPointing(int regionSegment, boolean isRegion, Coords raDec, RpcgPointing.V2V3 v2v3) implements RpcgPointing {
    }

    private final CosiConstrainedInt fNumber = new CosiConstrainedInt(this, NUMBER, true, 1, null);
    private final CosiConstrainedInt fSegmentsPerPass = new CosiConstrainedInt(this, SEGMENTS_PER_PASS, true, 1, 1000);

    public RomanPassPlan() {
        fSegmentsPerPass.set(1);
        setProperties(fNumber, fSegmentsPerPass);
        fActions = List.of(new CreationAction<>(RomanObservation.class, this, "New Observation", null,
                "Adds an observation to the pass plan."));
        Cosi.completeInitialization(this, RomanPassPlan.class);
    }

    @Override
    public String getTypeName() {
        return "Pass Plan";
    }

    @Override
    public String toString() {
        return (getNumber() == null) ? getTypeName() : getTypeName() + " " + getNumber();
    }

    @Override
    public RomanProposalSpecification getTinaDocument() {
        return (RomanProposalSpecification) super.getTinaDocument();
    }

    public Integer getNumber() {
        return fNumber.get();
    }

    public void setNumber(Integer iNumber) {
        fNumber.set(iNumber);
    }

    /** The draft plan, whose survey steps use the pass plans. */
    @Override
    public Optional<RomanPlanProvider> getPlanProvider() {
        return Optional.ofNullable(getTinaDocument()).map(RomanProposalSpecification::getDraftPlan);
    }

    public List<RomanObservation> getObservations() {
        return getChildren(RomanObservation.class);
    }

    /** The targets the observations name, each once, in order. */
    public List<RomanTarget> getTargetsUsed() {
        List<RomanTarget> lTargets = new ArrayList<>();
        for (RomanObservation lObservation : getObservations()) {
            if (lObservation.getTarget() != null && !lTargets.contains(lObservation.getTarget())) {
                lTargets.add(lObservation.getTarget());
            }
        }
        return lTargets;
    }

    public boolean isRegionTarget() {
        List<RomanTarget> lTargets = getTargetsUsed();
        return lTargets.size() == 1 && lTargets.getFirst() instanceof RomanRegionTarget;
    }

    public boolean isFixedTarget() {
        List<RomanTarget> lTargets = getTargetsUsed();
        return lTargets.size() == 1 && lTargets.getFirst() instanceof RomanFixedTarget;
    }

    public boolean isMultipleTarget() {
        return getTargetsUsed().size() > 1;
    }

    /** The first region target used, or null. */
    public RomanRegionTarget getRegionTarget() {
        return getTargetsUsed().stream().filter(RomanRegionTarget.class::isInstance)
                .map(RomanRegionTarget.class::cast).findFirst().orElse(null);
    }

    /** The first fixed target used, or null. */
    public RomanFixedTarget getFixedTarget() {
        return getTargetsUsed().stream().filter(RomanFixedTarget.class::isInstance)
                .map(RomanFixedTarget.class::cast).findFirst().orElse(null);
    }

    public Integer getUserRepeatSegments() {
        return fSegmentsPerPass.get();
    }

    /** Segments in one pass: one per region vertex for a region target, else the user's number. */
    public int getSegmentsPerPass() {
        if (isRegionTarget()) {
            return Math.max(1, getRegionTarget().getRegionTargetPoints().size());
        }
        return (getUserRepeatSegments() == null) ? 1 : getUserRepeatSegments();
    }

    /** "REGION", "FIXED", "MULTIPLE" or "NONE", as the visit planner names the kinds of pass. */
    public String getVpTargetTypeString() {
        if (isRegionTarget()) {
            return "REGION";
        }
        if (isFixedTarget()) {
            return "FIXED";
        }
        return isMultipleTarget() ? "MULTIPLE" : "NONE";
    }

    /** Visits one pass makes: per segment, every observation's tiles times dithers. */
    public long getVisitsPerPass() {
        return (long) getSegmentsPerPass() * getObservations().stream().mapToInt(RomanObservation::getVisitsPerSegment).sum();
    }

    /** The exposure time of one segment's visits, in seconds. */
    public double getScienceTimePerSegmentSecs() {
        return getObservations().stream().mapToDouble(o -> o.getVisitsPerSegment() * o.getExposureTime()).sum();
    }

    /** One segment's execution time: its slew, and each visit's exposure and overhead, in seconds. */
    public double getSegmentExecutionTimeSecs() {
        int lVisits = getObservations().stream().mapToInt(RomanObservation::getVisitsPerSegment).sum();
        return SEGMENT_OVERHEAD_SECS + getScienceTimePerSegmentSecs() + lVisits * VISIT_OVERHEAD_SECS;
    }

    /**
     * Where the pass points: for a region target each vertex is its own segment (numbered from 1);
     * for fixed targets every observation's target with the offset of each of its mosaic tiles.
     */
    public List<RomanPointing> getTotalPointingArea() {
        List<RomanPointing> lPointings = new ArrayList<>();
        if (isRegionTarget()) {
            int lSegment = 1;
            for (RomanRegionTarget.RegionTargetPoint lPoint : getRegionTarget().getRegionTargetPoints()) {
                lPointings.add(new RomanPointing(lSegment++, true, lPoint.raDec(), new RpcgPointing.V2V3(Angle.ZERO, Angle.ZERO)));
            }
            return lPointings;
        }
        for (RomanObservation lObservation : getObservations()) {
            if (lObservation.getTarget() instanceof RomanFixedTarget lTarget && lTarget.getCoordinates() != null) {
                for (RomanMosaicPattern.Tile lTile : lObservation.getTiles()) {
                    lPointings.add(new RomanPointing(1, false, lTarget.getCoordinates(), new RpcgPointing.V2V3(
                            Angle.degrees(lTile.v2OffsetDeg()), Angle.degrees(lTile.v3OffsetDeg()))));
                }
            }
        }
        return lPointings;
    }
}
