/*
 * Represents one iteration of an exposure as a document element with its own copy number, planned
 * orbit and planned duration. It serves that iteration to the Aladin viewer, the orbit planner and
 * the Bright Object Tool. Apart from those three fields, nearly every answer is looked up through
 * the nearest HstExposureSpecification or HstVisitSpecification ancestor, so a copy outside an
 * exposure returns null or false for most of them. Edits made through the Aladin setters write to
 * the shared target or visit, not to the copy.
 */
package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.model.FixedTarget;
import edu.belsavel.apt.model.Target;
import edu.belsavel.apt.model.toolinterfaces.aladin.AladinExposure;
import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureCopy;
import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureSpecification;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureCopy;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureSpecification;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.moss.MossPosition;

import java.awt.geom.Point2D;
import java.util.Comparator;
import java.util.List;

/**
 * One iteration of an HST exposure, made by the exposure from its number of iterations. Tools
 * attach their results for the iteration to it.
 */
public class HstExposureCopy extends AbstractTinaDocumentElement implements AladinExposure, OpExposureCopy, BotExposureCopy {

    /**
     * Fixed at construction. The owning exposure numbers its copies 1, 2, 3 in order, and
     * getOpSubexposure looks them up by this number.
     */
    public static final String COPY_NUMBER = "Copy Number";
    /** The orbit of the visit the copy is planned in; set by the orbit planner or the user. */
    public static final String ORBIT_NUMBER = "Orbit Number";
    /** The duration the orbit planner plans for the copy instead of the exposure time. */
    public static final String ACTUAL_TIME = "Actual Duration";

    /**
     * Minimum 1 with no upper bound; the constructor makes it read-only.
     */
    private final CosiConstrainedInt fCopyNumber = new CosiConstrainedInt(this, COPY_NUMBER, false, 1, null);
    /**
     * Minimum 1 until the orbit planner sets a range with setOrbitNumberRange.
     */
    private final CosiConstrainedInt fOrbitNumber = new CosiConstrainedInt(this, ORBIT_NUMBER, false, 1, null);
    /**
     * Seconds, at least 0. When it is unset there is no planned duration, and getActualTime
     * returns null.
     */
    private final CosiConstrainedDouble fActualTime = new CosiConstrainedDouble(this, ACTUAL_TIME, false, 0.0, null);

    public HstExposureCopy() {
        // The default copy is number 1.
        this(1);
    }

    public HstExposureCopy(int iCopyNumber) {
        // The number is set before the field is locked against editing.
        fCopyNumber.set(iCopyNumber);
        fCopyNumber.setEditable(false);
        // Registers the three fields before CoSI completes the element's initialization.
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
        // In exposure "Visit 01/Exp 2" with three copies, copy 2 shows "Visit 01/Exp 2 Copy 2";
        // with one copy it shows just "Visit 01/Exp 2". Outside an exposure it shows "Exposure
        // Copy 1".
        return (lExposure.getChildren(HstExposureCopy.class).size() > 1) ? lExposure + " Copy " + getCopyNumber() : lExposure.toString();
    }

    // AladinExposure: the exposure's setup, its fixed target and its visit's orient

