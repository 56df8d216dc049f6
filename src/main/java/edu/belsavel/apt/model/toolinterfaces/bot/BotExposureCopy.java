package edu.belsavel.apt.model.toolinterfaces.bot;

import edu.belsavel.hst.apt.model.HstTime;
import edu.belsavel.tina.model.TinaDocumentElement;

/**
 * One iteration of an exposure as the Bright Object Tool sees it; toString() names it
 * (e.g. "Visit 1/Exp 2").
 */
public interface BotExposureCopy extends TinaDocumentElement {

    BotExposureSpecification getBotExposureSpec();

    String getConfig();

    String getAperture();

    String getSpectralElement();

    boolean isMovingTarget();

    /** The value of the optional parameter of that name, or null. */
    Object getOptionalParameterByName(String iName);

    /** The time of this copy when it differs from the exposure's, or null. */
    HstTime getActualTime();

    /** The number of this copy among the splits of a CR-SPLIT exposure, or null. */
    Integer getSplitNumber();
}
