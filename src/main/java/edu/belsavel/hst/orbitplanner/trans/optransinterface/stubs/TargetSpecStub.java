/*
 * Mirrors each TargetSpec attribute with a getter and a same-named setter, and every one of them
 * hands the work to the inherited sendRequest, using the attribute name as the request name.
 * Getters send only that name; setters add a one-element argument array and a matching one-element
 * type tag, either "String" or "Object". String attributes are cast on return, while Object
 * attributes are returned exactly as received, which leaves any type checks to the caller. The
 * class holds no state beyond what the Stub superclass keeps from the ORB and object id passed to
 * the constructor.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.stubs;

import edu.belsavel.cobra.ORB;
import edu.belsavel.cobra.Stub;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec;

public class TargetSpecStub extends Stub implements TargetSpec {

	// ===============================================
	// CONSTRUCTOR(S)
	public TargetSpecStub(ORB iOrb, String iObjectId) {
		// Only the ORB and object id reach the superclass; unlike ProposalSpecStub, no setClass
		// call is made here.
		super(iOrb, iObjectId);
	}

	// ===============================================
	// PUBLIC METHOD(S)
	public String name() {
		// A non-String reply throws ClassCastException; a null reply passes the cast and is
		// returned as null.
		return (String) sendRequest("name");
	}

	public void name(String newName) {
		// The argument array is built as String[] rather than Object[]; it still holds the single
		// new value beside its "String" tag.
		sendRequest("name", new String[] { newName }, new String[] { "String" });
	}

	public String type() {
		return (String) sendRequest("type");
	}

	public void type(String newType) {
		sendRequest("type", new String[] { newType }, new String[] { "String" });
	}

	public Object j2000ra() {
		// Returned uncast, so whatever object the request yields, including null, reaches the
		// caller unchanged.
		return sendRequest("j2000ra");
	}

	public void j2000ra(Object newJ2000ra) {
		// Object-typed setters tag each value "Object" whatever its runtime class, so a Double and
		// a String are labelled alike.
		sendRequest("j2000ra", new Object[] { newJ2000ra }, new String[] { "Object" });
	}

	public Object j2000dec() {
		return sendRequest("j2000dec");
	}

	public void j2000dec(Object newJ2000dec) {
		sendRequest("j2000dec", new Object[] { newJ2000dec }, new String[] { "Object" });
	}

	public Object raUncertainty() {
		return sendRequest("raUncertainty");
	}

	public void raUncertainty(Object newRaUncertainty) {
		sendRequest("raUncertainty", new Object[] { newRaUncertainty }, new String[] { "Object" });
	}

	public Object decUncertainty() {
		return sendRequest("decUncertainty");
	}

	public void decUncertainty(Object newDecUncertainty) {
		sendRequest("decUncertainty", new Object[] { newDecUncertainty }, new String[] { "Object" });
	}

	/**
	 * computedDec and computedRa are set and read through their own requests like the other
	 * fields; nothing in this class derives them from the J2000 values.
	 */
	public Object computedDec() {
		return sendRequest("computedDec");
	}

	public void computedDec(Object newComputedDec) {
		sendRequest("computedDec", new Object[] { newComputedDec }, new String[] { "Object" });
	}

	public Object computedRa() {
		return sendRequest("computedRa");
	}

	public void computedRa(Object newComputedRa) {
		sendRequest("computedRa", new Object[] { newComputedRa }, new String[] { "Object" });
	}

	/**
	 * The J2000 proper-motion pair and the plain pair below go out as four separate request names,
	 * with no conversion between them here.
	 */
	public Object j2000ProperMotionDec() {
		return sendRequest("j2000ProperMotionDec");
	}

	public void j2000ProperMotionDec(Object newJ2000ProperMotionDec) {
		sendRequest("j2000ProperMotionDec", new Object[] { newJ2000ProperMotionDec }, new String[] { "Object" });
	}

	public Object j2000ProperMotionRa() {
		return sendRequest("j2000ProperMotionRa");
	}

	public void j2000ProperMotionRa(Object newJ2000ProperMotionRa) {
		sendRequest("j2000ProperMotionRa", new Object[] { newJ2000ProperMotionRa }, new String[] { "Object" });
	}

	public Object properMotionDec() {
		return sendRequest("properMotionDec");
	}

	public void properMotionDec(Object newProperMotionDec) {
		sendRequest("properMotionDec", new Object[] { newProperMotionDec }, new String[] { "Object" });
	}

	public Object properMotionRa() {
		return sendRequest("properMotionRa");
	}

	public void properMotionRa(Object newProperMotionRa) {
		sendRequest("properMotionRa", new Object[] { newProperMotionRa }, new String[] { "Object" });
	}

	/**
	 * epoch and equinox, like parallax, radialVelocity and redshift after them, pass through as
	 * untyped Objects in both directions.
	 */
	public Object epoch() {
		return sendRequest("epoch");
	}

	public void epoch(Object newEpoch) {
		sendRequest("epoch", new Object[] { newEpoch }, new String[] { "Object" });
	}

	public Object equinox() {
		return sendRequest("equinox");
	}

	public void equinox(Object newEquinox) {
		sendRequest("equinox", new Object[] { newEquinox }, new String[] { "Object" });
	}

	public Object parallax() {
		return sendRequest("parallax");
	}

	public void parallax(Object newParallax) {
		sendRequest("parallax", new Object[] { newParallax }, new String[] { "Object" });
	}

	public Object radialVelocity() {
		return sendRequest("radialVelocity");
	}

	public void radialVelocity(Object newRadialVelocity) {
		sendRequest("radialVelocity", new Object[] { newRadialVelocity }, new String[] { "Object" });
	}

	public Object redshift() {
		return sendRequest("redshift");
	}

	public void redshift(Object newRedshift) {
		sendRequest("redshift", new Object[] { newRedshift }, new String[] { "Object" });
	}

	/**
	 * Each corner attribute travels as one Object per request, so any collection inside it is
	 * neither built nor checked here.
	 */
	public Object positionsOfCorners() {
		return sendRequest("positionsOfCorners");
	}

	public void positionsOfCorners(Object newPositionsOfCorners) {
		sendRequest("positionsOfCorners", new Object[] { newPositionsOfCorners }, new String[] { "Object" });
	}

	public Object offsetsToCorners() {
		return sendRequest("offsetsToCorners");
	}

	public void offsetsToCorners(Object newOffsetsToCorners) {
		sendRequest("offsetsToCorners", new Object[] { newOffsetsToCorners }, new String[] { "Object" });
	}

	public Object j2000PositionsOfCorners() {
		return sendRequest("j2000PositionsOfCorners");
	}

	public void j2000PositionsOfCorners(Object newJ2000PositionsOfCorners) {
		sendRequest("j2000PositionsOfCorners", new Object[] { newJ2000PositionsOfCorners }, new String[] { "Object" });
	}

	/**
	 * An uncertainty value and its units field are separate attributes; this class keeps no link
	 * between them, so setting one sends nothing for the other.
	 */
	public Object acqUncert() {
		return sendRequest("acqUncert");
	}

	public void acqUncert(Object newAcqUncert) {
		sendRequest("acqUncert", new Object[] { newAcqUncert }, new String[] { "Object" });
	}

	public Object acqUncUnits() {
		return sendRequest("acqUncUnits");
	}

	public void acqUncUnits(Object newAcqUncUnits) {
		sendRequest("acqUncUnits", new Object[] { newAcqUncUnits }, new String[] { "Object" });
	}

	public Object ephUncert() {
		return sendRequest("ephUncert");
	}

	public void ephUncert(Object newEphUncert) {
		sendRequest("ephUncert", new Object[] { newEphUncert }, new String[] { "Object" });
	}

	public Object ephUncUnits() {
		return sendRequest("ephUncUnits");
	}

	public void ephUncUnits(Object newEphUncUnits) {
		sendRequest("ephUncUnits", new Object[] { newEphUncUnits }, new String[] { "Object" });
	}

	/**
	 * ephemerisCenter, positionType and areaType are String attributes: their getters cast the
	 * reply, and their setters tag the value "String".
	 */
	public String ephemerisCenter() {
		return (String) sendRequest("ephemerisCenter");
	}

	public void ephemerisCenter(String newEphemerisCenter) {
		sendRequest("ephemerisCenter", new Object[] { newEphemerisCenter }, new String[] { "String" });
	}

	public String positionType() {
		return (String) sendRequest("positionType");
	}

	public void positionType(String newPositionType) {
		sendRequest("positionType", new Object[] { newPositionType }, new String[] { "String" });
	}

	public String areaType() {
		return (String) sendRequest("areaType");
	}

	public void areaType(String newAreaType) {
		sendRequest("areaType", new Object[] { newAreaType }, new String[] { "String" });
	}

	/**
	 * radius is carried as a String, not a number, so any numeric value must be turned into text
	 * before radius(String) and parsed back after radius().
	 */
	public String radius() {
		return (String) sendRequest("radius");
	}

	public void radius(String newRadius) {
		sendRequest("radius", new Object[] { newRadius }, new String[] { "String" });
	}

	/**
	 * Each level has a String value and a separate Object-typed Options attribute; the two are
	 * fetched and set by separate requests, and this class checks no link between them.
	 */
	public String level1() {
		return (String) sendRequest("level1");
	}

	public void level1(String newLevel1) {
		sendRequest("level1", new Object[] { newLevel1 }, new String[] { "String" });
	}

	public String level2() {
		return (String) sendRequest("level2");
	}

	public void level2(String newLevel2) {
		sendRequest("level2", new Object[] { newLevel2 }, new String[] { "String" });
	}

	public String level3() {
		return (String) sendRequest("level3");
	}

	public void level3(String newLevel3) {
		sendRequest("level3", new Object[] { newLevel3 }, new String[] { "String" });
	}

	/**
	 * The Options getters return the reply uncast, unlike the level getters above, which cast to
	 * String.
	 */
	public Object level1Options() {
		return sendRequest("level1Options");
	}

	public void level1Options(Object newLevel1Options) {
		sendRequest("level1Options", new Object[] { newLevel1Options }, new String[] { "Object" });
	}

	public Object level2Options() {
		return sendRequest("level2Options");
	}

	public void level2Options(Object newLevel2Options) {
		sendRequest("level2Options", new Object[] { newLevel2Options }, new String[] { "Object" });
	}

	public Object level3Options() {
		return sendRequest("level3Options");
	}

	public void level3Options(Object newLevel3Options) {
		sendRequest("level3Options", new Object[] { newLevel3Options }, new String[] { "Object" });
	}

	/**
	 * number is read and written as a String: it is cast on return and tagged "String" on write.
	 */
	public String number() {
		return (String) sendRequest("number");
	}

	public void number(String newNumber) {
		sendRequest("number", new Object[] { newNumber }, new String[] { "String" });
	}

	public String coordinateSource() {
		return (String) sendRequest("coordinateSource");
	}

	public void coordinateSource(String newCoordinateSource) {
		sendRequest("coordinateSource", new Object[] { newCoordinateSource }, new String[] { "String" });
	}

	public String referenceFrame() {
		return (String) sendRequest("referenceFrame");
	}

	public void referenceFrame(String newReferenceFrame) {
		sendRequest("referenceFrame", new Object[] { newReferenceFrame }, new String[] { "String" });
	}

	/**
	 * parentTarget is sent and returned as a String, not as another TargetSpec stub.
	 */
	public String parentTarget() {
		return (String) sendRequest("parentTarget");
	}

	public void parentTarget(String newParentTarget) {
		sendRequest("parentTarget", new Object[] { newParentTarget }, new String[] { "String" });
	}

	public String comments() {
		return (String) sendRequest("comments");
	}

	public void comments(String newComments) {
		sendRequest("comments", new Object[] { newComments }, new String[] { "String" });
	}

	public String descrip() {
		return (String) sendRequest("descrip");
	}

	public void descrip(String newDescrip) {
		sendRequest("descrip", new Object[] { newDescrip }, new String[] { "String" });
	}

	/**
	 * window is the last String pair; like the rest, it sends one request per call, so reading
	 * several attributes costs one request each.
	 */
	public String window() {
		return (String) sendRequest("window");
	}

	public void window(String newWindow) {
		sendRequest("window", new Object[] { newWindow }, new String[] { "String" });
	}

}
