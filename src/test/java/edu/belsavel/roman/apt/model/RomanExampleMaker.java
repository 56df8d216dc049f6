/*
 * Builds the example Roman proposal through UserActions.create with the names of the creation
 * actions and UserActions.set with field text, so every value goes through the same parsing a form
 * applies. Targets, pass plans and survey steps are referred to by their number strings, so the
 * order in which they are created matters. main builds the proposal, generates the execution plan
 * of the draft survey plan, saves it to the given path or the examples default, and exits.
 */
package edu.belsavel.roman.apt.model;

import static edu.belsavel.tina.model.UserActions.create;
import static edu.belsavel.tina.model.UserActions.set;

import edu.belsavel.apt.model.FixedTarget;
import edu.belsavel.apt.model.Target;
import edu.belsavel.roman.apt.model.links.RomanAfterLink;
import edu.belsavel.roman.apt.model.links.RomanLink;
import edu.belsavel.roman.apt.model.links.RomanTimeSeriesLink;
import edu.belsavel.roman.apt.model.requirements.RomanBetweenRequirement;
import edu.belsavel.roman.apt.model.requirements.RomanNonInterruptibleRequirement;
import edu.belsavel.roman.apt.model.requirements.RomanOrientRangeRequirement;
import edu.belsavel.roman.apt.model.requirements.RomanSpecialRequirementContainer;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.io.File;

/**
 * Makes the example Roman proposal (examples/roman-example.apt) the way a user does: through the
 * creation actions of the tree and the fields of the forms, then "New Test EP".
 * <p>
 * Usage: {@code RomanExampleMaker <output.apt>}
 */
public class RomanExampleMaker {

    public static void main(String[] iArgs) throws Exception {
        // With no argument the example under examples is written again.
        File lFile = new File(iArgs.length > 0 ? iArgs[0] : "examples/roman-example.apt");
        RomanProposalSpecification lProposal = makeExample();
        // The execution plan is generated before saving, so the written file holds it.
        lProposal.getDraftPlan().getSurveyPlan().generateExecutionPlan();
        lProposal.save(lFile);
        System.out.println("Wrote " + lFile);
        // Exits with status 0 so the JVM ends even if other threads are still running.
        System.exit(0);
    }

