package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;

/**
 * One iteration of an HST exposure, made by the exposure from its number of iterations. Tools
 * attach their results for the iteration to it.
 */
public class HstExposureCopy extends AbstractTinaDocumentElement {

    public static final String COPY_NUMBER = "Copy Number";

    private final CosiConstrainedInt fCopyNumber = new CosiConstrainedInt(this, COPY_NUMBER, false, 1, null);

    public HstExposureCopy() {
        this(1);
    }

    public HstExposureCopy(int iCopyNumber) {
        fCopyNumber.set(iCopyNumber);
        fCopyNumber.setEditable(false);
        setProperties(fCopyNumber);
        Cosi.completeInitialization(this, HstExposureCopy.class);
    }

    @Override
    public String getTypeName() {
        return "Exposure Copy";
    }

    public Integer getCopyNumber() {
        return fCopyNumber.get();
    }

    /** The exposure's name, with the copy number when the exposure has more than one copy. */
    @Override
    public String toString() {
        HstExposureSpecification lExposure = getFirstAncestor(HstExposureSpecification.class);
        if (lExposure == null) {
            return getTypeName() + " " + getCopyNumber();
        }
        return (lExposure.getChildren(HstExposureCopy.class).size() > 1) ? lExposure + " Copy " + getCopyNumber() : lExposure.toString();
    }
}
