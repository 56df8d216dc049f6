/*
 * Exposes the PatternLayerSpec attributes as paired getter and setter methods that do no local
 * work: each one forwards the attribute name to the inherited sendRequest, and a setter also
 * passes its new value with a type tag. A getter and its setter share one request name and differ
 * only in whether an argument array and a tag array are sent. The stub keeps no fields of its own;
 * the ORB and object id given at construction go to the Stub superclass, which holds whatever
 * state the requests use.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.stubs;

import edu.belsavel.cobra.ORB;
import edu.belsavel.cobra.Stub;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.PatternLayerSpec;

public class PatternLayerSpecStub extends Stub implements PatternLayerSpec {

	// ===============================================
	// CONSTRUCTOR(S)

	public PatternLayerSpecStub(ORB iOrb, String iObjectId) {
		super(iOrb, iObjectId);
	}

	// ===============================================
	// PUBLIC METHOD(S)

	public int patternId() {
		// The reply is cast to Integer and auto-unboxed, so a null reply throws
		// NullPointerException and a non-Integer reply throws ClassCastException.
		return (Integer) sendRequest("patternId");
	}

	public void patternId(int newPatternId) {
		sendRequest("patternId", new Object[] { newPatternId }, new String[] { "int" });
	}

	public String patternType() {
		return (String) sendRequest("patternType");
	}

	public void patternType(String newPatternType) {
		sendRequest("patternType", new Object[] { newPatternType }, new String[] { "String" });
	}

	public String patternShape() {
		return (String) sendRequest("patternShape");
	}

	public void patternShape(String newPatternShape) {
		sendRequest("patternShape", new Object[] { newPatternShape }, new String[] { "String" });
	}

	public String patternPurpose() {
		return (String) sendRequest("patternPurpose");
	}

	public void patternPurpose(String newPatternPurpose) {
		sendRequest("patternPurpose", new Object[] { newPatternPurpose }, new String[] { "String" });
	}

	public int numberOfPoints() {
		return (Integer) sendRequest("numberOfPoints");
	}

	/**
	 * Unlike the int getter, this setter takes any Object and tags it "Object", so the getter's
	 * Integer cast holds only if the value later read back is an Integer.
	 */
	public void numberOfPoints(Object newNumberOfPoints) {
		sendRequest("numberOfPoints", new Object[] { newNumberOfPoints }, new String[] { "Object" });
	}

	public Object pointSpacing() {
		return sendRequest("pointSpacing");
	}

	public void pointSpacing(Object newPointSpacing) {
		sendRequest("pointSpacing", new Object[] { newPointSpacing }, new String[] { "Object" });
	}

	public Object lineSpacing() {
		return sendRequest("lineSpacing");
	}

	public void lineSpacing(Object newLineSpacing) {
		sendRequest("lineSpacing", new Object[] { newLineSpacing }, new String[] { "Object" });
	}

	public Object sidesAngle() {
		return sendRequest("sidesAngle");
	}

	public void sidesAngle(Object newSidesAngle) {
		sendRequest("sidesAngle", new Object[] { newSidesAngle }, new String[] { "Object" });
	}

	public String coordinateFrame() {
		return (String) sendRequest("coordinateFrame");
	}

	public void coordinateFrame(String newCoordinateFrame) {
		sendRequest("coordinateFrame", new Object[] { newCoordinateFrame }, new String[] { "String" });
	}

	public Object patternOrient() {
		return sendRequest("patternOrient");
	}

	public void patternOrient(Object newPatternOrient) {
		sendRequest("patternOrient", new Object[] { newPatternOrient }, new String[] { "Object" });
	}

	public String centerPattern() {
		return (String) sendRequest("centerPattern");
	}

	public void centerPattern(String newCenterPattern) {
		sendRequest("centerPattern", new Object[] { newCenterPattern }, new String[] { "String" });
	}

}
