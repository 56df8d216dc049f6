/*
 * Keeps the survey steps of a plan and recomputes read-only totals from each step's repeat count
 * and pass plan. Which plan it belongs to, its links, and whether it is the draft all come from
 * its parent being a RomanPlanProvider. For the draft, generateExecutionPlan copies each step with
 * its requirements and each link, builds the activities through addActivities and addVisits, and
 * adds the new plan to the document on the Swing event thread. offset and raOffset compute the
 * pointing of each visit and the offset of each region vertex. copy clones an element by moving
 * its field values as serialization strings.
 */
package edu.belsavel.roman.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.roman.apt.model.links.RomanLink;
import edu.belsavel.roman.apt.model.links.RomanLinkContainer;
import edu.belsavel.roman.apt.model.requirements.RomanSpecialRequirement;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedLong;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Optional;

import javax.swing.SwingUtilities;

/**
 * The survey steps of a plan, in order, with the totals of their passes, segments, visits and
 * times. A draft plan's survey plan generates execution plans: frozen copies with the activities
 * (segments and visits) the steps make.
 */
public class RomanSurveyPlan extends AbstractTinaDocumentElement {

    /**
     * Names of the six total fields.
     */
    public static final String TOTAL_PASSES = "Total Passes";
    public static final String TOTAL_SEGMENTS = "Total Segments";
    public static final String TOTAL_VISITS = "Total Visits";
    public static final String SCIENCE_TIME = "Science Time (hours)";
    public static final String EXECUTION_TIME = "Execution Time (hours)";
    public static final String CHARGED_TIME = "Charged Time (hours)";

    /** Adds a survey step at the end of the plan. */
    public final CreationAction<RomanSurveyStep> fSurveyPlanStepCreationAction = new CreationAction<>(
            RomanSurveyStep.class, this, "New Survey Step", null, "Adds a survey step to the plan.");

    /**
     * Each total has a lower bound of zero and no upper bound.
     */
    private final CosiConstrainedLong fTotalPasses = new CosiConstrainedLong(this, TOTAL_PASSES, false, 0L, null);
    private final CosiConstrainedLong fTotalSegments = new CosiConstrainedLong(this, TOTAL_SEGMENTS, false, 0L, null);
    private final CosiConstrainedLong fTotalVisits = new CosiConstrainedLong(this, TOTAL_VISITS, false, 0L, null);
    private final CosiConstrainedDouble fScienceTime = new CosiConstrainedDouble(this, SCIENCE_TIME, false, 0.0, null);
    private final CosiConstrainedDouble fExecutionTime = new CosiConstrainedDouble(this, EXECUTION_TIME, false, 0.0, null);
    private final CosiConstrainedDouble fChargedTime = new CosiConstrainedDouble(this, CHARGED_TIME, false, 0.0, null);

    public RomanSurveyPlan() {
        setProperties(fTotalPasses, fTotalSegments, fTotalVisits, fScienceTime, fExecutionTime, fChargedTime);
        // All six totals are made read-only to the user; updateTotals sets their values.
        for (TinaField<?> lField : getProperties()) {
            lField.setEditable(false);
        }
        fActions = List.of(fSurveyPlanStepCreationAction);
        Cosi.completeInitialization(this, RomanSurveyPlan.class);
    }

    @Override
    public String getTypeName() {
        return "Survey Plan";
    }

    @Override
    public RomanProposalSpecification getTinaDocument() {
        // The cast throws ClassCastException if the survey plan sits in a document that is not a
        // Roman proposal. It returns null when there is no document.
        return (RomanProposalSpecification) super.getTinaDocument();
    }

    public List<RomanSurveyStep> getSurveySteps() {
        return getChildren(RomanSurveyStep.class);
    }

    public Optional<RomanPlanProvider> getPlanProvider() {
        // Empty when the parent is not a plan, for example before the survey plan has been added
        // to one.
        return (getParent() instanceof RomanPlanProvider lPlan) ? Optional.of(lPlan) : Optional.empty();
    }

