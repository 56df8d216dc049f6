/*
 * Supplies PatternSpec entirely through ExposureGroupStub and adds no members; the constructor
 * only forwards the ORB and object id upward.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.stubs;

import edu.belsavel.cobra.ORB;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.PatternSpec;

public class PatternSpecStub extends ExposureGroupStub implements PatternSpec {

	// ===============================================
	// CONSTRUCTOR(S)

	public PatternSpecStub(ORB iOrb, String iObjectId) {
		super(iOrb, iObjectId);
	}

}
