package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.apt.model.Target;
import edu.belsavel.hst.apt.tree.HstExposureCopyTreeRules;
import edu.belsavel.hst.apt.tree.HstTargetsTreeRules;
import edu.belsavel.hst.apt.tree.HstVisitSpecificationTreeRules;
import edu.belsavel.hst.apt.tree.VisitsTreeRules;
import edu.belsavel.hst.apt.view.HstExposureSpecificationFormBuilder;
import edu.belsavel.hst.apt.view.HstFixedTargetFormBuilder;
import edu.belsavel.hst.apt.view.HstProposalInformationFormBuilder;
import edu.belsavel.hst.apt.view.HstSolarSystemTargetFormBuilder;
import edu.belsavel.hst.apt.view.HstVisitSpecificationFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.ProposalPhase;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.tools.TinaDocumentTreeNode;
import edu.belsavel.tina.tree.FixedTdeTreeRules;
import edu.belsavel.utilities.jdombinding.JdomBindingFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * An HST proposal being detailed for scheduling: its proposal information, its targets and its
 * visits with their exposures. It offers the creation actions of its targets and visits folders.
 * Loading this class registers the XML names, forms and tree rules of all the HST elements.
 */
public class HstProposalSpecification extends TinaDocument {

    static {
        JdomBindingFactory.addJdomBinding("HstProposalSpecification", HstProposalSpecification.class);
        JdomBindingFactory.addJdomBinding("HstProposalInformation", HstProposalInformation.class);
        JdomBindingFactory.addJdomBinding("HstTargets", HstTargets.class);
        JdomBindingFactory.addJdomBinding("HstFixedTarget", HstFixedTarget.class);
        JdomBindingFactory.addJdomBinding("HstSolarSystemTarget", HstSolarSystemTarget.class);
        JdomBindingFactory.addJdomBinding("Visits", Visits.class);
        JdomBindingFactory.addJdomBinding("HstVisitSpecification", HstVisitSpecification.class);
        JdomBindingFactory.addJdomBinding("HstExposureSpecification", HstExposureSpecification.class);
        JdomBindingFactory.addJdomBinding("HstExposureCopy", HstExposureCopy.class);

        FormFactory.registerFormBuilder(HstProposalInformation.class, new HstProposalInformationFormBuilder());
        FormFactory.registerFormBuilder(HstFixedTarget.class, new HstFixedTargetFormBuilder());
        FormFactory.registerFormBuilder(HstSolarSystemTarget.class, new HstSolarSystemTargetFormBuilder());
        FormFactory.registerFormBuilder(HstVisitSpecification.class, new HstVisitSpecificationFormBuilder());
        FormFactory.registerFormBuilder(HstExposureSpecification.class, new HstExposureSpecificationFormBuilder());

        TinaDocumentTreeNode.registerAdapter(FixedTdeTreeRules.class, HstProposalInformation.class);
        TinaDocumentTreeNode.registerAdapter(HstTargetsTreeRules.class, HstTargets.class);
        TinaDocumentTreeNode.registerAdapter(VisitsTreeRules.class, Visits.class);
        TinaDocumentTreeNode.registerAdapter(HstVisitSpecificationTreeRules.class, HstVisitSpecification.class);
        TinaDocumentTreeNode.registerAdapter(HstExposureCopyTreeRules.class, HstExposureCopy.class);
    }

    private final HstProposalInformation fProposalInformation = new HstProposalInformation();
    private final HstTargets fTargets = new HstTargets();
    private final Visits fVisits = new Visits();

    public HstProposalSpecification() {
        add(fProposalInformation);
        add(fTargets);
        add(fVisits);
        List<CreationAction<?>> lActions = new ArrayList<>(fTargets.getCreationActions());
        lActions.addAll(fVisits.getCreationActions());
        fActions = List.copyOf(lActions);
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
        return ProposalPhase.APPROVED;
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
        List<Target> lTargets = fTargets.getChildren(Target.class);
        for (HstExposureSpecification lExposure : fVisits.getChildren(HstExposureSpecification.class, ALL)) {
            lExposure.setLegalTargets(lTargets);
        }
    }

    /** "HST Proposal 12345", or "HST Proposal" while there is no ID. */
    @Override
    public String toString() {
        Integer lId = fProposalInformation.getPhase2ID();
        return (lId == null) ? getTypeName() : getTypeName() + " " + lId;
    }
}
