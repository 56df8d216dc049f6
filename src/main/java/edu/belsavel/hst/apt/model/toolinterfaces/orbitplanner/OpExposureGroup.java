/*
 * A read-only view of an exposure group for the orbit planner. It gives the group type, its
 * exposures, the pattern, sequence, parallel, same-alignment, same-obset and same-guide-star
 * values, and the parameters of a primary and a secondary pattern. A further set of getters
 * returns property names instead of values.
 */
package edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner;

import edu.belsavel.tina.model.TinaDocumentElement;
import java.util.Vector;

/**
 * A group of exposures (pattern, sequence, parallel, same alignment/obset/guide stars).
 */
public interface OpExposureGroup extends TinaDocumentElement
{
    String getType();

    /**
     * Returns a raw Vector, so the signature fixes no element type and callers must cast what they
     * take out.
     */
    Vector getOpExposures();

    boolean getHasSubpattern();

    boolean isPatternValid();

    String getPatternValue();

    String getSequenceValue();

    String getParallelValue();

    String getSameAlignmentValue();

    String getSameObsetValue();

    String getSameGuideStarsValue();

    String getShape();

    Integer getNumberOfPoints();

    Double getPointSpacing();

    String getPatternType();

    String getPurpose();

    String getCoordinateFrame();

    Double getOrient();

    Boolean getCenterPattern();

    Double getLineSpacing();

    Double getSidesAngle();

    /**
     * The Secondary getters repeat the ten primary pattern getters above one for one, from shape
     * through sides angle.
     */
    String getSecondaryShape();

    Integer getSecondaryNumberOfPoints();

    Double getSecondaryPointSpacing();

    String getSecondaryPatternType();

    String getSecondaryPurpose();

    String getSecondaryCoordinateFrame();

    Double getSecondaryOrient();

    Boolean getSecondaryCenterPattern();

    Double getSecondaryLineSpacing();

    Double getSecondarySidesAngle();

    /**
     * From here on, each getter returns the name of a property rather than its value; the names
     * follow the stems of the value getters above.
     */
    String getTypePropertyName();

    String getExposuresPropertyName();

    String getHasSubpatternPropertyName();

    /**
     * getSelectedPatternPropertyName has no value getter with the same stem in this interface.
     */
    String getSelectedPatternPropertyName();

    String getShapePropertyName();

    String getNumberOfPointsPropertyName();

    String getPointSpacingPropertyName();

    String getPatternTypePropertyName();

    String getPurposePropertyName();

    String getCoordinateFramePropertyName();

    String getOrientPropertyName();

    String getCenterPatternPropertyName();

    String getLineSpacingPropertyName();

    String getSidesAnglePropertyName();

    /**
     * The secondary name getters mirror the ten primary name getters one for one.
     */
    String getSecondaryShapePropertyName();

    String getSecondaryNumberOfPointsPropertyName();

    String getSecondaryPointSpacingPropertyName();

    String getSecondaryPatternTypePropertyName();

    String getSecondaryPurposePropertyName();

    String getSecondaryCoordinateFramePropertyName();

    String getSecondaryOrientPropertyName();

    String getSecondaryCenterPatternPropertyName();

    String getSecondaryLineSpacingPropertyName();

    String getSecondarySidesAnglePropertyName();
}
