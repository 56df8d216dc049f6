package edu.belsavel.libmpt.planner.rules;

import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.planner.Request;

/**
 * Tells whether a source's chosen wavelength ranges reach the detectors from the given shutter,
 * for its role (primary when the flag is true, filler otherwise).
 */
@FunctionalInterface
public interface WavelengthAvailabilityChecker {

    boolean isAvailable(InstrumentModel.ShutterIndex iShutter, Request iRequest, boolean iPrimary);
}
