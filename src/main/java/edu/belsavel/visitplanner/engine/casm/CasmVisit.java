/*
 * Wraps a SpikeVisit for CASM input files. Most getters pass straight through to the visit; only
 * the id and TIC data are held separately. The id and TIC data are copied at construction, and
 * clone followed by setId or setTicData lets one SpikeVisit be written as several CASM visits.
 * Targets are wrapped afresh on each getTargets call with the current id.
 */
package edu.belsavel.visitplanner.engine.casm;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.SpikeProposal;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeExternalTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeFixedTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeGenericTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeInternalTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeMovingTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikePhase;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeProposerWindow;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeRollRange;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeTicData;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisitStatus;
import java.util.Date;

/**
 * A visit as written to the CASM input files. It reads its values from the SpikeVisit; its id
 * and TIC data can be replaced, so that a visit can be split into several CASM visits.
 */
public class CasmVisit implements Cloneable {
    /**
     * Shared by every clone of this object.
     */
    private final SpikeVisit fVisit;
    /**
     * Copied from the visit at construction; it changes later only through setId, never by reading
     * the visit again.
     */
    private String fId;
    private SpikeTicData fTicData;

    public CasmVisit(SpikeVisit iVisit) {
        fVisit = iVisit;
        fId = iVisit.getSpikeId();
        fTicData = iVisit.getSpikeTicData();
    }

    public final SpikeVisit getSpikeVisit() {
        return fVisit;
    }

    public final SpikeProposal getProposal() {
        return fVisit.getSpikeProposal();
    }

    public final String getId() {
        return fId;
    }

    public final void setId(String iId) {
        fId = iId;
    }

    public final SpikeTicData getTicData() {
        return fTicData;
    }

    public final void setTicData(SpikeTicData iTicData) {
        fTicData = iTicData;
    }

    /** The visit's targets, each wrapped in the CASM target class of its kind. */
    public final CasmTarget[] getTargets() {
        SpikeTarget[] lTargets = fVisit.getSpikeTargets();
        // Each wrapper receives the proposal id and the current fId, so after setId the targets
        // carry the new id.
        int lProposalId = getProposal().getSpikeId();
        CasmTarget[] lCasmTargets = new CasmTarget[lTargets.length];
        for (int i = 0; i < lTargets.length; i++) {
            SpikeTarget lTarget = lTargets[i];
            // The instanceof order decides the wrapper: a target matching several types gets the
            // first. A target matching none falls back to the plain CasmTarget.
            if (lTarget instanceof SpikeFixedTarget lFixed) {
                lCasmTargets[i] = new CasmFixedTarget(lFixed, lProposalId, fId);
            } else if (lTarget instanceof SpikeMovingTarget lMoving) {
                lCasmTargets[i] = new CasmMovingTarget(lMoving, lProposalId, fId);
            } else if (lTarget instanceof SpikeGenericTarget lGeneric) {
                lCasmTargets[i] = new CasmGenericTarget(lGeneric, lProposalId, fId);
            } else if (lTarget instanceof SpikeInternalTarget lInternal) {
                lCasmTargets[i] = new CasmInternalTarget(lInternal, lProposalId, fId);
            } else if (lTarget instanceof SpikeExternalTarget lExternal) {
                lCasmTargets[i] = new CasmExternalTarget(lExternal, lProposalId, fId);
            } else {
                lCasmTargets[i] = new CasmTarget(lTarget, lProposalId, fId);
            }
        }
        return lCasmTargets;
    }

    public final SpikeRollRange[] getRollRanges() {
        return fVisit.getSpikeAbsoluteOrients();
    }

    public final SpikeRollRange getOrientFromNominal() {
        return fVisit.getSpikeOrientFromNominal();
    }

    public final SpikeProposerWindow[] getProposerWindows() {
        return fVisit.getSpikeProposerWindows();
    }

    public final SpikePhase getPhase() {
        return fVisit.getSpikePhase();
    }

    public final boolean isDark() {
        return fVisit.getSpikeDark();
    }

    public final boolean isLowSky() {
        return fVisit.getSpikeLowSky();
    }

    public final boolean isCvz() {
        return fVisit.getSpikeCvz();
    }

    public final boolean isParallel() {
        return fVisit.getSpikeParallel();
    }

    public final int getTransEfficiencyLevel() {
        return fVisit.getSpikeTransEfficiencyLevel();
    }

    public final SpikeVisitStatus getStatus() {
        return fVisit.getSpikeStatus();
    }

    /** A SpikeVisit carries no execution date, so CASM is sent nil. */
    public final Date getExecutionDate() {
        return null;
    }

    /** A SpikeVisit carries no execution roll, so CASM is sent nil. */
    public final Double getExecutionRoll() {
        return null;
    }

    /**
     * A shallow copy: fVisit and the fTicData object are shared, but the fields are separate. For
     * example, setId("B") on a clone leaves the original's id unchanged.
     */
    @Override
    public CasmVisit clone() {
        try {
            return (CasmVisit) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
