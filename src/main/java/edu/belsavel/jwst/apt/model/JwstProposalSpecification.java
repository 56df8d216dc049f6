/*
 * Builds the root of a JWST proposal document, which owns fixed children for proposal information,
 * targets, observations, links and MSA catalogs and gathers their creation actions into its own. A
 * constraint method pushes the current targets to every observation and the current visits to
 * every link, so their selections offer what the proposal holds. The same object serves the visit
 * planner as its PCG proposal: it reports the visits, a one-year scheduling period derived from
 * the cycle, and the links split by kind. Saving writes both the document and the MSA plans to one
 * file.
 */
package edu.belsavel.jwst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.apt.model.Target;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgAfterLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgGroupWithinLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgOrientFromLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgSameOrientLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpProposal;
import edu.belsavel.jwst.apt.mpt.JwstMptHost;
import edu.belsavel.jwst.apt.mpt.JwstMsaCatalogs;
import edu.belsavel.jwst.apt.tree.JwstLinksTreeRules;
import edu.belsavel.jwst.apt.tree.JwstObservationTreeRules;
import edu.belsavel.jwst.apt.tree.JwstObservationsTreeRules;
import edu.belsavel.jwst.apt.tree.JwstTargetsTreeRules;
import edu.belsavel.jwst.apt.view.JwstFixedTargetFormBuilder;
import edu.belsavel.jwst.apt.view.JwstObservationFormBuilder;
import edu.belsavel.jwst.apt.view.JwstProposalInformationFormBuilder;
import edu.belsavel.pcg.model.PCGSameSchedulingSet;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.ProposalPhase;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.tools.TinaDocumentTreeNode;
import edu.belsavel.tina.tree.FixedTdeTreeRules;
import edu.belsavel.utilities.jdombinding.JdomBindingFactory;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * A JWST proposal: its proposal information, its targets, its observations with their visits,
 * and the links between visits. Its visits are scheduled over its cycle, which runs from 1 July
 * of year 2021 + cycle for one year. Loading this class registers the XML names, forms and tree
 * rules of all the JWST elements.
 */
public class JwstProposalSpecification extends TinaDocument implements PcgVpProposal {

    static {
        // Runs once, when the class is first loaded and before any instance exists. It binds each
        // XML element name to its class, then attaches form builders and tree rules to the element
        // classes.
        JdomBindingFactory.addJdomBinding("JwstProposalSpecification", JwstProposalSpecification.class);
        JdomBindingFactory.addJdomBinding("JwstProposalInformation", JwstProposalInformation.class);
        JdomBindingFactory.addJdomBinding("JwstTargets", JwstTargets.class);
        JdomBindingFactory.addJdomBinding("JwstFixedTarget", JwstFixedTarget.class);
        JdomBindingFactory.addJdomBinding("JwstObservations", JwstObservations.class);
        JdomBindingFactory.addJdomBinding("JwstObservation", JwstObservation.class);
        JdomBindingFactory.addJdomBinding("JwstVisit", JwstVisit.class);
        JdomBindingFactory.addJdomBinding("JwstLinks", JwstLinks.class);
        JdomBindingFactory.addJdomBinding("JwstAfterLink", JwstAfterLink.class);
        JdomBindingFactory.addJdomBinding("JwstGroupWithinLink", JwstGroupWithinLink.class);
        JdomBindingFactory.addJdomBinding("JwstOrientFromLink", JwstOrientFromLink.class);
        JdomBindingFactory.addJdomBinding("JwstSameOrientLink", JwstSameOrientLink.class);

        FormFactory.registerFormBuilder(JwstProposalInformation.class, new JwstProposalInformationFormBuilder());
        FormFactory.registerFormBuilder(JwstFixedTarget.class, new JwstFixedTargetFormBuilder());
        FormFactory.registerFormBuilder(JwstObservation.class, new JwstObservationFormBuilder());

        TinaDocumentTreeNode.registerAdapter(FixedTdeTreeRules.class, JwstProposalInformation.class);
        TinaDocumentTreeNode.registerAdapter(JwstTargetsTreeRules.class, JwstTargets.class);
        TinaDocumentTreeNode.registerAdapter(JwstObservationsTreeRules.class, JwstObservations.class);
        TinaDocumentTreeNode.registerAdapter(JwstObservationTreeRules.class, JwstObservation.class);
        TinaDocumentTreeNode.registerAdapter(JwstLinksTreeRules.class, JwstLinks.class);
        JwstMptHost.registerDocumentClasses();
    }

    private final JwstProposalInformation fProposalInformation = new JwstProposalInformation();
    private final JwstTargets fTargets = new JwstTargets();
    private final JwstObservations fObservations = new JwstObservations();
    private final JwstLinks fLinks = new JwstLinks();
    private final JwstMsaCatalogs fMsaCatalogs = new JwstMsaCatalogs();

