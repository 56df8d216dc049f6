/*
 * Models one survey step as a schedulable element with a selectable pass plan, a repeat count, a
 * derived visit count, planned and assigned V3PA values, a background-limited flag and a container
 * of special requirements. The constructor registers the fields, and updateVisits keeps the
 * read-only Visits field equal to the repeat count times the pass plan's visits per pass. The step
 * number, first pass number, plan provider and link container are worked out from the parent
 * survey plan on every call. A detached step therefore gives 0, 1 or an empty Optional for them.
 * The parent package limits the choosable pass plans through setLegalPassPlans. The requirement
 * queries return only Between and Orient Range entries whose values are all set.
 */
package edu.belsavel.roman.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.roman.apt.model.links.RomanLinkContainer;
import edu.belsavel.roman.apt.model.requirements.RomanBetweenRequirement;
import edu.belsavel.roman.apt.model.requirements.RomanFocusTypeRequirement;
import edu.belsavel.roman.apt.model.requirements.RomanNonInterruptibleRequirement;
import edu.belsavel.roman.apt.model.requirements.RomanOrientRangeRequirement;
import edu.belsavel.roman.apt.model.requirements.RomanRequiredRequirement;
import edu.belsavel.roman.apt.model.requirements.RomanSpecialRequirement;
import edu.belsavel.roman.apt.model.requirements.RomanSpecialRequirementContainer;
import edu.belsavel.roman.apt.model.requirements.RomanTargetOfOpportunityRequirement;
import edu.belsavel.roman.apt.view.RomanRequirementsProvider;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.CosiConstrainedLong;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * One step of a survey plan: its pass plan, repeated a number of times (one pass each), with the
 * special requirements that constrain when and at which V3PA the passes are scheduled.
 */
public class RomanSurveyStep extends RomanSchedulableElement implements RomanRequirementsProvider {

    public static final String PASS_PLAN = "Pass Plan";
    public static final String REPEAT = "Repeat";
    public static final String VISITS = "Visits";
    public static final String PLANNED_V3PA = "Planned V3PA";
    public static final String ASSIGNED_V3PA = "Assigned V3PA";
    public static final String BACKGROUND_LIMITED = "Background Limited";

    /**
     * The requirement types any editable step offers; getAllowedRequirements copies this immutable
     * list before adding to it.
     */
    private static final List<Class<? extends RomanSpecialRequirement>> sAllowedSrs = List.of(
            RomanBetweenRequirement.class, RomanOrientRangeRequirement.class,
            RomanNonInterruptibleRequirement.class, RomanTargetOfOpportunityRequirement.class);

    /** The limited-access (engineering) requirements, offered in BelsaVel mode. */
    private static final List<Class<? extends RomanSpecialRequirement>> sLimitedAccessSrs = List.of(
            RomanFocusTypeRequirement.class, RomanRequiredRequirement.class);

    /**
     * The selection offers only the legal values given through setLegalPassPlans, and each choice
     * is keyed by its pass plan's number as text.
     */
    private final CosiConstrainedSelection<RomanPassPlan> fPassPlan = CosiConstrainedSelection
            .<RomanPassPlan>builder(this, PASS_PLAN, true)
            .setUIdGenerator(p -> String.valueOf(p.getNumber()))
            .build();
    /**
     * Required, from 1 to 100000; the constructor sets 1, so a new step starts with a single pass.
     */
    private final CosiConstrainedInt fRepeat = new CosiConstrainedInt(this, REPEAT, true, 1, 100000);
    /**
     * Optional, at least 0, with no upper bound; the constructor makes it read-only, and in this
     * class only updateVisits writes it.
     */
    private final CosiConstrainedLong fVisits = new CosiConstrainedLong(this, VISITS, false, 0L, null);
    /**
     * V3PA values are in degrees, limited to [0, 360].
     */
    private final CosiConstrainedDouble fPlannedV3pa = new CosiConstrainedDouble(this, PLANNED_V3PA, false, 0.0, 360.0);
    private final CosiConstrainedDouble fAssignedV3pa = new CosiConstrainedDouble(this, ASSIGNED_V3PA, false, 0.0, 360.0);
    private final CosiBooleanField fBackgroundLimited = new CosiBooleanField(this, BACKGROUND_LIMITED, false);
    private final RomanSpecialRequirementContainer fRequirements = new RomanSpecialRequirementContainer();

    public RomanSurveyStep() {
        fRepeat.set(1);
        fVisits.setEditable(false);
        // Registers the fields in this order, then adds the requirements container as a child;
        // completeInitialization comes last, once every field and child is in place.
        setProperties(fPassPlan, fRepeat, fVisits, fPlannedV3pa, fAssignedV3pa, fBackgroundLimited);
        add(fRequirements, true);
        Cosi.completeInitialization(this, RomanSurveyStep.class);
    }

    @Override
    public String getTypeName() {
        return "Survey Step";
    }