    public RomanLinkContainer getLinkContainer() {
        // Null when the survey plan is not in a plan.
        return getPlanProvider().map(RomanPlanProvider::getLinkContainer).orElse(null);
    }

    /** Whether this is the draft plan's survey plan, which the user edits. */
    public boolean isDraftElement() {
        // False when the survey plan is not in a plan.
        return getPlanProvider().map(RomanPlanProvider::isDraft).orElse(false);
    }

    /** Whether any step's pass plan surveys a region target. */
    public boolean hasRegionTargets() {
        // Steps that have no pass plan are skipped.
        return getSurveySteps().stream().anyMatch(s -> s.getPassPlan() != null && s.getPassPlan().isRegionTarget());
    }

    public long getVisitCount() {
        return getSurveySteps().stream().mapToLong(RomanSurveyStep::getVisitCount).sum();
    }

    /** A draft plan with steps, each with a pass plan, can generate an execution plan. */
    public boolean canGenerateExecutionPlan() {
        List<RomanSurveyStep> lSteps = getSurveySteps();
        // Requires a draft that is in a document and has at least one step. Every step needs a
        // pass plan, because addActivities reads each step's pass plan without a null check.
        return isDraftElement() && getTinaDocument() != null && !lSteps.isEmpty()
                && lSteps.stream().allMatch(s -> s.getPassPlan() != null);
    }

    @CosiConstraint
    private void updateTotals() {
        // Example: one step that repeats 3 times a pass plan with 4 segments per pass, 600 s of
        // science and 900 s of execution per segment, gives 3 passes, 12 segments, 2.0 science
        // hours and 3.0 execution hours.
        long lPasses = 0;
        long lSegments = 0;
        double lScienceSecs = 0.0;
        double lExecutionSecs = 0.0;
        for (RomanSurveyStep lStep : getSurveySteps()) {
            // A step without a pass plan still adds its repeats to the pass total, but adds
            // nothing else.
            lPasses += lStep.getRepeatCount();
            RomanPassPlan lPassPlan = lStep.getPassPlan();
            if (lPassPlan != null) {
                // The cast to long comes before the multiplication, so the product of repeat count
                // and segments per pass is not computed in int and cannot overflow int.
                long lStepSegments = (long) lStep.getRepeatCount() * lPassPlan.getSegmentsPerPass();
                lSegments += lStepSegments;
                lScienceSecs += lStepSegments * lPassPlan.getScienceTimePerSegmentSecs();
                lExecutionSecs += lStepSegments * lPassPlan.getSegmentExecutionTimeSecs();
            }
        }
        fTotalPasses.set(lPasses);
        fTotalSegments.set(lSegments);
        // The visit total comes from the steps' own visit counts, not from the loop above.
        fTotalVisits.set(getVisitCount());
        fScienceTime.set(lScienceSecs / 3600.0);
        fExecutionTime.set(lExecutionSecs / 3600.0);
        // Roman charges a program the whole time its passes take.
        fChargedTime.set(lExecutionSecs / 3600.0);
    }

