/*
 * Maps each ProposalSpec attribute to a request on the Stub superclass: getters send only the
 * attribute name, and setters add the value with a type tag. Unlike the sibling stubs, the
 * constructor also passes the interface name to setClass before any request can be made.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.stubs;

import edu.belsavel.cobra.ORB;
import edu.belsavel.cobra.Stub;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ProposalSpec;

public class ProposalSpecStub extends Stub implements ProposalSpec {

	// ===============================================
	// CONSTRUCTOR(S)
	public ProposalSpecStub(ORB iOrb, String iObjectId) {
		super(iOrb, iObjectId);
		setClass("ProposalSpec");
	}

	// ===============================================
	// PUBLIC METHOD(S)
	public int proposalId() {
		// The reply is cast to Integer and then unboxed with intValue(), so a null reply raises
		// NullPointerException.
		return ((Integer) sendRequest("proposalId")).intValue();
	}

	public void proposalId(int newProposalId) {
		// The int is boxed explicitly because the argument array holds objects; the "int" tag
		// records its primitive type.
		sendRequest("proposalId", new Object[] { Integer.valueOf(newProposalId) }, new String[] { "int" });
	}

	public String proposalType() {
		return (String) sendRequest("proposalType");
	}

	public void proposalType(String newProposalType) {
		sendRequest("proposalType", new Object[] { newProposalType }, new String[] { "String" });
	}

	public String proposalTitle() {
		return (String) sendRequest("proposalTitle");
	}

	public void proposalTitle(String newProposalTitle) {
		sendRequest("proposalTitle", new Object[] { newProposalTitle }, new String[] { "String" });
	}

	public String _abstract() {
		return (String) sendRequest("_abstract");
	}

	public void _abstract(String new_abstract) {
		sendRequest("_abstract", new Object[] { new_abstract }, new String[] { "String" });
	}

	public String ppRunDate() {
		return (String) sendRequest("ppRunDate");
	}

	public void ppRunDate(String newPpRunDate) {
		sendRequest("ppRunDate", new Object[] { newPpRunDate }, new String[] { "String" });
	}

	public int proposalVersion() {
		return ((Integer) sendRequest("proposalVersion")).intValue();
	}

	public void proposalVersion(int newProposalVersion) {
		sendRequest("proposalVersion", new Object[] { Integer.valueOf(newProposalVersion) }, new String[] { "int" });
	}

	public int cycle() {
		return ((Integer) sendRequest("cycle")).intValue();
	}

	/**
	 * This setter accepts any Object tagged "Object", while cycle() casts the reply to Integer.
	 */
	public void cycle(Object newCycle) {
		sendRequest("cycle", new Object[] { newCycle }, new String[] { "Object" });
	}

}
