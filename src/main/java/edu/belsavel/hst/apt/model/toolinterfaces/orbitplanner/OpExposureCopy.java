/*
 * The orbit planner's view of one exposure copy. The split number, copy number and primary and
 * secondary pattern positions place the copy within the exposure specification it returns. The
 * setters let the planner assign an orbit number, bounded by a range and a required flag, and an
 * actual time given in seconds.
 */
package edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner;

import edu.belsavel.tina.model.TinaDocumentElement;
import java.util.Comparator;
import edu.belsavel.hst.apt.model.HstTime;

/**
 * An exposure copy (one subexposure) of an exposure specification.
 */
public interface OpExposureCopy extends TinaDocumentElement
{
    OpExposureSpecification getOpExposureSpecification();

    Integer getCopyNumber();

    Integer getSplitNumber();

    Integer getPrimaryPatternPosition();

    Integer getSecondaryPatternPosition();

    Integer getOrbitNumber();

    void setOrbitNumber(Integer iOrbitNumber);

    void setOrbitNumberRange(int iMin, int iMax);

    void setOrbitNumberRequired(boolean iRequired);

    HstTime getActualTime();

    void setActualTime(Double iSeconds);

    String getScanDirection();

    boolean hasSubpattern();

    boolean isParallel();

    Comparator<? super OpExposureCopy> getNaturalOrderComparator();
}
