/*
 * One row of the plan list. It wraps a Plan and copies into fields its name, score, filler,
 * driver, exposure and config counts, APA and catalog name. setPlan is the only method here that
 * loads these fields. Only the name goes back the other way, through constraintSyncName, which
 * writes the name field into the wrapped plan. getTypeName and getDomElement return null, so the
 * row gives no type name or DOM element of its own.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.mptui.view.MptPrecision;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.fields.CosiAngleField;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.angle.AngleUnits;

import java.util.Optional;

import org.jdom2.Element;

public class PlanTde extends AbstractTinaDocumentElement {

    public static final String PLAN_NAME = "Plan";
    public static final String SCORE = "Score";
    public static final String NUM_SECONDARY = "# Secondary Sources";
    public static final String NUM_PRIMARY = "# Primary Sources";
    public static final String NUM_EXPS = "# Exposures";
    public static final String NUM_CONFIGS = "# Configs";
    public static final String SOURCE_CATALOG = "Plan Catalog";
    public static final String PLAN_APA = "Plan APA";

    /**
     * Starts with a new empty Plan rather than null, so constraintSyncName has a target before any
     * setPlan call.
     */
    private CosiObject<Plan> fPlan = new CosiObject<>(new Plan());

    private final TinaCosiStringField fPlanName = new TinaCosiStringField(this, PLAN_NAME, false);
    /**
     * APA is limited to 0 through 360 degrees, and the unit array passed is empty.
     */
    private final CosiAngleField fPlanApa = new CosiAngleField(this,
            PLAN_APA,
            true,
            Angle.ZERO,
            Angle.degrees(360.0),
            MptPrecision.APA_DEGREES_FORMAT,
            new AngleUnits[0]);
    private final TinaCosiStringField fSourceCatalogName = new TinaCosiStringField(this, SOURCE_CATALOG, false);
    /**
     * Score and the four counts have a lower bound of 0, and null is passed as the upper bound.
     */
    private final CosiConstrainedDouble fScore = new CosiConstrainedDouble(this, SCORE, false, 0D, null);
    /**
     * Filled from the plan's fillers in setPlan; the primary count comes from its drivers.
     */
    private final CosiConstrainedInt fNumSecondary = new CosiConstrainedInt(this, NUM_SECONDARY, false, 0, null);
    private final CosiConstrainedInt fNumPrimary = new CosiConstrainedInt(this, NUM_PRIMARY, false, 0, null);
    private final CosiConstrainedInt fNumExps = new CosiConstrainedInt(this, NUM_EXPS, false, 0, null);
    private final CosiConstrainedInt fNumConfigs = new CosiConstrainedInt(this, NUM_CONFIGS, false, 0, null);

    public PlanTde() {
        setProperties(new TinaField[]{fPlanName, fScore, fNumSecondary, fNumPrimary, fNumExps, fNumConfigs, fPlanApa,
                fSourceCatalogName});
        setEmbedded(true);

        Cosi.completeInitialization(this, PlanTde.class);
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
        return fPlan.get();
    }

    public void setPlan(Plan iPlan) {
        // fPlan is replaced first, so the name constraint never writes into the previous plan.
        // The new plan's name is read beforehand and then put into the name field.
        String planName = iPlan.getName();
        fPlan.set(iPlan);
        fPlanName.setValue(planName);
        fScore.setValue(iPlan.getScore());
        // Counts are list sizes, so a plan with 3 fillers and 1 driver shows 3 secondary and 1
        // primary.
        fNumSecondary.setValue(iPlan.getFillers().size());
        fNumPrimary.setValue(iPlan.getDrivers().size());
        fNumExps.setValue(iPlan.getExposures().size());
        fNumConfigs.setValue(iPlan.getConfigs().size());
        fPlanApa.set(iPlan.getApa());
        // A plan without a catalog sets the field to null instead of throwing.
        fSourceCatalogName.set(Optional.ofNullable(iPlan.getCatalog()).map(SourceCatalog::getName).orElse(null));
    }

    public String getDescription() {
        // setPlan dereferences its argument before storing it and fPlan starts non-null, so
        // through this class the wrapped plan is never null here.
        return getPlan().getDescription();
    }

    @CosiConstraint
    private void constraintSyncName() {
        // Guards the write so a null plan is skipped.
        if (fPlan.get() != null) {
            fPlan.get().setName(fPlanName.get());
        }
    }

}