    /**
     * Makes the next execution plan: a copy of the draft's steps and links, and the segments and
     * visits they make, numbered on from the last execution plan. The plan is added to the
     * document on the event thread. Returns the new plan.
     */
    public TinaDocumentElement generateExecutionPlan() throws InterruptedException, InvocationTargetException {
        RomanProposalSpecification lDocument = getTinaDocument();
        RomanExecutionPlan lPlan = new RomanExecutionPlan();
        // The new plan is numbered one past the highest execution-plan number. Plans numbered 1
        // and 2 give 3; the first plan gets 1.
        lPlan.setNumber(lDocument.getExecutionPlans().stream().mapToInt(RomanExecutionPlan::getNumber).max().orElse(0) + 1);
        lPlan.setDraft(false);
        for (RomanSurveyStep lStep : getSurveySteps()) {
            RomanSurveyStep lCopy = copy(lStep);
            // The copy's legal pass plans are narrowed to the draft step's own pass plan before
            // that plan is set on it.
            lCopy.setLegalPassPlans(List.of(lStep.getPassPlan()));
            lCopy.setPassPlan(lStep.getPassPlan());
            // copy moves only field values, so each requirement is copied on its own and added to
            // the copy's requirement container.
            for (RomanSpecialRequirement lRequirement : lStep.getRequirementsContainer().getRequirements()) {
                lCopy.getRequirementsContainer().add(copy(lRequirement));
            }
            lPlan.getSurveyPlan().add(lCopy);
        }
        // Links are copied field by field from the draft's link container into the new plan's
        // container.
        for (RomanLink lLink : getLinkContainer().getLinks()) {
            lPlan.getLinkContainer().add(copy(lLink));
        }
        // The activities are built from the copied steps and attached to the new plan before the
        // plan is added to the document.
        RomanActivities lActivities = new RomanActivities();
        addActivities(lPlan, lActivities);
        lPlan.add(lActivities);
        // Only the addition to the folder and the changed flag touch the document. invokeAndWait
        // blocks until they are done, so the returned plan is already in the document. Its
        // InterruptedException and InvocationTargetException are the ones this method declares.
        Runnable lAdd = () -> {
            lDocument.getExecutionPlansFolder().add(lPlan);
            lDocument.setChanged(true);
        };
        if (SwingUtilities.isEventDispatchThread()) {
            lAdd.run();
        } else {
            SwingUtilities.invokeAndWait(lAdd);
        }
        return lPlan;
    }

    /** The segments and visits of every pass of every step, in order. */
    private static void addActivities(RomanExecutionPlan iPlan, RomanActivities oActivities) {
        // Example: plan 2, a step whose first pass is 5, repeated twice, with 3 segments per pass,
        // gives segments for pass 5 (segments 1 to 3) and pass 6 (segments 1 to 3). Each segment
        // is followed by its visits. A segment ID uses observation 0 and visit 0.
        int lPlanNumber = iPlan.getNumber();
        for (RomanSurveyStep lStep : iPlan.getSurveyPlan().getSurveySteps()) {
            RomanPassPlan lPassPlan = lStep.getPassPlan();
            for (int lRepeat = 0; lRepeat < lStep.getRepeatCount(); lRepeat++) {
                int lPass = lStep.getFirstPassNumber() + lRepeat;
                for (int lSegment = 1; lSegment <= lPassPlan.getSegmentsPerPass(); lSegment++) {
                    RomanVisit.Id lSegmentId = new RomanVisit.Id(lPlanNumber, lPass, lSegment, 0, 0);
                    oActivities.add(new RomanSegment(lSegmentId.asSqlSegmentId()));
                    addVisits(lPassPlan, lSegmentId, oActivities);
                }
            }
        }
    }