    /**
     * A proposal with two fixed targets and a region target, a 2x3 mosaic pattern, three pass
     * plans, and a draft survey plan of three steps with a Between, an Orient Range and a
     * Non-interruptible requirement, a time series link and an after link.
     */
    public static RomanProposalSpecification makeExample() {
        RomanProposalSpecification lProposal = new RomanProposalSpecification();
        set(lProposal, RomanProposalSpecification.TITLE, "Time domain survey of the Galactic bulge");
        set(lProposal, RomanProposalSpecification.PROGRAM_ID, "1234");
        set(lProposal, RomanProposalSpecification.CATEGORY, "General Astrophysics");
        set(lProposal, RomanProposalSpecification.SUB_CATEGORY, "Stellar populations");
        set(lProposal, RomanProposalSpecification.SCHEDULING_START, "2027-01-01");
        set(lProposal, RomanProposalSpecification.SCHEDULING_END, "2027-12-31");

        // Observations below name targets by number: the cluster plan uses 1, the bulge plan 3 and
        // the Andromeda plan 2, the order in which these three targets are created.
        TinaDocumentElement lCluster = create(lProposal, "New Fixed Target");
        set(lCluster, Target.NAME, "NGC6522");
        set(lCluster, FixedTarget.COORDINATES, "18:03:34.08 -30:02:02.3");
        TinaDocumentElement lAndromeda = create(lProposal, "New Fixed Target");
        set(lAndromeda, Target.NAME, "M31");
        set(lAndromeda, FixedTarget.COORDINATES, "00:42:44.33 +41:16:07.5");
        TinaDocumentElement lBulge = create(lProposal, "New Region Target");
        set(lBulge, Target.NAME, "BULGE-FIELD");
        set(lBulge, RomanRegionTarget.REGION_POINTS, "269.5 -29.5, 270.5 -29.5, 270.5 -28.8, 269.5 -28.8");

        // 2 rows by 3 columns make 6 tiles, and tile 6 is excluded, leaving 5.
        TinaDocumentElement lMosaic = create(lProposal, "New Mosaic Pattern");
        set(lMosaic, RomanMosaicPattern.ROWS, "2");
        set(lMosaic, RomanMosaicPattern.COLUMNS, "3");
        set(lMosaic, RomanMosaicPattern.EXCLUDED_TILES, "6");

        // Pass plans are numbered by creation order: 1 here, 2 the bulge plan, 3 the Andromeda
        // plan; the survey steps refer to them by these numbers.
        TinaDocumentElement lClusterPlan = create(lProposal, "New Pass Plan");
        // Target 1, 60 s in F146 with 2 dithers, on mosaic pattern 1.
        observation(lClusterPlan, "1", "F146", "60", "2", "1");
        TinaDocumentElement lBulgePlan = create(lProposal, "New Pass Plan");
        // A null mosaic leaves the observation without a mosaic pattern.
        observation(lBulgePlan, "3", "F087", "30", "1", null);
        observation(lBulgePlan, "3", "F213", "30", "1", null);
        TinaDocumentElement lAndromedaPlan = create(lProposal, "New Pass Plan");
        observation(lAndromedaPlan, "2", "F062", "100", "3", null);

        // The draft plan comes with its survey plan, so the steps are created on it directly.
        RomanSurveyPlan lSurvey = lProposal.getDraftPlan().getSurveyPlan();
        // Step 1 runs pass plan 1 three times; the Between requirement restricts it to March
        // through June.
        RomanSurveyStep lFirst = step(lSurvey, "1", "3");
        RomanSpecialRequirementContainer lFirstSrs = lFirst.getRequirementsContainer();
        // Requirements are created through the container's creation action for the requirement
        // class, not by action name.
        TinaDocumentElement lBetween = RomanSpecialRequirementContainer.getCreationAction(lFirstSrs,
                RomanBetweenRequirement.class).createElement();
        set(lBetween, RomanBetweenRequirement.START, "2027-03-01");
        set(lBetween, RomanBetweenRequirement.END, "2027-06-30");
        // Step 2 runs pass plan 2 twice with a planned and an assigned V3PA, and an orient range
        // of 100 to 140.
        RomanSurveyStep lSecond = step(lSurvey, "2", "2");
        set(lSecond, RomanSurveyStep.PLANNED_V3PA, "120");
        set(lSecond, RomanSurveyStep.ASSIGNED_V3PA, "121.5");
        TinaDocumentElement lOrient = RomanSpecialRequirementContainer.getCreationAction(
                lSecond.getRequirementsContainer(), RomanOrientRangeRequirement.class).createElement();
        set(lOrient, RomanOrientRangeRequirement.MIN_V3PA, "100");
        set(lOrient, RomanOrientRangeRequirement.MAX_V3PA, "140");
        RomanSurveyStep lThird = step(lSurvey, "3", "1");
        // The non-interruptible requirement takes no fields, so the created element is not kept.
        RomanSpecialRequirementContainer.getCreationAction(lThird.getRequirementsContainer(),
                RomanNonInterruptibleRequirement.class).createElement();

        // Links live in the draft plan's link container and name the survey steps they join as a
        // comma-separated list.
        TinaDocumentElement lSeries = create(lProposal.getDraftPlan().getLinkContainer(), "New Time Series Link");
        set(lSeries, RomanLink.SURVEY_STEPS, "1, 2");
        set(lSeries, RomanTimeSeriesLink.PERIOD, "24");
        set(lSeries, RomanTimeSeriesLink.TOLERANCE, "2");
        TinaDocumentElement lAfter = create(lProposal.getDraftPlan().getLinkContainer(), "New After Link");
        set(lAfter, RomanLink.SURVEY_STEPS, "2, 3");
        set(lAfter, RomanAfterLink.MIN_DELAY, "1");
        set(lAfter, RomanAfterLink.MAX_DELAY, "10");
        return lProposal;
    }

    /**
     * Sets the four values every observation gets; the mosaic pattern only when one is given.
     */
    private static void observation(TinaDocumentElement iPassPlan, String iTarget, String iElement, String iSeconds,
            String iDithers, String iMosaic) {
        TinaDocumentElement lObservation = create(iPassPlan, "New Observation");
        set(lObservation, RomanObservation.TARGET, iTarget);
        set(lObservation, RomanObservation.OPTICAL_ELEMENT, iElement);
        set(lObservation, RomanObservation.EXPOSURE_TIME, iSeconds);
        set(lObservation, RomanObservation.DITHERS, iDithers);
        if (iMosaic != null) {
            set(lObservation, RomanObservation.MOSAIC_PATTERN, iMosaic);
        }
    }

    private static RomanSurveyStep step(RomanSurveyPlan iPlan, String iPassPlan, String iRepeat) {
        // Uses the plan's step creation action directly, since steps hang off the survey plan
        // rather than the proposal.
        RomanSurveyStep lStep = iPlan.fSurveyPlanStepCreationAction.createElement();
        set(lStep, RomanSurveyStep.PASS_PLAN, iPassPlan);
        set(lStep, RomanSurveyStep.REPEAT, iRepeat);
        return lStep;
    }
}
