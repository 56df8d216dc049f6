package edu.belsavel.bot.brightobjects;

/**
 * Marks the description of an exposure that the bright object tables are looked up for.
 */
public interface BrightObjectExposureInterface {
}