    private static void addVisits(RomanPassPlan iPassPlan, RomanVisit.Id iSegment, RomanActivities oActivities) {
        for (RomanObservation lObservation : iPassPlan.getObservations()) {
            // The pointing centre is the region vertex for this segment, or a fixed target's
            // coordinates. With any other target or none, the centre is null and the visits get
            // empty RA and Dec text.
            Coords lCenter = null;
            String lRegionOffset = "";
            if (lObservation.getTarget() instanceof RomanRegionTarget lRegion
                    && !lRegion.getRegionTargetPoints().isEmpty()) {
                // segment k of a region pass is at the region's k-th vertex
                List<RomanRegionTarget.RegionTargetPoint> lPoints = lRegion.getRegionTargetPoints();
                // Segments cycle through the vertices: with 3 vertices, segment 4 uses vertex 1
                // again, because (4-1) % 3 = 0.
                lCenter = lPoints.get((iSegment.segment() - 1) % lPoints.size()).raDec();
                Coords lReference = lRegion.getReferenceCoordinates();
                // The offset is the vertex minus the region's reference point. The RA difference
                // is scaled by cos(reference Dec) and both values are printed signed to four
                // decimals, such as "+0.5000, -0.2500".
                lRegionOffset = String.format("%+.4f, %+.4f",
                        raOffset(lReference, lCenter), lCenter.dec().inDegrees() - lReference.dec().inDegrees());
            } else if (lObservation.getTarget() instanceof RomanFixedTarget lFixed) {
                lCenter = lFixed.getCoordinates();
            }
            // Visit numbers restart at 1 for each observation and count every tile and dither. Two
            // tiles with 3 dithers each give visits 1 to 6.
            int lVisit = 1;
            for (RomanMosaicPattern.Tile lTile : lObservation.getTiles()) {
                Coords lPointing = (lCenter == null) ? null : offset(lCenter, lTile);
                // Rows and columns are zero-based, so row 0, column 1 is labelled "R1C2". The
                // label is empty when the observation has no mosaic pattern.
                String lMosaicTile = (lObservation.getMosaicPattern() == null) ? ""
                        : "R" + (lTile.row() + 1) + "C" + (lTile.column() + 1);
                for (int lDither = 1; lDither <= lObservation.getDithers(); lDither++) {
                    oActivities.add(new RomanVisit(
                            new RomanVisit.Id(iSegment.plan(), iSegment.pass(), iSegment.segment(),
                                    lObservation.getNumber(), lVisit++),
                            iPassPlan.toString(),
                            (lObservation.getTarget() == null) ? "" : lObservation.getTarget().getName(),
                            lTile.number(), lDither + "/" + lObservation.getDithers(), lMosaicTile, lRegionOffset,
                            (lPointing == null) ? "" : lPointing.raToString(),
                            (lPointing == null) ? "" : lPointing.decToString()));
                }
            }
        }
    }

    /** The tile's centre: the offset taken along RA (V2) and Dec (V3) from the centre. */
    private static Coords offset(Coords iCenter, RomanMosaicPattern.Tile iTile) {
        double lDec = iCenter.dec().inDegrees() + iTile.v3OffsetDeg();
        // The V2 offset is divided by cos(Dec) to turn a distance on the sky into a change of RA.
        // At Dec 60, a 0.1° V2 offset moves RA by 0.2°.
        double lRa = iCenter.ra().inDegrees() + iTile.v2OffsetDeg() / Math.cos(Math.toRadians(iCenter.dec().inDegrees()));
        // Wraps RA into [0, 360): 360.1 becomes 0.1, and -0.1 becomes 359.9.
        return new Coords(Angle.degrees(((lRa % 360.0) + 360.0) % 360.0), Angle.degrees(lDec));
    }

    /** The RA of iTo minus that of iFrom, in degrees on the sky, in (-180, 180] before scaling. */
    private static double raOffset(Coords iFrom, Coords iTo) {
        double lDelta = iTo.ra().inDegrees() - iFrom.ra().inDegrees();
        // Wraps the RA difference to the short way round: a difference of 350 becomes (890 % 360)
        // - 180 = -10, and -350 becomes 10.
        lDelta = ((lDelta + 540.0) % 360.0) - 180.0;
        return lDelta * Math.cos(Math.toRadians(iFrom.dec().inDegrees()));
    }

    /** A new element of the same class with the same field values. */
    private static <T extends TinaDocumentElement> T copy(T iElement) {
        try {
            @SuppressWarnings("unchecked")
            T lCopy = (T) iElement.getClass().getDeclaredConstructor().newInstance();
            for (TinaField<?> lField : iElement.getProperties()) {
                // Each property is matched by name and moved as a serialization string. Child
                // elements are not copied.
                lCopy.getProperty(lField.getName()).setValueFromSerializationString(lField.getValueAsSerializationString());
            }
            return lCopy;
        } catch (ReflectiveOperationException lException) {
            throw new IllegalStateException("Cannot copy " + iElement, lException);
        }
    }
}
