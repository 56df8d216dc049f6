/*
 * Pairs an HST exposure with its per-target responses and combined detector response, all passed
 * to FieldResponse.
 */
package edu.belsavel.bot.brightobjects;

import java.util.List;

public class HstFieldResponse extends FieldResponse {

    public HstFieldResponse(HstExposureDescription iExposure, List<HstTargetResponse> iTargetsResponses, DetectorCompoundResponse iFieldResponse) {
        super(iExposure, iTargetsResponses, iFieldResponse);
    }
}
