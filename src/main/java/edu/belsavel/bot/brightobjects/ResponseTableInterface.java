package edu.belsavel.bot.brightobjects;

/**
 * A table of detector responses (count rates per spectral type) for one set of exposure
 * attributes.
 */
public interface ResponseTableInterface {

    /** "local" (brightest pixel) or "global" (whole detector). */
    String getResponseType();

    ReferenceParameters getReferenceParameters();

    ResponseAttributes getAttributes();
}
