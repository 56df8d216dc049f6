package edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpVisit;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.diagnostics.Diagnosable;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A visit scheduled by the RPCG (Roman) engine: a survey step, or a pass plan on its own. Durations
 * are in milliseconds and angles in degrees.
 */
public interface RpcgVpVisit extends VpVisit {

    /**
     * One pointing of a pass plan: its segment, and its sky position and/or V2/V3 offset (either
     * may be zero, meaning absent).
     */
    interface RpcgPointing {

        /** A V2/V3 position, for example the offset of a pointing from the aperture reference. */
        record V2V3(Angle v2, Angle v3) {

            /** Whether both angles are zero. */
            public boolean isZero() {
                return v2.inDegrees() == 0.0 && v3.inDegrees() == 0.0;
            }
        }

        /** The number of the segment the pointing belongs to (region segments count from 1). */
        int regionSegment();

        /** Whether the pointing belongs to a region target. */
        boolean isRegion();

        Coords raDec();

        V2V3 v2v3();
    }

    RpcgVpProposal getProposal();

    /** The pass plan the visit executes: itself for a pass plan, null if none. */
    RpcgVpVisit getPassPlan();

    /** The ID that pairs the visit with its pass plan in RPCG requests and results. */
    String getID();

    int getSurveyStepNumber();

    int getFirstPassNumber();

    int getNumberOfRepeats();

    Boolean isNonInterruptiblePasses();

    Boolean isBackgroundLimited();

    boolean isPassPlan();

    /** The planned V3PA of a region target, in degrees, when one is assigned; else null. */
    Double getRegionTargetPlannedAngle();

    long getDuration();

    /** Rows of [step number (Integer), start (Date), end (Date)]. */
    List<List<Object>> getBetweens();

    /** Rows of [step number (Integer), low angle (Double), high angle (Double)]. */
    List<List<Object>> getOrientRanges();

    Integer getNumberOfSegmentsPerFixedTargetPass();

    List<? extends RpcgPointing> getPointingAreaPoints();

    /** The cached PA reference point. */
    Coords getReferenceCoordinates();

    /** Works the PA reference point out from the targets. */
    Coords computeReferenceCoordinates();

    /** Bright-object check positions by segment number. */
    Map<Integer, List<Coords>> getBncTargetCoords();

    List<String> getOpticalElements();

    Integer getRegionTargetId();

    String getTargetTypeString();

    boolean hasExternalTarget();

    Collection<RpcgVpLink> getVisitLinks();

    Collection<RpcgAfterLink> getVisitAfterLinks();

    Collection<RpcgOrientFromLink> getVisitOrientFromLinks();

    Collection<RpcgSameOrientLink> getVisitSameOrientLinks();

    Collection<RpcgTimeSeriesLink> getVisitTimeSeriesLinks();

    Collection<RpcgSequenceLink> getVisitSequenceLinks();

    Collection<RpcgVpLink> getLinkedEdges();

    /** The document element that holds the visit's diagnostics. */
    Diagnosable getDiagnosable();
}
