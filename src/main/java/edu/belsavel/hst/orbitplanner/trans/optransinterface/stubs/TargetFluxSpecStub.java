/*
 * Forwards TargetFluxSpec attribute reads and writes as named requests through the Stub
 * superclass, and each setter sends its value plus a type tag. The bands pair is the only one that
 * converts data: its getter turns a List reply into a String array.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.stubs;

import edu.belsavel.cobra.ORB;
import edu.belsavel.cobra.Stub;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetFluxSpec;

import java.util.List;

public class TargetFluxSpecStub extends Stub implements TargetFluxSpec {

	// ===============================================
	// CONSTRUCTOR(S)
	public TargetFluxSpecStub(ORB iOrb, String iObjectId) {
		super(iOrb, iObjectId);
	}

	// ===============================================
	// PUBLIC METHOD(S)
	public String type() {
		return (String) sendRequest("type");
	}

	public void type(String newType) {
		sendRequest("type", new String[] { newType }, new String[] { "String" });
	}

	public Object dVal() {
		return sendRequest("dVal");
	}

	public void dVal(Object newDVal) {
		sendRequest("dVal", new Object[] { newDVal }, new String[] { "Object" });
	}

	public Object uncertaintyVal() {
		return sendRequest("uncertaintyVal");
	}

	public void uncertaintyVal(Object newUncertaintyVal) {
		sendRequest("uncertaintyVal", new Object[] { newUncertaintyVal }, new String[] { "Object" });
	}

	public String[] bands() {
		// toArray(new String[0]) fills a new array sized to the list; a non-String element throws
		// ArrayStoreException, and a null reply throws NullPointerException.
		return (String[]) ((List) sendRequest("bands")).toArray(new String[0]);
	}

	public void bands(String[] newBands) {
		// The String array is sent as is, not wrapped in a List, under the "List" tag.
		sendRequest("bands", new Object[] { newBands }, new String[] { "List" });
	}

	public Object wavelength() {
		return sendRequest("wavelength");
	}

	public void wavelength(Object newWavelength) {
		sendRequest("wavelength", new Object[] { newWavelength }, new String[] { "Object" });
	}

	public String charVal() {
		return (String) sendRequest("charVal");
	}

	public void charVal(String newCharVal) {
		sendRequest("charVal", new String[] { newCharVal }, new String[] { "String" });
	}

}
