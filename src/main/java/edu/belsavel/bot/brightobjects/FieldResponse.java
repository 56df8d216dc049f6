/*
 * Immutable holder that ties an exposure to the responses of its individual targets and to the
 * combined detector response for the whole field.
 */
package edu.belsavel.bot.brightobjects;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class FieldResponse {
    
    private final ExposureDescription fExposure;
    private final List<TargetResponse> fTargetsResponses;
    private final DetectorCompoundResponse fFieldResponse;
    
    public FieldResponse(ExposureDescription iExposure,
            List<? extends TargetResponse> iTargetsResponses,
            DetectorCompoundResponse iFieldResponse) {
	fExposure = iExposure;
	// Guava copies the list into an immutable one, so later changes to the caller's list are not
	// seen, callers cannot modify the returned list, and null elements are rejected.
	fTargetsResponses = ImmutableList.copyOf(iTargetsResponses);
	fFieldResponse = iFieldResponse;
    }

    public List<TargetResponse> getTargetsResponses() {
	return fTargetsResponses;
    }

    public DetectorCompoundResponse getFieldResponse() {
	return fFieldResponse;
    }

    public ExposureDescription getExposure() {
	return fExposure;
    }
    
}
