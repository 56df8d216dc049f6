/*
 * Models an after-link as four fields registered with setProperties: the later visit, the earlier
 * visit, and a minimum and a maximum separation in days. The PcgAfterLink view maps the After
 * Visit field to the first visit and the Visit field to the second visit. It also turns both
 * separations into milliseconds.
 */
package edu.belsavel.jwst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgAfterLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpVisit;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;

import java.util.Collection;
import java.util.List;

/**
 * A visit scheduled after another one, by between a minimum and a maximum separation.
 */
public class JwstAfterLink extends JwstLink implements PcgAfterLink {

    public static final String VISIT = "Visit";
    public static final String AFTER_VISIT = "After Visit";
    public static final String MIN_SEPARATION = "Min Separation (days)";
    public static final String MAX_SEPARATION = "Max Separation (days)";

    /**
     * Days convert to milliseconds at 24 × 60 × 60 × 1000.
     */
    private static final double MILLISECONDS_PER_DAY = 86400000.0;

    /**
     * Both selections start without legal values until setLegalVisits supplies the proposal's
     * visits.
     */
    private final CosiConstrainedSelection<JwstVisit> fVisit = visitField(this, VISIT);
    private final CosiConstrainedSelection<JwstVisit> fAfterVisit = visitField(this, AFTER_VISIT);
    /**
     * Both separations are required and bounded below by 0.0, with no upper bound.
     */
    private final CosiConstrainedDouble fMinSeparation = new CosiConstrainedDouble(this, MIN_SEPARATION, true, 0.0, null);
    private final CosiConstrainedDouble fMaxSeparation = new CosiConstrainedDouble(this, MAX_SEPARATION, true, 0.0, null);

    public JwstAfterLink() {
        setProperties(fVisit, fAfterVisit, fMinSeparation, fMaxSeparation);
        Cosi.completeInitialization(this, JwstAfterLink.class);
    }

    @Override
    public String getTypeName() {
        return "After Link";
    }

    @Override
    void setLegalVisits(List<JwstVisit> iVisits) {
        fVisit.setLegalValues(iVisits);
        fAfterVisit.setLegalValues(iVisits);
    }

    /** The earlier visit. */
    @Override
    public PcgVpVisit getFirstVisit() {
        return fAfterVisit.get();
    }

    /** The later visit. */
    @Override
    public PcgVpVisit getSecondVisit() {
        return fVisit.get();
    }

    @Override
    public long getMinInterval() {
        // This rounds to whole milliseconds, so 1.5 days gives Math.round(1.5 × 86400000.0) =
        // 129600000. An unspecified field yields 0.
        return fMinSeparation.isSpecified() ? Math.round(fMinSeparation.get() * MILLISECONDS_PER_DAY) : 0L;
    }

    @Override
    public long getMaxInterval() {
        return fMaxSeparation.isSpecified() ? Math.round(fMaxSeparation.get() * MILLISECONDS_PER_DAY) : 0L;
    }

    @Override
    public Collection<PcgVpVisit> getLinkedVertices() {
        // The earlier visit comes first, matching getFirstVisit. An empty field is skipped, so the
        // result has zero to two entries.
        return visitsOf(fAfterVisit, fVisit);
    }

    /** "Visit 2:1 after Visit 1:2", or the kind of link while a visit is missing. */
    @Override
    public String toString() {
        // The fallback applies when either field is unspecified, so the visit strings are only
        // read once both are set.
        if (!fVisit.isSpecified() || !fAfterVisit.isSpecified()) {
            return getTypeName();
        }
        return fVisit.getValueAsString() + " after " + fAfterVisit.getValueAsString();
    }
}
