package edu.belsavel.bot.brightobjects;

import edu.belsavel.apt.model.toolinterfaces.bot.BotFixedTarget;
import edu.belsavel.apt.model.toolinterfaces.bot.BotTarget;
import edu.belsavel.util.coords.Coords;

/**
 * The proposal target of an exposure as the bright object check sees it: a fixed target has its
 * coordinates; a moving target has none here (its positions come from the exposure's ephemeris).
 */
public class HstBrightObjectTarget implements HstBrightObjectDataModelInterface {

    private final String fName;
    private final Coords fCoordinates;
    private final boolean fInitialized;

    public HstBrightObjectTarget(BotTarget iTarget) {
        fName = iTarget == null ? null : iTarget.getName();
        if (iTarget instanceof BotFixedTarget lFixed) {
            BotFixedTarget.BotTargetPosition lPosition = lFixed.getBotTargetPosition();
            fCoordinates = lPosition == null ? null : lPosition.getCoordinates();
            fInitialized = fCoordinates != null;
        } else {
            fCoordinates = null;
            fInitialized = iTarget != null;
        }
    }

    public boolean isInitialized() {
        return fInitialized;
    }

    /** Null for a moving target. */
    public Coords getCoordinates() {
        return fCoordinates;
    }

    @Override
    public String toString() {
        return "Target " + fName;
    }
}
