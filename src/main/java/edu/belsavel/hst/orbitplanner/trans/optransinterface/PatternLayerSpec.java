/*
 * Reads and writes the fields of one pattern layer through getter and setter pairs that share a
 * name. The spacings, the sides angle and the orientation travel as Object, so their concrete type
 * is set by the implementation rather than by this interface.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote PatternLayerSpec, served by Trans and reached through PatternLayerSpecStub.
 */
public interface PatternLayerSpec
{
    int patternId();
    void patternId(int newPatternId);
    String patternType();
    void patternType(String newPatternType);
    String patternShape();
    void patternShape(String newPatternShape);
    String patternPurpose();
    void patternPurpose(String newPatternPurpose);
    int numberOfPoints();
    void numberOfPoints(Object newNumberOfPoints);
    Object pointSpacing();
    void pointSpacing(Object newPointSpacing);
    Object lineSpacing();
    void lineSpacing(Object newLineSpacing);
    Object sidesAngle();
    void sidesAngle(Object newSidesAngle);
    String coordinateFrame();
    void coordinateFrame(String newCoordinateFrame);
    Object patternOrient();
    void patternOrient(Object newPatternOrient);
    String centerPattern();
    void centerPattern(String newCenterPattern);
}
