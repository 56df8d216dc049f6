package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpVisit;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.SpikeProposal;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeTarget;
import java.util.Comparator;

/**
 * A visit scheduled by the CASM engine. Each getter has a matching property name, so that
 * diagnostics can point at the property that holds the value.
 */
public interface SpikeVisit extends VpVisit {
    String ST_NAME_PROPERTY_NAME = "Name";
    String ST_PREFERRED_VISIT_INTERFACE_PROPERTY_NAME = "Preferred Visit Interface";

    SpikeRollRange[] getSpikeAbsoluteOrients();
    String getSpikeAbsoluteOrientsPropertyName();
    boolean getSpikeCvz();
    String getSpikeCvzPropertyName();
    boolean getSpikeDark();
    String getSpikeDarkPropertyName();
    String getSpikeId();
    String getSpikeIdPropertyName();
    boolean getSpikeLowSky();
    String getSpikeLowSkyPropertyName();
    SpikeRollRange getSpikeOrientFromNominal();
    String getSpikeOrientFromNominalPropertyName();
    boolean getSpikeParallel();
    String getSpikeParallelPropertyName();
    SpikePcsModeValue getSpikePcsMode();
    String getSpikePcsModePropertyName();
    SpikePhase getSpikePhase();
    String getSpikePhasePropertyName();
    SpikeProposerWindow[] getSpikeProposerWindows();
    String getSpikeProposerWindowsPropertyName();
    SpikeProposal getSpikeProposal();
    String getSpikeProposalPropertyName();
    SpikeVisitStatus getSpikeStatus();
    String getSpikeStatusPropertyName();
    SpikeTarget[] getSpikeTargets();
    String getSpikeTargetsPropertyName();
    SpikeTicData getSpikeTicData();
    String getSpikeTicDataPropertyName();
    boolean isSpikeTicDataAcceptable();
    int getSpikeTransEfficiencyLevel();
    String getSpikeTransEfficiencyLevelPropertyName();
    int getSpikeNumPrimeOrbits();
    String getSpikeGyroMode();
    String getSpikeGyroModePropertyName();

    /** True when the visit uses internal targets only. */
    boolean getSpikeIsInternal();

    /** Orders visits as the scheduler expects to list them. */
    Comparator<SpikeVisit> getVisitComparator();

    /** The orbital visibility in seconds. */
    int getSpikeOrbitalVisibility();
}
