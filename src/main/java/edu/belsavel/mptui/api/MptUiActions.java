package edu.belsavel.mptui.api;

import com.google.common.cache.CacheStats;

import edu.belsavel.apt.utilities.Tuple2;
import edu.belsavel.jwst.prd.Grating;
import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.providers.GuideStarService;
import edu.belsavel.mptui.model.AngleAvailabilityService;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * What the planning panel asks of its host: the services the planner uses, the proposal's
 * identity and the actions that turn plans into observations.
 */
public interface MptUiActions {

    /** Statistics of the host's guide-star cache, shown in developer mode. */
    CacheStats getPcgCacheStats();

    /** The grating/filter pairs an exposure may use. */
    List<GratingFilter> getGratingFilter();

    GuideStarService getGuideStarService();

    AngleAvailabilityService getAngleService();

    /**
     * The text and the explanation of a warning about the chosen gratings (spectra of
     * neighbouring shutters overlapping), or empty when there is nothing to say.
     */
    Optional<Tuple2<String, String>> gratingSelectionDiagnostic(List<Grating> iGratings, boolean iAllowContamination);

    /** Shows the sources in Aladin under the label. */
    void viewSources(String iLabel, Collection<? extends Source> iSources);

    String getProposalID();

    /** Adds an observation made from the plans to the proposal. */
    void createObservation(List<Plan> iPlans);

    /** Those of the plans that observations of the proposal were made from. */
    List<Plan> plansUsed(List<Plan> iPlans);

    /** True when the observation hosting the panel is a MOS observation that plans can update. */
    boolean isMOSObservationSelected();

    /** Applies the plans to the observation hosting the panel. */
    void applyPlans(List<Plan> iPlans);

    /** The id of the observation hosting the panel, as shown to the user. */
    String getObservationID();
}
