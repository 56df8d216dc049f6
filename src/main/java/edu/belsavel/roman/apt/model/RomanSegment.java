package edu.belsavel.roman.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.roman.StatusServer.RomanSegmentStatus;
import edu.belsavel.roman.apt.model.core.RomanStatus;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.TinaCosiStringField;

/**
 * A segment of a generated execution plan, known by its ID "plan:pass:segment". A segment may be
 * marked for withdrawal, as long as its status allows changes.
 */
public class RomanSegment extends AbstractTinaDocumentElement {

    public static final String ID = "ID";
    public static final String WITHDRAW = "Withdraw";

    private final TinaCosiStringField fId = new TinaCosiStringField(this, ID, true);
    private final CosiBooleanField fWithdraw = new CosiBooleanField(this, WITHDRAW, false);

    public RomanSegment() {
        setEmbedded(true);
        setProperties(fId, fWithdraw);
        Cosi.completeInitialization(this, RomanSegment.class);
    }

    RomanSegment(String iId) {
        this();
        fId.set(iId);
    }

    @Override
    public String getTypeName() {
        return "Segment";
    }

    public String getSegmentId() {
        return fId.get();
    }

    public boolean isWithdraw() {
        return Boolean.TRUE.equals(fWithdraw.get());
    }

    public void setWithdraw(boolean iWithdraw) {
        fWithdraw.set(iWithdraw);
    }

    /** The status the status service gives; UNKNOWN when it gives none. */
    public RomanSegmentStatus getStatus() {
        if (getParent() instanceof RomanActivities lActivities) {
            lActivities.lookupStatuses();
        }
        return RomanStatus.getSegmentStatus(getSegmentId());
    }

    /** A segment can be changed (withdrawn) only while its status allows it. */
    @Override
    public boolean isEditable() {
        return super.isEditable() && RomanStatus.getChangeAllowance(getStatus()).isAllowed();
    }
}
