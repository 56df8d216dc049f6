/*
 * Answers frame-time queries for a subarray and readout pattern from the two-level map that
 * PrdSubarrayLoader builds, keyed first by readout pattern and then by subarray name. Every getter
 * goes through getFrameTime and returns 0 (or 0.0) when either name is absent, so a caller cannot
 * tell a missing combination from a stored zero.
 */
package edu.belsavel.jwst.prd;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.utilities.compatibility.Project;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.w3c.dom.Element;

class MirNrsSubarrayLoader extends PrdSubarrayLoader<Map<String, Map<String, FrameTime>>> {

    MirNrsSubarrayLoader(Element iXml, Project OSS) {
        // The order of projections fixes the map nesting: readout pattern is the outer key and
        // subarray name the inner one. This matches the generic type and the base class's
        // assertion that the last level is keyed by subarray name.
        super(iXml, OSS, List.of((Function<FrameTime, Object>) FrameTime::getReadoutPattern,
                (Function<FrameTime, Object>) FrameTime::getSubarrayName));
        Cosi.completeInitialization(this, MirNrsSubarrayLoader.class);
    }

    int getRows(String iSubarrayName, String iReadoutPatternName) {
        return getFrameTime(iSubarrayName, iReadoutPatternName).map(FrameTime::getRows).orElse(0);
    }

    int getColumns(String iSubarrayName, String iReadoutPatternName) {
        return getFrameTime(iSubarrayName, iReadoutPatternName).map(FrameTime::getColumns).orElse(0);
    }

    int getNumResetRows(String iSubarrayName, String iReadoutPatternName) {
        return getFrameTime(iSubarrayName, iReadoutPatternName).map(FrameTime::getNumResetRows).orElse(0);
    }

    double getFrameReadTime(String iSubarrayName, String iReadoutPatternName) {
        return getFrameTime(iSubarrayName, iReadoutPatternName).map(FrameTime::getFrameReadTime).orElse(0.);
    }

    int getNumOutputs(String iSubarrayName, String iReadoutPatternName) {
        return getFrameTime(iSubarrayName, iReadoutPatternName).map(FrameTime::getNumOutputs).orElse(0);
    }

    int getNImagesMax(String iSubarrayName, String iReadoutPatternName) {
        return getFrameTime(iSubarrayName, iReadoutPatternName).map(FrameTime::getNImagesMax).orElse(0);
    }

    int getNRowsPktMax(String iSubarrayName, String iReadoutPatternName) {
        return getFrameTime(iSubarrayName, iReadoutPatternName).map(FrameTime::getNRowsPktMax).orElse(0);
    }

    /**
     * Test whether this subarray and readoutPattern combination is valid with the current OSS version
     *
     * @param iSubarrayName
     *            The subarrayName
     * @param iReadoutPatternName
     *            The readoutpatternName
     */
    boolean isValidSubarrayReadoutPattern(String iSubarrayName, String iReadoutPatternName) {
        // True only when the outer map has the readout pattern and its inner map has the subarray
        // name; note the arguments come subarray first, while the lookup goes pattern first.
        return (subarrayMap().containsKey(iReadoutPatternName)) && (subarrayMap().get(iReadoutPatternName).containsKey(iSubarrayName));
    }

    private Optional<FrameTime> getFrameTime(String iSubarrayName, String iReadoutPatternName) {
        // Optional.map turns a null inner lookup into an empty Optional, so a known pattern with
        // an unknown subarray also yields empty.
        return Optional.ofNullable(subarrayMap().get(iReadoutPatternName)).map(readoutPattern -> readoutPattern.get(iSubarrayName));
    }
}