    public JwstProposalSpecification() {
        // Each folder is created once, kept in a final field and added here, so the getters below
        // always return these same instances.
        add(fProposalInformation);
        add(fTargets);
        add(fObservations);
        add(fLinks);
        add(fMsaCatalogs);
        // The creation actions are joined folder by folder, targets first, and frozen with
        // List.copyOf into an unmodifiable list.
        List<CreationAction<?>> lActions = new ArrayList<>(fTargets.getCreationActions());
        lActions.addAll(fObservations.getCreationActions());
        lActions.addAll(fLinks.getCreationActions());
        lActions.addAll(fMsaCatalogs.getCreationActions());
        fActions = List.copyOf(lActions);
        // Clears the changed flag after the children are added, so a newly built document starts
        // out unmodified.
        setChanged(false);
        Cosi.completeInitialization(this, JwstProposalSpecification.class);
    }

    /**
     * Saves the document, then the MSA plans of its planning context into the same file. The
     * context is made first, so it holds the plans of the file the proposal came from.
     */
    @Override
    public void save(File iFile) throws IOException {
        JwstMptHost lHost = JwstMptHost.forProposal(this);
        // If the document save throws, the method stops and the plans are not written.
        super.save(iFile);
        lHost.savePlans(iFile);
    }

    @Override
    public String getTypeName() {
        return "JWST Proposal";
    }

    @Override
    public ObservatoryName getObservatoryName() {
        return ObservatoryName.JWST;
    }

    @Override
    public ProposalPhase getProposalPhase() {
        return ProposalPhase.APPROVED;
    }

    public JwstProposalInformation getProposalInformation() {
        return fProposalInformation;
    }

    public JwstTargets getTargets() {
        return fTargets;
    }

    public JwstObservations getObservations() {
        return fObservations;
    }

    public JwstLinks getLinks() {
        return fLinks;
    }

    /** The visits of all observations, in order. */
    public List<JwstVisit> getVisits() {
        return fObservations.getChildren(JwstVisit.class, ALL);
    }

    /** Every observation may name any target of the proposal; every link any visit. */
    @CosiConstraint
    private void updateLegalValues() {
        // The target list and the visit list are each read once per run and shared by every
        // observation or link that receives them.
        List<Target> lTargets = fTargets.getChildren(Target.class);
        for (JwstObservation lObservation : fObservations.getChildren(JwstObservation.class)) {
            // Each observation may pick any target of the proposal, including one that other
            // observations already use.
            lObservation.setLegalTargets(lTargets);
        }
        List<JwstVisit> lVisits = getVisits();
        for (JwstLink lLink : fLinks.getChildren(JwstLink.class)) {
            lLink.setLegalVisits(lVisits);
        }
    }

    /** "JWST Proposal 1234", or "JWST Proposal" while there is no ID. */
    @Override
    public String toString() {
        Integer lId = fProposalInformation.getProposalId();
        return (lId == null) ? getTypeName() : getTypeName() + " " + lId;
    }

    // PcgVpProposal

    @Override
    public Integer getProposalNumber() {
        // Null while the proposal information has no proposal ID.
        return fProposalInformation.getProposalId();
    }

    @Override
    public int getNumberOfVisits() {
        return getVisits().size();
    }

    @Override
    public Date getSchedulingStart() {
        // Start and end are exactly one year apart. For cycle 3 the year is 2021 + 3 = 2024, so
        // the period runs from 1 July of that year to 1 July of the next, both at midnight UTC.
        return cycleStart(0);
    }

    @Override
    public Date getSchedulingEnd() {
        return cycleStart(1);
    }

    /** 1 July of year 2021 + cycle (+ iYearsLater); the current year while no cycle is given. */
    private Date cycleStart(int iYearsLater) {
        Integer lCycle = fProposalInformation.getCycle();
        // Without a cycle, the year is read from the system clock in UTC on each call, so the
        // period follows the current year.
        int lYear = (lCycle == null) ? LocalDate.now(ZoneOffset.UTC).getYear() : 2021 + lCycle;
        // The date is built from midnight UTC turned into an instant, so it does not depend on the
        // local time zone.
        return Date.from(LocalDate.of(lYear + iYearsLater, 7, 1).atStartOfDay(ZoneOffset.UTC).toInstant());
    }

    /** Every JWST proposal has its slews accounted over all its visits. */
    @Override
    public boolean isSmartAccountingProposal() {
        return true;
    }

    /** The sets are the engine's: the visits keep the slews it computed from them. */
    @Override
    public void setSmartAccountingSets(Set<PCGSameSchedulingSet> iSets) {
    }

    @Override
    public Collection<PcgAfterLink> getAfterLinks() {
        // Copying into a new list turns the folder's list of concrete links into a collection of
        // the PCG interface type. The copy is a separate list from the folder's own list, as are
        // the copies in the three methods below.
        return new ArrayList<>(fLinks.getChildren(JwstAfterLink.class));
    }

    @Override
    public Collection<PcgGroupWithinLink> getGroupAndSeqWithinLinks() {
        return new ArrayList<>(fLinks.getChildren(JwstGroupWithinLink.class));
    }

    @Override
    public Collection<PcgOrientFromLink> getOrientFromLinks() {
        return new ArrayList<>(fLinks.getChildren(JwstOrientFromLink.class));
    }

    @Override
    public Collection<PcgSameOrientLink> getSameOrientLinks() {
        return new ArrayList<>(fLinks.getChildren(JwstSameOrientLink.class));
    }
}