    /** "Survey Step 2" for the second step of its plan. */
    @Override
    public String toString() {
        // A detached step shows only the type name, because its number would be 0.
        return (getParent() == null) ? getTypeName() : getTypeName() + " " + getNumber();
    }

    @Override
    public RomanSurveyPlan getParent() {
        return (RomanSurveyPlan) super.getParent();
    }

    @Override
    public RomanProposalSpecification getTinaDocument() {
        return (RomanProposalSpecification) super.getTinaDocument();
    }

    /** The position in the survey plan, from 1. */
    public int getNumber() {
        // indexOf looks the step up in the parent's list; a detached step, or one not found (-1 +
        // 1), gives 0.
        return (getParent() == null) ? 0 : getParent().getSurveySteps().indexOf(this) + 1;
    }

    public RomanPassPlan getPassPlan() {
        return fPassPlan.get();
    }

    public void setPassPlan(RomanPassPlan iPassPlan) {
        fPassPlan.set(iPassPlan);
    }

    public int getRepeatCount() {
        // An unset repeat counts as one pass.
        return fRepeat.get() == null ? 1 : fRepeat.get();
    }

    /** The visits of all the step's passes. */
    public long getVisitCount() {
        // Example: repeat 3 with a pass plan of 40 visits per pass gives 120; with no pass plan
        // the count is 0.
        return (getPassPlan() == null) ? 0 : getRepeatCount() * getPassPlan().getVisitsPerPass();
    }

    /** The number of the step's first pass: the passes of the plan are numbered on from step to step. */
    public int getFirstPassNumber() {
        // Example: with steps repeated 2, 3 and 1 times, the third step starts at pass 1 + 2 + 3 =
        // 6; a detached step starts at 1.
        int lPass = 1;
        if (getParent() != null) {
            for (RomanSurveyStep lStep : getParent().getSurveySteps()) {
                // Identity comparison stops the sum at this step, so only the steps before it add
                // their passes.
                if (lStep == this) {
                    break;
                }
                lPass += lStep.getRepeatCount();
            }
        }
        return lPass;
    }

    @Override
    public Optional<RomanPlanProvider> getPlanProvider() {
        // flatMap, because the plan's provider is itself optional; the result is empty when there
        // is no parent.
        return Optional.ofNullable(getParent()).flatMap(RomanSurveyPlan::getPlanProvider);
    }

    public Optional<RomanLinkContainer> getLinkContainer() {
        // map turns a null link container into an empty Optional as well.
        return Optional.ofNullable(getParent()).map(RomanSurveyPlan::getLinkContainer);
    }

    public Double getPlannedRegionV3pa() {
        return fPlannedV3pa.get();
    }

    public Double getAssignedRegionV3pa() {
        return fAssignedV3pa.get();
    }

    public boolean isBackgroundLimited() {
        // An unset flag reads as false.
        return Boolean.TRUE.equals(fBackgroundLimited.get());
    }

    @Override
    public RomanSpecialRequirementContainer getRequirementsContainer() {
        return fRequirements;
    }

    /** Between, Orient Range, Non-interruptible and ToO; in BelsaVel mode also the engineering ones. */
    @Override
    public List<Class<? extends RomanSpecialRequirement>> getAllowedRequirements() {
        // A step that cannot be edited offers no requirement type at all, not even in BelsaVel
        // mode.
        if (!isEditable()) {
            return List.of();
        }
        // A fresh list, so adding the limited-access types never touches the static list.
        List<Class<? extends RomanSpecialRequirement>> lAllowed = new ArrayList<>(sAllowedSrs);
        if (AbstractTinaController.isBelsavelMode()) {
            lAllowed.addAll(sLimitedAccessSrs);
        }
        return lAllowed;
    }

    /** [start, end] of each complete Between requirement. */
    public List<List<Date>> getBetweenDateRanges() {
        // Only Between requirements count, and one whose date range is still null is dropped, so
        // the list may be empty.
        return fRequirements.getRequirements().stream()
                .filter(RomanBetweenRequirement.class::isInstance)
                .map(r -> ((RomanBetweenRequirement) r).getDateRange())
                .filter(Objects::nonNull)
                .toList();
    }

    /** [min, max] in degrees of each complete Orient Range requirement. */
    public List<List<Double>> getOrientRanges() {
        // Each range is read at index 0 and 1, and a range missing either bound is dropped.
        return fRequirements.getRequirements().stream()
                .filter(RomanOrientRangeRequirement.class::isInstance)
                .map(r -> ((RomanOrientRangeRequirement) r).getOrientRange())
                .filter(r -> r.get(0) != null && r.get(1) != null)
                .toList();
    }

    @CosiConstraint
    private void updateVisits() {
        // Copies getVisitCount into the read-only Visits field, so the shown count follows changes
        // to the repeat or the pass plan.
        fVisits.set(getVisitCount());
    }

    void setLegalPassPlans(List<RomanPassPlan> iPassPlans) {
        // Package-private: the legal pass plans are set from inside the model package, and the
        // selection offers only these.
        fPassPlan.setLegalValues(iPassPlans);
    }
}