    @Override
    public String getNoDisplay() {
        return null;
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

    /** The fixed target's coordinates, or a solar system target's first ephemeris position. */
    @Override
    public Coords getAladinTarget() {
        HstExposureSpecification lExposure = getFirstAncestor(HstExposureSpecification.class);
        Target lTarget = (lExposure == null) ? null : lExposure.getTarget();
        // Solar system targets are tested first. A solar target with an empty ephemeris gives
        // null, and a target of neither kind also gives null.
        if (lTarget instanceof HstSolarSystemTarget lBody) {
            List<MossPosition> lEphemeris = lBody.getEphemeris();
            return lEphemeris.isEmpty() ? null : lEphemeris.get(0).getCoords();
        }
        return (lTarget instanceof FixedTarget lFixed) ? lFixed.getCoordinates() : null;
    }

    /** Proper motions are in mas/yr on the sky (RA, Dec); the epoch is 2000 unless given. */
    @Override
    @SuppressWarnings("unchecked")
    public Coords getAladinTargetAt(double iEpoch) {
        HstExposureSpecification lExposure = getFirstAncestor(HstExposureSpecification.class);
        // Null unless the exposure's target is an HstFixedTarget that has proper motion and
        // coordinates.
        if (lExposure == null || !(lExposure.getTarget() instanceof HstFixedTarget lFixed) || !lFixed.hasPM() || lFixed.getCoordinates() == null) {
            return null;
        }
        Double lRaPm = ((TinaField<Double>) lFixed.getProperty(HstFixedTarget.RA_PM)).getValue();
        Double lDecPm = ((TinaField<Double>) lFixed.getProperty(HstFixedTarget.DEC_PM)).getValue();
        Double lEpoch = ((TinaField<Double>) lFixed.getProperty(HstFixedTarget.EPOCH)).getValue();
        double lRa = (lRaPm == null) ? 0.0 : lRaPm;
        double lDec = (lDecPm == null) ? 0.0 : lDecPm;
        // An unset motion counts as 0 and an unset epoch as 2000, and the elapsed years are
        // measured from that epoch.
        double lYears = iEpoch - ((lEpoch == null) ? 2000.0 : lEpoch);
        // The total shift is hypot(RA, Dec) mas/yr times the years, divided by 1000 to give
        // arcseconds, in the direction atan2(RA, Dec), measured from the Dec axis toward the RA
        // axis. RA 3 and Dec 4 mas/yr over 10 years give 0.05 arcsec at about 36.87 degrees.
        return lFixed.getCoordinates().add(Angle.arcsecs(Math.hypot(lRa, lDec) * lYears / 1000.0), Angle.degrees(Math.toDegrees(Math.atan2(lRa, lDec))));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setAladinTarget(Coords iTarget) {
        HstExposureSpecification lExposure = getFirstAncestor(HstExposureSpecification.class);
        // Writes the coordinates on the target itself, so every exposure that uses that target
        // moves too; targets that are not fixed are left alone.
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
            // Sets the orient on the visit, which all of its exposures share and which the visit's
            // Spike adapter reports as its absolute orient.
            lVisit.setOrient(iOrient);
        }
    }

    // OpExposureCopy

    @Override
    public OpExposureSpecification getOpExposureSpecification() {
        // Null outside an exposure; HstExposureSpecification implements OpExposureSpecification,
        // so no conversion is needed.
        return getFirstAncestor(HstExposureSpecification.class);
    }

    @Override
    public Integer getSplitNumber() {
        // Split and pattern positions are not modelled, and the owning exposure's getOpSubexposure
        // ignores them too.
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
        // Sets the orbits the planner allows for this copy, for example 1 to 3 for a visit planned
        // in three orbits.
        fOrbitNumber.setRange(iMin, iMax);
    }

    @Override
    public void setOrbitNumberRequired(boolean iRequired) {
        fOrbitNumber.setRequired(iRequired);
    }

    @Override
    public HstTime getActualTime() {
        // Wraps the stored seconds in a Time tagged "Secs"; an unset value gives null.
        return (fActualTime.get() == null) ? null : new Time(fActualTime.get(), "Secs");
    }

    @Override
    public void setActualTime(Double iSeconds) {
        fActualTime.set(iSeconds);
    }

    /** No spatial scan is modelled, so no direction: "", as the orbit planner sends unset texts to Trans. */
    @Override
    public String getScanDirection() {
        return "";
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
        // Orders by the exposure's text, then by copy number with null taken as 0, then by object
        // id to break ties. The exposure text compares as a string, so "Visit 01/Exp 10" comes
        // before "Visit 01/Exp 2".
        return Comparator.comparing((OpExposureCopy iCopy) -> String.valueOf(iCopy.getOpExposureSpecification()))
                .thenComparing(iCopy -> (iCopy.getCopyNumber() == null) ? 0 : iCopy.getCopyNumber())
                .thenComparing(OpExposureCopy::getObjectId);
    }

    // BotExposureCopy

    @Override
    public BotExposureSpecification getBotExposureSpec() {
        HstExposureSpecification lExposure = getFirstAncestor(HstExposureSpecification.class);
        // The exposure's Bright Object Tool view, or null outside an exposure.
        return (lExposure == null) ? null : lExposure.getBotExposureSpecification();
    }

    /** True when the exposure's target is a solar system target. */
    @Override
    public boolean isMovingTarget() {
        HstExposureSpecification lExposure = getFirstAncestor(HstExposureSpecification.class);
        // False outside an exposure and for any other kind of target.
        return (lExposure != null) && (lExposure.getTarget() instanceof HstSolarSystemTarget);
    }

    @Override
    public Object getOptionalParameterByName(String iName) {
        BotExposureSpecification lExposure = getBotExposureSpec();
        // Reads the exposure's optional parameters through that view; null when there is no
        // exposure.
        return (lExposure == null) ? null : lExposure.getOptionalParameterByName(iName);
    }
}
