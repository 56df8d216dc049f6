package edu.belsavel.bot.tool;

import edu.belsavel.util.coords.Coords;

/**
 * A field result for one ephemeris position of a moving target.
 */
public interface BotMovingTargetFieldResult {

    Coords getCoords();

    String getDate();
}
