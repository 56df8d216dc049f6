package edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpVisit;
import edu.belsavel.schedulability.model.StDoubleSchedulingWindows;
import edu.belsavel.utilities.Duration;

/**
 * A visit scheduled by the PCG (JWST) engine. Holds the members the visit planner's data layer
 * uses; the PCG engine's members come with the JWST document.
 */
public interface PcgVpVisit extends VpVisit {
    /** Tells the visit whether to keep its cached suitability data. */
    void setKeepVpData(boolean iKeep);

    boolean shouldDisplayMazWindows();

    void setSpacecraftWindows(StDoubleSchedulingWindows iWindows);

    Integer getSmartAccountingSlew();

    void setSmartAccountingSlew(Integer iSlew);

    Duration getUsableGuideStarDuration();

    void setUsableGuideStarDuration(Duration iDuration);
}
