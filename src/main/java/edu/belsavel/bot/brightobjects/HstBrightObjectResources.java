package edu.belsavel.bot.brightobjects;

/**
 * Anchor for loading the bright object tables from the class path (/datafiles/...).
 */
public final class HstBrightObjectResources {

    private HstBrightObjectResources() {
    }
}
