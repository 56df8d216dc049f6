/*
 * Signals CASM engine failures, such as the controller's server failing to start; as a
 * VpEngineException it reaches handlers of that type.
 */
package edu.belsavel.visitplanner.engine.casm;

import edu.belsavel.visitplanner.engine.VpEngineException;

public class CasmEngineException extends VpEngineException {
	public CasmEngineException() {
		super();
	}
	
	public CasmEngineException(String iMessage) {
		super(iMessage);
	}
	
	public CasmEngineException(String iMessage, Exception iCause) {
		super(iMessage, iCause);
	}
}
