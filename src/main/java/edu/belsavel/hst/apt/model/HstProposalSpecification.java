package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.apt.model.Target;
import edu.belsavel.apt.model.toolinterfaces.bot.BotHstProposalSpecification;
import edu.belsavel.apt.model.toolinterfaces.bot.BotTargets;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpProposalSpecification;
import edu.belsavel.hst.apt.tree.HstExposureCopyTreeRules;
import edu.belsavel.hst.apt.tree.HstTargetsTreeRules;
import edu.belsavel.hst.apt.tree.HstVisitSpecificationTreeRules;
import edu.belsavel.hst.apt.tree.ObservationsTreeRules;
import edu.belsavel.hst.apt.tree.VisitsTreeRules;
import edu.belsavel.hst.apt.view.HstExposureSpecificationFormBuilder;
import edu.belsavel.hst.apt.view.HstFixedTargetFormBuilder;
import edu.belsavel.hst.apt.view.HstProposalInformationFormBuilder;
import edu.belsavel.hst.apt.view.HstSolarSystemTargetFormBuilder;
import edu.belsavel.hst.apt.view.HstVisitSpecificationFormBuilder;
import edu.belsavel.hst.apt.view.Phase1ObservationFormBuilder;
import edu.belsavel.hst.apt.view.Phase1ProposalInformationFormBuilder;
import edu.belsavel.orbitplanner.OpToolDataString;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.ProposalPhase;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.tools.TinaDocumentTreeNode;
import edu.belsavel.tina.tree.FixedTdeTreeRules;
import edu.belsavel.utilities.jdombinding.JdomBindingFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An HST proposal being detailed for scheduling: its proposal information, its targets and its
 * visits with their exposures. It offers the creation actions of its targets and visits folders.
 * Loading this class registers the XML names, forms and tree rules of all the HST elements.
 */
public class HstProposalSpecification extends TinaDocument implements OpProposalSpecification, BotHstProposalSpecification {

    static {
        // Each call ties an XML element name to the class that element is read into and written
        // from.
        JdomBindingFactory.addJdomBinding("HstProposalSpecification", HstProposalSpecification.class);
        JdomBindingFactory.addJdomBinding("HstProposalInformation", HstProposalInformation.class);
        JdomBindingFactory.addJdomBinding("HstTicData", HstTicData.class);
        JdomBindingFactory.addJdomBinding(OpToolDataString.XMLNAME, OpToolDataString.class);
        JdomBindingFactory.addJdomBinding("HstOptionalParameters", HstOptionalParameters.class);
        JdomBindingFactory.addJdomBinding("HstTargets", HstTargets.class);
        JdomBindingFactory.addJdomBinding("HstFixedTarget", HstFixedTarget.class);
        JdomBindingFactory.addJdomBinding("HstSolarSystemTarget", HstSolarSystemTarget.class);
        JdomBindingFactory.addJdomBinding("Visits", Visits.class);
        JdomBindingFactory.addJdomBinding("HstVisitSpecification", HstVisitSpecification.class);
        JdomBindingFactory.addJdomBinding("HstExposureSpecification", HstExposureSpecification.class);
        JdomBindingFactory.addJdomBinding("HstExposureCopy", HstExposureCopy.class);
        JdomBindingFactory.addJdomBinding("HstPhase1ProposalSpecification", HstPhase1ProposalSpecification.class);
        JdomBindingFactory.addJdomBinding("Phase1ProposalInformation", Phase1ProposalInformation.class);
        JdomBindingFactory.addJdomBinding("Observations", Observations.class);
        JdomBindingFactory.addJdomBinding("Phase1Observation", Phase1Observation.class);

        // Each call ties an element class to the builder of its editing form.
        FormFactory.registerFormBuilder(HstProposalInformation.class, new HstProposalInformationFormBuilder());
        FormFactory.registerFormBuilder(HstFixedTarget.class, new HstFixedTargetFormBuilder());
        FormFactory.registerFormBuilder(HstSolarSystemTarget.class, new HstSolarSystemTargetFormBuilder());
        FormFactory.registerFormBuilder(HstVisitSpecification.class, new HstVisitSpecificationFormBuilder());
        FormFactory.registerFormBuilder(HstExposureSpecification.class, new HstExposureSpecificationFormBuilder());
        FormFactory.registerFormBuilder(Phase1ProposalInformation.class, new Phase1ProposalInformationFormBuilder());
        FormFactory.registerFormBuilder(Phase1Observation.class, new Phase1ObservationFormBuilder());

        // Each call ties a tree-rules class to the element class it applies to.
        TinaDocumentTreeNode.registerAdapter(FixedTdeTreeRules.class, HstProposalInformation.class);
        TinaDocumentTreeNode.registerAdapter(HstTargetsTreeRules.class, HstTargets.class);
        TinaDocumentTreeNode.registerAdapter(VisitsTreeRules.class, Visits.class);
        TinaDocumentTreeNode.registerAdapter(HstVisitSpecificationTreeRules.class, HstVisitSpecification.class);
        TinaDocumentTreeNode.registerAdapter(HstExposureCopyTreeRules.class, HstExposureCopy.class);
        TinaDocumentTreeNode.registerAdapter(ObservationsTreeRules.class, Observations.class);
        edu.belsavel.hst.apt.adapter.HstSpikeProposal.registerAdapters();
    }

