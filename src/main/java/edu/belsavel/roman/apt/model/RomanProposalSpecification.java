/*
 * Builds the root document of a Roman proposal: six header fields and six final children (the
 * target folders, the mosaic-pattern and pass-plan folders, the draft plan and the execution-plans
 * folder), all created in the constructor. The static block runs once, when the class loads. It
 * binds each Roman element class for XML under its simple name, registers form builders and tree
 * adapters, then calls RpcgProposalAdapter.registerAdapters. The constructor merges the creation
 * actions of the folders and of the draft plan's survey plan into the document's own action list.
 * Two constraint methods keep the choices offered by observations and survey steps in line with
 * the current targets, patterns and pass plans, and have every link check its steps.
 */
package edu.belsavel.roman.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.roman.apt.model.links.RomanAfterLink;
import edu.belsavel.roman.apt.model.links.RomanLink;
import edu.belsavel.roman.apt.model.links.RomanLinkContainer;
import edu.belsavel.roman.apt.model.links.RomanOrientFromLink;
import edu.belsavel.roman.apt.model.links.RomanSameOrientLink;
import edu.belsavel.roman.apt.model.links.RomanSequenceLink;
import edu.belsavel.roman.apt.model.links.RomanTimeSeriesLink;
import edu.belsavel.roman.apt.model.requirements.RomanBetweenRequirement;
import edu.belsavel.roman.apt.model.requirements.RomanFocusTypeRequirement;
import edu.belsavel.roman.apt.model.requirements.RomanNonInterruptibleRequirement;
import edu.belsavel.roman.apt.model.requirements.RomanOrientRangeRequirement;
import edu.belsavel.roman.apt.model.requirements.RomanRequiredRequirement;
import edu.belsavel.roman.apt.model.requirements.RomanSpecialRequirementContainer;
import edu.belsavel.roman.apt.model.requirements.RomanTargetOfOpportunityRequirement;
import edu.belsavel.roman.apt.tree.RomanExecutionPlansTreeRules;
import edu.belsavel.roman.apt.tree.RomanFixedTargetFolderTreeRules;
import edu.belsavel.roman.apt.tree.RomanMosaicPatternsTreeRules;
import edu.belsavel.roman.apt.tree.RomanPassPlanTreeRules;
import edu.belsavel.roman.apt.tree.RomanPassPlansTreeRules;
import edu.belsavel.roman.apt.tree.RomanRegionTargetFolderTreeRules;
import edu.belsavel.roman.apt.tree.RomanSurveyPlanTreeRules;
import edu.belsavel.roman.apt.view.RomanActivitiesFormBuilder;
import edu.belsavel.roman.apt.view.RomanLinkContainerFormBuilder;
import edu.belsavel.roman.apt.view.RomanMosaicPatternFolderFormBuilder;
import edu.belsavel.roman.apt.view.RomanMosaicPatternFormBuilder;
import edu.belsavel.roman.apt.view.RomanRegionTargetFormBuilder;
import edu.belsavel.roman.apt.view.RomanSurveyPlanFormBuilder;
import edu.belsavel.roman.apt.view.SrDelegatorFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.ProposalPhase;
import edu.belsavel.tina.model.SrDelegatorFormModel;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.tina.tools.TinaDocumentTreeNode;
import edu.belsavel.tina.tree.FixedTdeTreeRules;
import edu.belsavel.utilities.jdombinding.JdomBindingFactory;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A Roman proposal: its targets (fixed and region), mosaic patterns and pass plans; the draft
 * plan, whose survey plan lists the steps that repeat the pass plans, with the links between them;
 * and the execution plans generated from the draft. Loading this class registers the XML names,
 * forms and tree rules of all the Roman elements.
 */
public class RomanProposalSpecification extends TinaDocument {

    /**
     * Names of the header properties, passed to the fields below as their names.
     */
    public static final String TITLE = "Title";
    public static final String PROGRAM_ID = "Program ID";
    public static final String CATEGORY = "Category";
    public static final String SUB_CATEGORY = "Sub-Category";
    public static final String SCHEDULING_START = "Scheduling Start";
    public static final String SCHEDULING_END = "Scheduling End";

