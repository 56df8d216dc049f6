package edu.belsavel.jwst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgGroupWithinLink;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;

/**
 * Visits scheduled within a time of each other: in the order given when sequential, and with
 * nothing else between them when non-interruptible.
 */
public class JwstGroupWithinLink extends JwstVisitsLink implements PcgGroupWithinLink {

    public static final String SEQUENTIAL = "Sequential";
    public static final String NON_INTERRUPTIBLE = "Non-interruptible";
    public static final String WITHIN = "Within (days)";

    private static final double MILLISECONDS_PER_DAY = 86400000.0;

    private final CosiBooleanField fSequential = new CosiBooleanField(this, SEQUENTIAL, false);
    private final CosiBooleanField fNonInterruptible = new CosiBooleanField(this, NON_INTERRUPTIBLE, false);
    private final CosiConstrainedDouble fWithin = new CosiConstrainedDouble(this, WITHIN, true, 0.0, null);

    public JwstGroupWithinLink() {
        setProperties(fVisits, fSequential, fNonInterruptible, fWithin);
        Cosi.completeInitialization(this, JwstGroupWithinLink.class);
    }

    @Override
    public String getTypeName() {
        return "Group Within Link";
    }

    @Override
    public boolean isSequential() {
        return Boolean.TRUE.equals(fSequential.get());
    }

    @Override
    public boolean isNonInt() {
        return Boolean.TRUE.equals(fNonInterruptible.get());
    }

    @Override
    public long getInterval() {
        return fWithin.isSpecified() ? Math.round(fWithin.get() * MILLISECONDS_PER_DAY) : 0L;
    }

    /**
     * "Group Visit 1:1, Visit 1:2 within 3.0 days", "Sequence ..." when sequential, or the kind of
     * link while the visits or the time are missing.
     */
    @Override
    public String toString() {
        if (!fVisits.isSpecified() || !fWithin.isSpecified()) {
            return getTypeName();
        }
        return (isSequential() ? "Sequence " : "Group ") + fVisits.getValueAsString() + " within " + fWithin.getValueAsString() + " days";
    }
}
