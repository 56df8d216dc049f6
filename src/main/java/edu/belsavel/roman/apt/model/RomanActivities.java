package edu.belsavel.roman.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.roman.apt.model.core.RomanStatus;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiConstrainedLong;

import java.util.List;
import java.util.Optional;

/**
 * What a generated execution plan does: its segments and its visits, in execution order (pass,
 * then segment, then observation). Their statuses come from the Roman status service, asked once
 * for the program when a status is first wanted.
 */
public class RomanActivities extends AbstractTinaDocumentElement {

    public static final String TOTAL_VISITS = "Total Visits";

    private final CosiConstrainedLong fTotalVisits = new CosiConstrainedLong(this, TOTAL_VISITS, false, 0L, null);
    private boolean fStatusesLookedUp = false;

    public RomanActivities() {
        fTotalVisits.setEditable(false);
        setProperties(fTotalVisits);
        Cosi.completeInitialization(this, RomanActivities.class);
    }

    @Override
    public String getTypeName() {
        return "Activities";
    }

    @Override
    public RomanProposalSpecification getTinaDocument() {
        return (RomanProposalSpecification) super.getTinaDocument();
    }

    public Optional<RomanPlanProvider> getPlanProvider() {
        return (getParent() instanceof RomanPlanProvider lPlan) ? Optional.of(lPlan) : Optional.empty();
    }

    public List<RomanVisit> getVisits() {
        return getChildren(RomanVisit.class);
    }

    public List<RomanSegment> getSegments() {
        return getChildren(RomanSegment.class);
    }

    /** The segment with the ID ("plan:pass:segment"), or null. */
    public RomanSegment getSegmentById(String iSegmentId) {
        return getSegments().stream().filter(s -> s.getSegmentId().equals(iSegmentId)).findFirst().orElse(null);
    }

    /** Asks the status service for the program's statuses, the first time only. */
    void lookupStatuses() {
        if (!fStatusesLookedUp && getTinaDocument() != null) {
            fStatusesLookedUp = true;
            RomanStatus.lookupStatuses(System.getProperties(), getTinaDocument().getProgramId());
        }
    }

    @CosiConstraint
    private void updateTotalVisits() {
        fTotalVisits.set((long) getVisits().size());
    }
}