    static {
        // Each class is bound under its simple name, so RomanSurveyStep is bound as
        // "RomanSurveyStep". An element class left out of this list gets no binding here.
        for (Class<? extends TinaDocumentElement> lClass : List.of(RomanProposalSpecification.class,
                RomanFixedTargetFolder.class, RomanFixedTarget.class, RomanRegionTargetFolder.class,
                RomanRegionTarget.class, RomanMosaicPatternFolder.class, RomanMosaicPattern.class,
                RomanPassPlanFolder.class, RomanPassPlan.class, RomanObservation.class, RomanExecutionPlan.class,
                RomanExecutionPlans.class, RomanSurveyPlan.class, RomanSurveyStep.class,
                RomanSpecialRequirementContainer.class, RomanBetweenRequirement.class,
                RomanOrientRangeRequirement.class, RomanNonInterruptibleRequirement.class,
                RomanTargetOfOpportunityRequirement.class, RomanFocusTypeRequirement.class,
                RomanRequiredRequirement.class, RomanLinkContainer.class, RomanAfterLink.class,
                RomanOrientFromLink.class, RomanSameOrientLink.class, RomanSequenceLink.class,
                RomanTimeSeriesLink.class, RomanActivities.class, RomanSegment.class, RomanVisit.class)) {
            JdomBindingFactory.addJdomBinding(lClass.getSimpleName(), lClass);
        }

        // Only the classes listed here get a Roman form builder. SrDelegatorFormModel is a shared
        // model class that also gets its builder here.
        FormFactory.registerFormBuilder(RomanSurveyPlan.class, new RomanSurveyPlanFormBuilder());
        FormFactory.registerFormBuilder(SrDelegatorFormModel.class, new SrDelegatorFormBuilder());
        FormFactory.registerFormBuilder(RomanActivities.class, new RomanActivitiesFormBuilder());
        FormFactory.registerFormBuilder(RomanMosaicPatternFolder.class, new RomanMosaicPatternFolderFormBuilder());
        FormFactory.registerFormBuilder(RomanMosaicPattern.class, new RomanMosaicPatternFormBuilder());
        FormFactory.registerFormBuilder(RomanRegionTarget.class, new RomanRegionTargetFormBuilder());
        FormFactory.registerFormBuilder(RomanLinkContainer.class, new RomanLinkContainerFormBuilder());

        // Each folder and pass plan gets its own Roman tree rules.
        TinaDocumentTreeNode.registerAdapter(RomanFixedTargetFolderTreeRules.class, RomanFixedTargetFolder.class);
        TinaDocumentTreeNode.registerAdapter(RomanRegionTargetFolderTreeRules.class, RomanRegionTargetFolder.class);
        TinaDocumentTreeNode.registerAdapter(RomanMosaicPatternsTreeRules.class, RomanMosaicPatternFolder.class);
        TinaDocumentTreeNode.registerAdapter(RomanPassPlansTreeRules.class, RomanPassPlanFolder.class);
        TinaDocumentTreeNode.registerAdapter(RomanPassPlanTreeRules.class, RomanPassPlan.class);
        TinaDocumentTreeNode.registerAdapter(RomanSurveyPlanTreeRules.class, RomanSurveyPlan.class);
        TinaDocumentTreeNode.registerAdapter(RomanExecutionPlansTreeRules.class, RomanExecutionPlans.class);
        // Execution plans, link containers and activities share the generic FixedTdeTreeRules
        // instead of Roman-specific rules.
        TinaDocumentTreeNode.registerAdapter(FixedTdeTreeRules.class, RomanExecutionPlan.class);
        TinaDocumentTreeNode.registerAdapter(FixedTdeTreeRules.class, RomanLinkContainer.class);
        TinaDocumentTreeNode.registerAdapter(FixedTdeTreeRules.class, RomanActivities.class);
        // Runs after the bindings, form builders and tree adapters above are registered.
        edu.belsavel.roman.apt.adapter.RpcgProposalAdapter.registerAdapters();
    }

