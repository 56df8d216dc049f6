/*
 * Extends a GSC2 field result with the position of a moving target. It exposes the position's
 * coordinates and date, and isMovingTarget reports true.
 */
package edu.belsavel.bot.tool;

import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.moss.MossPosition;

public class Gsc2MovingTargetFieldResult extends BotFieldResult implements BotMovingTargetFieldResult {

    private MossPosition fMossPosition;
    
    /**
     * The position must be non-null, because its date is read here for the superclass. getDate
     * later reads the date from the stored position again.
     */
    public Gsc2MovingTargetFieldResult(String iConcernType, String iReason, MossPosition iMossPosition) {
        super(iConcernType, iReason, iMossPosition.getDate());
        fMossPosition = iMossPosition;
    }
    
    @Override
    public Coords getCoords() {
        return fMossPosition.getCoords();
    }

    @Override
    public String getDate() {
        return fMossPosition.getDate();
    }

    @Override
    public boolean isMovingTarget() {
        return true;
    }

}
