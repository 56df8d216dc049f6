/*
 * Wraps one PlannedExposure from a Plan as an embedded table row. The constructor registers ten
 * Cosi fields, fills them from the exposure through setExposure, records the plan number and keeps
 * the Plan. The column headers also serve as field names, and some of them carry HTML line breaks.
 * setExposure is the one path that copies exposure data into the display fields, and getExposure,
 * getAladinLabel and getPlanName read back the stored exposure and plan.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.mptui.view.MptPrecision;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.CosiConstrainedLong;
import edu.belsavel.tina.model.fields.TinaCosiStringField;

import org.jdom2.Element;

/**
 * An item representing a PlannedExposure.
 */
public class ExposureTde extends AbstractTinaDocumentElement {

    public static final String PLAN_NUMBER = "<html>Plan<br>number";
    public static final String EXP_NAME = "Name";
    public static final String RA = "RA";
    public static final String DEC = "Dec";
    public static final String RAHMS = "RA (HMS)";
    public static final String DECDMS = "Dec (DMS)";
    public static final String APA = "APA";
    public static final String GRATING_FILTER = "<html>Grating/<br>Filter";
    public static final String TARGET_SET_SIZE = "<html>Target<br> set size";
    public static final String TOTAL_WEIGHT = "<html>Total<br> weight";

    /**
     * Holds the exposure whose values the fields show. It starts as a fresh PlannedExposure and is
     * replaced at the end of each setExposure call.
     */
    private CosiObject<PlannedExposure> fExposure = new CosiObject<>(new PlannedExposure());

    /**
     * Plan numbers must be at least 1 and have no upper bound; the target set size and total
     * weight below are constrained the same way, to zero or more.
     */
    private final CosiConstrainedInt fPlanNumber = new CosiConstrainedInt(this, PLAN_NUMBER, false, 1, null);
    private final TinaCosiStringField fExpName = new TinaCosiStringField(this, EXP_NAME, false);
    private final TinaCosiStringField fRa = new TinaCosiStringField(this, RA, false);
    private final TinaCosiStringField fDec = new TinaCosiStringField(this, DEC, false);
    private final TinaCosiStringField fRaHms = new TinaCosiStringField(this, RAHMS, false);
    private final TinaCosiStringField fDecHms = new TinaCosiStringField(this, DECDMS, false);
    private final TinaCosiStringField fGratingFilter = new TinaCosiStringField(this, GRATING_FILTER, false);
    /**
     * APA accepts 0.0 through 359.99 degrees and is shown with the APA degrees format.
     */
    private final CosiConstrainedDouble fApa = new CosiConstrainedDouble(this, APA, false, 0.0, 359.99, MptPrecision.APA_DEGREES_FORMAT);
    private final CosiConstrainedInt fTargetSetSize = new CosiConstrainedInt(this, TARGET_SET_SIZE, false, 0, null);
    private final CosiConstrainedLong fTotalWeight = new CosiConstrainedLong(this, TOTAL_WEIGHT, false, 0L, null);

    private final Plan fPlan;

    public ExposureTde(PlannedExposure iExp, int iPlanNum, Plan iPlan) {
        // All ten fields are registered first and are then filled by setExposure and the plan
        // number; Cosi.completeInitialization runs last, after fPlan is assigned too.
        addProperty(fPlanNumber);
        addProperty(fExpName);
        addProperty(fRa);
        addProperty(fDec);
        addProperty(fRaHms);
        addProperty(fDecHms);
        addProperty(fApa);
        addProperty(fGratingFilter);
        addProperty(fTargetSetSize);
        addProperty(fTotalWeight);
        fApa.getFormat();
        setExposure(iExp);
        fPlanNumber.set(iPlanNum);
        setEmbedded(true);
        fPlan = iPlan;
        Cosi.completeInitialization(this, ExposureTde.class);
    }

    @Override
    public String getTypeName() {
        return null;
    }

    @Override
    public Element getDomElement() {
        return null;
    }

    public Plan getPlan() {
        return this.fPlan;
    }

    public Integer getPlanNumber() {
        return this.fPlanNumber.get();
    }

    public String getPlanName() {
        return this.fPlan.getName();
    }

    public PlannedExposure getExposure() {
        return this.fExposure.get();
    }

    /**
     * Takes the label from the stored exposure's own name, not from the name field.
     */
    public String getAladinLabel() {
        return this.getExposure().getName();
    }

    public void setExposure(PlannedExposure iExp) {
        this.fExpName.setValue(iExp.getName());
        // RA and Dec are the pointing's raw values divided by 3600 and printed with nine
        // significant digits, so a raw value of 54000 becomes 15.0000000.
        this.fRa.setValue(String.format("%.9g", iExp.getPointingAndOrient().getPointing().ra() / 3600.0));
        this.fDec.setValue(String.format("%.9g", iExp.getPointingAndOrient().getPointing().dec() / 3600.0));
        // The sexagesimal texts come from the coordinates themselves, with 5 passed for RA and 3
        // for Dec.
        this.fRaHms.setValue(iExp.getPointingAndOrient().getPointing().getCoords().raToString(5));
        this.fDecHms.setValue(iExp.getPointingAndOrient().getPointing().getCoords().decToString(3));
        this.fApa.setValue(iExp.getPointingAndOrient().getApa().inDegrees());
        // String.valueOf turns a null grating/filter into the text null instead of throwing.
        this.fGratingFilter.setValue(String.valueOf(iExp.getGratingFilter()));
        this.fTargetSetSize.setValue(iExp.getTargetSet().size());
        this.fTotalWeight.setValue(iExp.getTargetSetWeight());
        // The exposure reference is stored only after every display field has been filled from it.
        this.fExposure.set(iExp);
    }

}
