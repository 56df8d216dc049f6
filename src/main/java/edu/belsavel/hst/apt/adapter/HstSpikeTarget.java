package edu.belsavel.hst.apt.adapter;

import edu.belsavel.apt.model.Target;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.SpikeProposal;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeScienceTarget;
import edu.belsavel.hst.apt.model.HstTargets;
import edu.belsavel.tina.adapter.TinaAdapterFactory;

/**
 * An HST target as the CASM engine sees it: its name is its id, its place among the proposal's
 * targets (from 1) its number. Diagnostics go to the target itself.
 */
abstract class HstSpikeTarget<T extends Target> extends DiagnosableAdapter<T> implements SpikeScienceTarget {

    @Override
    public String getSpikeId() {
        return getDelegate().getName();
    }

    @Override
    public String getSpikeIdPropertyName() {
        return Target.NAME;
    }

    @Override
    public SpikeProposal getSpikeProposal() {
        return TinaAdapterFactory.adaptTo(getDelegate().getTinaDocument(), SpikeProposal.class);
    }

    @Override
    public int getSpikeNumber() {
        HstTargets lTargets = getDelegate().getFirstAncestor(HstTargets.class);
        return lTargets == null ? 1 : lTargets.getChildren().indexOf(getDelegate()) + 1;
    }

    @Override
    public String getSpikeNumberPropertyName() {
        return "Number";
    }

    @Override
    public String toString() {
        return getSpikeId();
    }
}