    private final TinaCosiStringField fTitle = new TinaCosiStringField(this, TITLE, true);
    /**
     * The program ID is limited to 1 through 99999.
     */
    private final CosiConstrainedInt fProgramId = new CosiConstrainedInt(this, PROGRAM_ID, true, 1, 99999);
    /**
     * Category accepts only the four listed values.
     */
    private final CosiConstrainedSelection<String> fCategory = CosiConstrainedSelection.<String>builder(this, CATEGORY, true)
            .setLegalValues("General Astrophysics", "Core Community Survey", "Calibration", "Engineering")
            .build();
    private final TinaCosiStringField fSubCategory = new TinaCosiStringField(this, SUB_CATEGORY, false);
    /**
     * The scheduling dates are stored as text and converted by parseDate on each read, so badly
     * formed text reads as null instead of throwing.
     */
    private final TinaCosiStringField fSchedulingStart = new TinaCosiStringField(this, SCHEDULING_START, false);
    private final TinaCosiStringField fSchedulingEnd = new TinaCosiStringField(this, SCHEDULING_END, false);

    private final RomanFixedTargetFolder fFixedTargets = new RomanFixedTargetFolder();
    private final RomanRegionTargetFolder fRegionTargets = new RomanRegionTargetFolder();
    private final RomanMosaicPatternFolder fMosaicPatterns = new RomanMosaicPatternFolder();
    private final RomanPassPlanFolder fPassPlans = new RomanPassPlanFolder();
    /**
     * The draft plan is a RomanExecutionPlan like the generated ones, but it sits directly under
     * the document rather than in fExecutionPlans.
     */
    private final RomanExecutionPlan fDraftPlan = new RomanExecutionPlan();
    private final RomanExecutionPlans fExecutionPlans = new RomanExecutionPlans();

    public RomanProposalSpecification() {
        // The header fields are registered in this order: title, program ID, category,
        // sub-category, then the two scheduling dates.
        setProperties(fTitle, fProgramId, fCategory, fSubCategory, fSchedulingStart, fSchedulingEnd);
        add(fFixedTargets);
        add(fRegionTargets);
        add(fMosaicPatterns);
        add(fPassPlans);
        add(fDraftPlan);
        add(fExecutionPlans);
        // The document's action list repeats its folders' actions and the draft survey plan's
        // actions, so new targets, patterns, pass plans and survey steps can be created from the
        // document itself. List.copyOf leaves the list unmodifiable.
        List<CreationAction<?>> lActions = new ArrayList<>();
        lActions.addAll(fFixedTargets.getCreationActions());
        lActions.addAll(fRegionTargets.getCreationActions());
        lActions.addAll(fMosaicPatterns.getCreationActions());
        lActions.addAll(fPassPlans.getCreationActions());
        lActions.addAll(fDraftPlan.getSurveyPlan().getCreationActions());
        fActions = List.copyOf(lActions);
        // Clears the changed flag once the properties, children and actions are set up, so a newly
        // built document starts unchanged.
        setChanged(false);
        Cosi.completeInitialization(this, RomanProposalSpecification.class);
    }

    @Override
    public String getTypeName() {
        return "Roman Proposal";
    }

    /** "Roman Proposal 1234", or "Roman Proposal" while there is no program ID. */
    @Override
    public String toString() {
        return (getProgramId() == null) ? getTypeName() : getTypeName() + " " + getProgramId();
    }

    @Override
    public ObservatoryName getObservatoryName() {
        return ObservatoryName.ROMAN;
    }

    @Override
    public ProposalPhase getProposalPhase() {
        // The phase is fixed, so isApproved depends only on ProposalPhase.APPROVED.isApproved().
        return ProposalPhase.APPROVED;
    }

    public boolean isApproved() {
        return getProposalPhase().isApproved();
    }

    public Integer getProgramId() {
        return fProgramId.get();
    }

    public String getCategory() {
        return fCategory.get();
    }

    public String getSubCategory() {
        return fSubCategory.get();
    }

