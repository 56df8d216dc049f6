/*
 * Aperture position angle model driven by the selected context. A context supplies the angle
 * service and the planned angle, while a null context disables the service and clears the angle. A
 * constraint sets the pointing to the primary candidate set's reference pointing. It repeats the
 * context handling in MptUIModelImpl, since it extends AperturePA rather than that class.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.AperturePaFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.util.angle.Angle;

public class PlanApa extends AperturePA implements MptUIModel {
    private final CosiObject<MptUIContext> fCurrentContext = new CosiObject<>();

    private final CandidateSets fCandidates;

    static {
        FormFactory.registerFormBuilder(PlanApa.class, new AperturePaFormBuilder<>());
    }

    public PlanApa(CandidateSets iCandidates) {
        // Starts with the angle service disabled until a context supplies one.
        super(AngleAvailabilityService.DISABLED);
        fCandidates = iCandidates;
        Cosi.completeInitialization(this, PlanApa.class);

    }


    @Override
    public void updateFromContext(MptUIContext iContext) {
        setAngleService(iContext.getActionProvider().getAngleService());
        fPlannedApa.set(iContext.getPlannerState().getPlanAngle());
    }

    @Override
    public final void contextSelected(MptUIContext iContext) {
        // getContext returns null while the update runs and holds the new context only after it
        // has been applied.
        fCurrentContext.set(null);
        if (iContext != null) {
            updateFromContext(iContext);
        } else {
            updateOnNullContext();
        }
        fCurrentContext.set(iContext);
    }

    @Override
    public MptUIContext getContext() {
        return fCurrentContext.get();
    }

    @Override
    public void updateOnNullContext() {
        // With no context, the planned angle is cleared and made read-only, and the angle service
        // is disabled.
        setAngleService(AngleAvailabilityService.DISABLED);
        fPlannedApa.setEditable(false);
        fPlannedApa.set(null);
    }

    public Angle getPlannedApa() {
        return fPlannedApa.get();
    }


    @CosiConstraint
    private void updatePointing() {
        // If there is no primary candidate set, the pointing keeps its previous value.
        SourceCatalog lPrimary = fCandidates.getPrimaryCandidateSet();
        if (lPrimary != null) {
            setPointing(lPrimary.getReferencePointing());
        }
    }

}
