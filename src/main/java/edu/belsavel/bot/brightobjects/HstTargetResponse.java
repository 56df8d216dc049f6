/*
 * Links one bright-object target and an HST exposure to their detector response through
 * TargetResponse.
 */
package edu.belsavel.bot.brightobjects;

public class HstTargetResponse extends TargetResponse {

    public HstTargetResponse(BrightObjectTarget iTarget, HstExposureDescription iExposure, DetectorCompoundResponse iResponse) {
        super(iTarget, iExposure, iResponse);
    }
}
