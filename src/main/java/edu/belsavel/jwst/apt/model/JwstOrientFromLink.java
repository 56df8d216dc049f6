/*
 * Ties two visits by orient: one selection names the oriented visit, another the reference visit,
 * and two angle fields bound the offset between them. The proposal supplies both selections with
 * the same list of legal visits. The planner reads the link back through the PCG accessors, with
 * an unset angle read as 0.
 */
package edu.belsavel.jwst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgOrientFromLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpVisit;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;

import java.util.Collection;
import java.util.List;

/**
 * A visit whose V3 position angle is offset from another visit's by between two angles.
 */
public class JwstOrientFromLink extends JwstLink implements PcgOrientFromLink {

    public static final String VISIT = "Visit";
    public static final String FROM_VISIT = "Orient From Visit";
    public static final String MIN_ANGLE = "Min Offset (deg)";
    public static final String MAX_ANGLE = "Max Offset (deg)";

    private final CosiConstrainedSelection<JwstVisit> fVisit = visitField(this, VISIT);
    private final CosiConstrainedSelection<JwstVisit> fFromVisit = visitField(this, FROM_VISIT);
    private final CosiConstrainedDouble fMinAngle = new CosiConstrainedDouble(this, MIN_ANGLE, true, -360.0, 360.0);
    private final CosiConstrainedDouble fMaxAngle = new CosiConstrainedDouble(this, MAX_ANGLE, true, -360.0, 360.0);

    public JwstOrientFromLink() {
        setProperties(fVisit, fFromVisit, fMinAngle, fMaxAngle);
        Cosi.completeInitialization(this, JwstOrientFromLink.class);
    }

    @Override
    public String getTypeName() {
        return "Orient From Link";
    }

    @Override
    void setLegalVisits(List<JwstVisit> iVisits) {
        // The proposal's updateLegalValues passes in the visits of all observations, and both ends
        // of the link choose from that one list.
        fVisit.setLegalValues(iVisits);
        fFromVisit.setLegalValues(iVisits);
    }

    @Override
    public PcgVpVisit getOrientedVisit() {
        return fVisit.get();
    }

    @Override
    public PcgVpVisit getReferenceVisit() {
        return fFromVisit.get();
    }

    @Override
    public double getMinAngle() {
        // An unset bound reads as 0, so a link with neither bound set reports an offset range from
        // 0 to 0 degrees.
        return fMinAngle.isSpecified() ? fMinAngle.get() : 0.0;
    }

    @Override
    public double getMaxAngle() {
        return fMaxAngle.isSpecified() ? fMaxAngle.get() : 0.0;
    }

    @Override
    public Collection<PcgVpVisit> getLinkedVertices() {
        // The reference visit comes first, then the oriented one. JwstVisit.getVisitLinks scans
        // these vertices to find the links that name a visit.
        return visitsOf(fFromVisit, fVisit);
    }

    /** "Visit 2:1 orient from Visit 1:1", or the kind of link while a visit is missing. */
    @Override
    public String toString() {
        if (!fVisit.isSpecified() || !fFromVisit.isSpecified()) {
            return getTypeName();
        }
        return fVisit.getValueAsString() + " orient from " + fFromVisit.getValueAsString();
    }
}
