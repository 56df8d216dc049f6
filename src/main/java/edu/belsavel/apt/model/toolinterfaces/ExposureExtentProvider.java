package edu.belsavel.apt.model.toolinterfaces;

import java.beans.PropertyChangeListener;

import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureCopy;

/**
 * A tool that knows the fields of view of exposures and can give the sky extent of an exposure
 * copy (the Aladin tool). The Bright Object Tool finds it with getToolsOfType.
 */
public interface ExposureExtentProvider {

    /** The extent of the copy's field of view for the given SIAF aperture, or null. */
    ExposureExtent getExposureExtent(BotExposureCopy iCopy, String iSiafName, double iPaddingArcSec);

    boolean getApplyProperMotion();

    void setApplyProperMotion(boolean iApply);

    void addApplyProperMotionListener(PropertyChangeListener iListener);

    /** The epoch the proper motion is applied to, as shown to the user. */
    String getPmDisplayEpoch();
}