    /** The start of the scheduling period (a UTC date, YYYY-MM-DD), or null. */
    public Date getSchedulingStart() {
        // Missing or unparsable text returns null. For example, " YYYY-MM-DD " with a real date,
        // once trimmed, gives midnight UTC of that day.
        return parseDate(fSchedulingStart.get());
    }

    public Date getSchedulingEnd() {
        return parseDate(fSchedulingEnd.get());
    }

    public RomanFixedTargetFolder getFixedTargets() {
        return fFixedTargets;
    }

    public RomanRegionTargetFolder getRegionTargets() {
        return fRegionTargets;
    }

    public RomanMosaicPatternFolder getMosaicPatterns() {
        return fMosaicPatterns;
    }

    public RomanPassPlanFolder getPassPlans() {
        return fPassPlans;
    }

    /** The plan the user edits, from which execution plans are generated. */
    public RomanExecutionPlan getDraftPlan() {
        return fDraftPlan;
    }

    public RomanExecutionPlans getExecutionPlansFolder() {
        return fExecutionPlans;
    }

    /** The generated execution plans. */
    public List<RomanExecutionPlan> getExecutionPlans() {
        // The draft plan is not in this list, because it is not in the execution-plans folder.
        return fExecutionPlans.getExecutionPlans();
    }

    public boolean containsGeneratedExecutionPlan() {
        // True once at least one execution plan has been generated into the folder.
        return !getExecutionPlans().isEmpty();
    }

    /** The targets of both folders. */
    public List<RomanTarget> getTargets() {
        // Fixed targets come first, then region targets. Each call builds a new list, so changing
        // it does not touch the folders.
        List<RomanTarget> lTargets = new ArrayList<>(fFixedTargets.getChildren(RomanTarget.class));
        lTargets.addAll(fRegionTargets.getChildren(RomanTarget.class));
        return lTargets;
    }

    /** One more than the highest target number of the element's document. */
    static int nextTargetNumber(TinaDocumentElement iElement) {
        // When the element is not inside a Roman proposal, including when getTinaDocument returns
        // null, numbering starts at 1.
        if (!(iElement.getTinaDocument() instanceof RomanProposalSpecification lDocument)) {
            return 1;
        }
        // Numbers are drawn from both folders together, so fixed and region targets share one
        // sequence. With targets numbered 1 and 3 plus one unnumbered target (counted as 0), the
        // next number is 4.
        return lDocument.getTargets().stream().mapToInt(t -> t.getNumber() == null ? 0 : t.getNumber()).max().orElse(0) + 1;
    }

    /** Observations may name any target and mosaic pattern, and steps any pass plan, of the proposal. */
    @CosiConstraint
    private void updateLegalValues() {
        // The three lists are read once and then handed to every observation and step.
        List<RomanTarget> lTargets = getTargets();
        List<RomanMosaicPattern> lPatterns = fMosaicPatterns.getMosaicPatterns();
        List<RomanPassPlan> lPassPlans = fPassPlans.getPassPlans();
        // Observations are searched for within the pass-plan folder. Each one is offered all
        // targets of both kinds and all mosaic patterns.
        for (RomanObservation lObservation : fPassPlans.getChildren(RomanObservation.class, ALL)) {
            lObservation.setLegalValues(lTargets, lPatterns);
        }
        // Survey steps are searched for across the whole document, and each is offered the full
        // current list of pass plans.
        for (RomanSurveyStep lStep : getChildren(RomanSurveyStep.class, ALL)) {
            lStep.setLegalPassPlans(lPassPlans);
        }
    }

    @CosiConstraint
    private void checkLinks() {
        // Every link in the document checks its own steps.
        for (RomanLink lLink : getChildren(RomanLink.class, ALL)) {
            lLink.checkSteps();
        }
    }

    private static Date parseDate(String iText) {
        try {
            // Text is trimmed and parsed as an ISO YYYY-MM-DD date at midnight UTC. Text in any
            // other form throws DateTimeParseException, which is caught and gives null, the same
            // result as missing text.
            return (iText == null) ? null : Date.from(LocalDate.parse(iText.trim()).atStartOfDay().toInstant(ZoneOffset.UTC));
        } catch (DateTimeParseException lException) {
            return null;
        }
    }
}
