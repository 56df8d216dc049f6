package edu.belsavel.libmpt.planner.rules;

import edu.belsavel.libmpt.planner.Request;

/**
 * Tells whether a source's chosen wavelength ranges fall within the selected gratings/filters, for
 * its role (primary when the flag is true, filler otherwise).
 */
@FunctionalInterface
public interface WavelengthChecker {

    Boolean isCompatible(Request iRequest, Boolean iPrimary);
}
