package edu.belsavel.apt.model.toolinterfaces.bot;

import edu.belsavel.util.coords.Coords;

/**
 * A fixed target as the Bright Object Tool sees it: position, proper motion and fluxes.
 */
public interface BotFixedTarget extends BotTarget {

    /** The position of a fixed target. */
    interface BotTargetPosition {

        /** The J2000 coordinates, or null. */
        Coords getCoordinates();
    }

    /** True when the target has a proper motion. */
    boolean hasPM();

    /** The other fluxes, as entered, e.g. "V=12.3, B-V=0.6", or null. */
    String getFluxes();

    BotTargetPosition getBotTargetPosition();
}
