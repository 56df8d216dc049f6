/*
 * Extends a GALEX field result with the position of a moving target. Its coordinates and date are
 * read from the stored position on each call, and isMovingTarget reports true.
 */
package edu.belsavel.bot.tool;

import edu.belsavel.bot.brightobjects.SeverityLevel;
import edu.belsavel.bot.brightobjects.SeverityLevelParameters;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.moss.MossPosition;

public class GalexMovingTargetFieldResult extends GalexFieldResult implements BotMovingTargetFieldResult {

    private MossPosition fMossPosition;
    
    /**
     * The position is not checked here. getCoords and getDate dereference it, so a null position
     * makes them throw NullPointerException. GalexComputer creates this class only with a non-null
     * position.
     */
    public GalexMovingTargetFieldResult(SeverityLevel iLevel, SeverityLevelParameters iParams, double iGlobalCountRate, MossPosition iMossPosition) {
        super(iLevel, iParams, iGlobalCountRate);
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
