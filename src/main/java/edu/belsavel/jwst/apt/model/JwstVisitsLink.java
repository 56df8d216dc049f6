package edu.belsavel.jwst.apt.model;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpVisit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * A link among a set of visits the user names in one field (Group Within, Same Orient).
 */
public abstract class JwstVisitsLink extends JwstLink {

    public static final String VISITS = "Visits";

    final VisitsField fVisits = new VisitsField(this, VISITS);

    @Override
    void setLegalVisits(List<JwstVisit> iVisits) {
        fVisits.setLegalValues(iVisits);
    }

    /** The visits named, in the order given; empty while none is. */
    public Collection<PcgVpVisit> getVisits() {
        Set<JwstVisit> lVisits = fVisits.get();
        return (lVisits == null) ? new ArrayList<>() : new ArrayList<>(lVisits);
    }

    @Override
    public Collection<PcgVpVisit> getLinkedVertices() {
        return getVisits();
    }
}
