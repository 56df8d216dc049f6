package edu.belsavel.bot.brightobjects;

/**
 * Marks the HST data the bright object check runs on (exposures and their targets).
 */
public interface HstBrightObjectDataModelInterface {
}
