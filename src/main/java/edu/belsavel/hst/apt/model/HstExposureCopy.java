package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.model.FixedTarget;
import edu.belsavel.apt.model.Target;
import edu.belsavel.apt.model.toolinterfaces.aladin.AladinExposure;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureCopy;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureSpecification;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.util.coords.Coords;

import java.awt.geom.Point2D;
import java.util.Comparator;

/**
 * One iteration of an HST exposure, made by the exposure from its number of iterations. Tools
 * attach their results for the iteration to it.
 */
public class HstExposureCopy extends AbstractTinaDocumentElement implements AladinExposure, OpExposureCopy {

    public static final String COPY_NUMBER = "Copy Number";
    /** The orbit of the visit the copy is planned in; set by the orbit planner or the user. */
    public static final String ORBIT_NUMBER = "Orbit Number";
    /** The duration the orbit planner plans for the copy instead of the exposure time. */
    public static final String ACTUAL_TIME = "Actual Duration (Secs)";

    private final CosiConstrainedInt fCopyNumber = new CosiConstrainedInt(this, COPY_NUMBER, false, 1, null);
    private final CosiConstrainedInt fOrbitNumber = new CosiConstrainedInt(this, ORBIT_NUMBER, false, 1, null);
    private final CosiConstrainedDouble fActualTime = new CosiConstrainedDouble(this, ACTUAL_TIME, false, 0.0, null);

    public HstExposureCopy() {
        this(1);
    }

    public HstExposureCopy(int iCopyNumber) {
        fCopyNumber.set(iCopyNumber);
        fCopyNumber.setEditable(false);
        setProperties(fCopyNumber, fOrbitNumber, fActualTime);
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

    // AladinExposure: the exposure's setup, its fixed target and its visit's orient

    @Override
    public String getNoDisplay() {
        return "";
    }

    @Override
    public String getNICFocus() {
        return "";
    }

    @Override
    public String getConfig() {
        HstExposureSpecification lExposure = getFirstAncestor(HstExposureSpecification.class);
        return (lExposure == null) ? null : lExposure.getConfig();
    }

    @Override
    public String getAperture() {
        HstExposureSpecification lExposure = getFirstAncestor(HstExposureSpecification.class);
        return (lExposure == null) ? null : lExposure.getAperture();
    }

    @Override
    public String getSpectralElement() {
        HstExposureSpecification lExposure = getFirstAncestor(HstExposureSpecification.class);
        return (lExposure == null) ? null : lExposure.getSpectralElement();
    }

    @Override
    public String getSpectralElement2() {
        return "";
    }

    @Override
    public Point2D.Double getAladinFovOffset() {
        return null;
    }

    @Override
    public Coords getAladinTarget() {
        HstExposureSpecification lExposure = getFirstAncestor(HstExposureSpecification.class);
        Target lTarget = (lExposure == null) ? null : lExposure.getTarget();
        return (lTarget instanceof FixedTarget lFixed) ? lFixed.getCoordinates() : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setAladinTarget(Coords iTarget) {
        HstExposureSpecification lExposure = getFirstAncestor(HstExposureSpecification.class);
        if (lExposure != null && lExposure.getTarget() instanceof FixedTarget lFixed) {
            ((TinaField<Coords>) lFixed.getProperty(FixedTarget.COORDINATES)).setValue(iTarget);
        }
    }

    @Override
    public Double getAladinOrient() {
        HstVisitSpecification lVisit = getFirstAncestor(HstVisitSpecification.class);
        return (lVisit == null) ? null : lVisit.getOrient();
    }

    @Override
    public void setAladinOrient(Double iOrient) {
        HstVisitSpecification lVisit = getFirstAncestor(HstVisitSpecification.class);
        if (lVisit != null) {
            lVisit.setOrient(iOrient);
        }
    }

    // OpExposureCopy

    @Override
    public OpExposureSpecification getOpExposureSpecification() {
        return getFirstAncestor(HstExposureSpecification.class);
    }

    @Override
    public Integer getSplitNumber() {
        return null;
    }

    @Override
    public Integer getPrimaryPatternPosition() {
        return null;
    }

    @Override
    public Integer getSecondaryPatternPosition() {
        return null;
    }

    @Override
    public Integer getOrbitNumber() {
        return fOrbitNumber.get();
    }

    @Override
    public void setOrbitNumber(Integer iOrbitNumber) {
        fOrbitNumber.set(iOrbitNumber);
    }

    @Override
    public void setOrbitNumberRange(int iMin, int iMax) {
        fOrbitNumber.setRange(iMin, iMax);
    }

    @Override
    public void setOrbitNumberRequired(boolean iRequired) {
        fOrbitNumber.setRequired(iRequired);
    }

    @Override
    public HstTime getActualTime() {
        return (fActualTime.get() == null) ? null : new Time(fActualTime.get(), "Secs");
    }

    @Override
    public void setActualTime(Double iSeconds) {
        fActualTime.set(iSeconds);
    }

    @Override
    public String getScanDirection() {
        return null;
    }

    @Override
    public boolean hasSubpattern() {
        return false;
    }

    @Override
    public boolean isParallel() {
        return false;
    }

    @Override
    public Comparator<? super OpExposureCopy> getNaturalOrderComparator() {
        return Comparator.comparing((OpExposureCopy iCopy) -> String.valueOf(iCopy.getOpExposureSpecification()))
                .thenComparing(iCopy -> (iCopy.getCopyNumber() == null) ? 0 : iCopy.getCopyNumber())
                .thenComparing(OpExposureCopy::getObjectId);
    }
}
