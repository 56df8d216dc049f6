/*
 * The orbit planner's view of a visit. It gives the visit's number, TIC data, visibility interval,
 * exposures looked up by number, pointing and guiding requirements, orient ranges and readouts,
 * plus the names of the related properties.
 */
package edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner;

import edu.belsavel.hst.apt.model.HstTime;
import edu.belsavel.tina.model.TinaDocumentElement;
import java.util.List;

/**
 * A visit as the orbit planner sees it.
 */
public interface OpVisitSpecification extends TinaDocumentElement
{
    String getNumber();

    OpTicData getOpTicData();

    HstTime getHstVisibilityInterval();

    /**
     * Takes an int, while getNumber and the exposure getNumber return strings, so a caller must
     * convert the number before looking up an exposure.
     */
    OpExposureSpecification getOpExposureByNumber(int iNumber);

    void setHasMidOrbitPcsAcq(boolean iHasMidOrbitPcsAcq);

    /**
     * Hands the visit the OrbitsViewsFactory that draws its orbit layout.
     */
    void setOrbitsViewsFactory(OrbitsViewsFactory iFactory);

    boolean isEditable();

    Double getBrightEarthAvoid();

    Boolean getCoron();

    Double getCoronSlew();

    Boolean getCvz();

    Boolean getDropToGyro();

    Boolean getNoReacq();

    String getGyroMode();

    Boolean isGyroBiasUpdate();

    Boolean getInMosaic();

    Boolean getNoSingleStarGuiding();

    Boolean getNoTrack();

    Object getOpOrientFrom();

    Object getOpSameOrientAs();

    /**
     * Orient ranges and prime readouts come back as lists of small interfaces that carry degrees
     * and start and end times.
     */
    List<OpOrientRange> getOrientRanges();

    List<OpReadout> getPrimeReadouts();

    String getPcsMode();

    Integer getSchedulability();

    String getBrightEarthAvoidPropertyName();

    String getCoronPropertyName();

    String getCoronSlewPropertyName();

    String getCvzPropertyName();

    String getDropToGyroPropertyName();

    String getElementsRenumberedPropertyName();

    String getGyroBiasUpdatePropertyName();

    String getGyroModePropertyName();

    String getNoReacqPropertyName();

    String getNoSingleStarGuidingPropertyName();

    String getNoTrackPropertyName();

    String getNumberPropertyName();

    /**
     * The orient-from min and max names have no matching value getters, and getOpOrientFrom
     * returns a plain Object.
     */
    String getOrientFromMaxPropertyName();

    String getOrientFromMinPropertyName();

    String getOrientFromPropertyName();

    String getOrientRangesPropertyName();

    String getPcsModePropertyName();

    String getSameOrientAsPropertyName();

    String getSchedulabilityPropertyName();

    String getVisibilityIntervalPropertyName();
}