    /**
     * The document's child folders are created with every instance. Only one of fVisits and
     * fObservations is added as a child, depending on the phase.
     */
    private final HstProposalInformation fProposalInformation = new HstProposalInformation();
    private final HstTargets fTargets = new HstTargets();
    private final Visits fVisits = new Visits();
    /** The observations of a Phase I proposal, which has them instead of visits. */
    private final Observations fObservations = new Observations();
    /**
     * Fixed at construction, the phase decides the children, the creation actions and what
     * getObservations returns.
     */
    private final ProposalPhase fPhase;

    public HstProposalSpecification() {
        // With no phase given, the document is built as an approved proposal, with visits.
        this(ProposalPhase.APPROVED);
    }

    /** A Phase I proposal has Phase I information and observations; an approved one has visits. */
    protected HstProposalSpecification(ProposalPhase iPhase) {
        fPhase = iPhase;
        // The children are added in this order: information, targets, then observations or visits.
        add(fProposalInformation);
        add(fTargets);
        if (iPhase == ProposalPhase.PHASE_I) {
            fProposalInformation.add(new Phase1ProposalInformation(), true);
            add(fObservations);
        } else {
            add(fVisits);
        }
        // The targets' actions come first, followed by those of the folder that matches the phase.
        List<CreationAction<?>> lActions = new ArrayList<>(fTargets.getCreationActions());
        lActions.addAll((iPhase == ProposalPhase.PHASE_I) ? fObservations.getCreationActions() : fVisits.getCreationActions());
        // List.copyOf gives a list that cannot be modified, so callers cannot add or remove
        // actions.
        fActions = List.copyOf(lActions);
        // The document is marked unchanged after its children are built.
        setChanged(false);
        Cosi.completeInitialization(this, HstProposalSpecification.class);
    }

    @Override
    public String getTypeName() {
        return "HST Proposal";
    }

    @Override
    public ObservatoryName getObservatoryName() {
        return ObservatoryName.HST;
    }

    @Override
    public ProposalPhase getProposalPhase() {
        return fPhase;
    }

    public HstProposalInformation getProposalInformation() {
        return fProposalInformation;
    }

    public HstTargets getTargets() {
        return fTargets;
    }

    public Visits getVisits() {
        return fVisits;
    }

    /** Every exposure may name any target of the proposal, and no other. */
    @CosiConstraint
    private void updateLegalTargets() {
        // All exposures and observations receive the same list object.
        List<Target> lTargets = fTargets.getChildren(Target.class);
        for (HstExposureSpecification lExposure : fVisits.getChildren(HstExposureSpecification.class, ALL)) {
            lExposure.setLegalTargets(lTargets);
        }
        // For an approved proposal, this loop walks the observations folder, which was never added
        // as a child.
        for (Phase1Observation lObservation : fObservations.getChildren(Phase1Observation.class)) {
            lObservation.setLegalTargets(lTargets);
        }
    }

    /** "HST Proposal 12345", or "HST Proposal" while there is no ID. */
    @Override
    public String toString() {
        Integer lId = fProposalInformation.getPhase2ID();
        // An unset ID gives the bare type name; ID 12345 gives "HST Proposal 12345".
        return (lId == null) ? getTypeName() : getTypeName() + " " + lId;
    }

    // Phase I (HstPhase1PdfViewCreator)

    /** The observations of a Phase I proposal; null for an approved one. */
    public Observations getObservations() {
        // This returns null unless the phase is Phase I, even though the folder object always
        // exists.
        return (fPhase == ProposalPhase.PHASE_I) ? fObservations : null;
    }

    public String getPhase1ID() {
        Phase1ProposalInformation lInfo = fProposalInformation.getPhase1Information();
        return (lInfo == null) ? null : lInfo.getPhase1ID();
    }

    /**
     * The PDF of the scientific justification the Phase I information names, or null when it
     * names none. A relative name is taken from the proposal file's folder.
     */
    public File getPDFAttachment() {
        Phase1ProposalInformation lInfo = fProposalInformation.getPhase1Information();
        if (lInfo == null || lInfo.getPdfAttachmentName() == null) {
            return null;
        }
        File lAttachment = new File(lInfo.getPdfAttachmentName());
        // A relative name is resolved against the proposal file's folder. With the proposal in
        // folder "cycle33", "just.pdf" becomes "cycle33/just.pdf". An absolute name is kept as
        // given. If the document has no file yet, the relative name is returned unchanged.
        if (!lAttachment.isAbsolute() && getFile() != null) {
            lAttachment = new File(getFile().getAbsoluteFile().getParentFile(), lInfo.getPdfAttachmentName());
        }
        return lAttachment;
    }

    // OpProposalSpecification

    @Override
    public Integer getPhase2ID() {
        // This delegates to the proposal information, so both report the same ID.
        return getProposalInformation().getPhase2ID();
    }

    @Override
    public void setTicDataCurrent(boolean iCurrent) {
        // The same flag is set on the TIC data of each visit this call finds.
        for (HstVisitSpecification lVisit : getChildren(HstVisitSpecification.class, true)) {
            lVisit.getOpTicData().setTicDataCurrent(iCurrent);
        }
    }

    // BotHstProposalSpecification

    @Override
    public BotTargets getBotTargets() {
        // The targets folder itself is handed out, not a copy.
        return fTargets;
    }

    /** The proposal's cycle, 0 when not given. */
    @Override
    public int getProposalCycleNumber() {
        String lCycle = fProposalInformation.getCycle();
        // The cycle text always comes from Integer.toString, so parsing cannot fail on it: "33"
        // gives 33, and no cycle gives 0.
        return (lCycle == null) ? 0 : Integer.parseInt(lCycle);
    }
}
