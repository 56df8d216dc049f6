/*
 * Wraps a fixed target and copies its J2000 right ascension and declination in degrees at
 * construction, alongside the science number and ids kept by the parent classes.
 */
package edu.belsavel.visitplanner.engine.casm;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeFixedTarget;

public class CasmFixedTarget extends CasmScienceTarget {
  /**
   * The -1 stays only until the constructor overwrites it.
   */
  private double fJ2000DecDegrees = -1;
  private double fJ2000RaDegrees = -1;
  
  
    public CasmFixedTarget(SpikeFixedTarget iTarget, int iProposalId, String iVisitId) {
	super(iTarget, iProposalId, iVisitId);
        fJ2000RaDegrees = iTarget.getSpikeJ2000RaDegrees();
        fJ2000DecDegrees = iTarget.getSpikeJ2000DecDegrees();
    }
    
    public final double getJ2000DecDegrees() { return fJ2000DecDegrees; }
    public final double getJ2000RaDegrees() { return fJ2000RaDegrees; }
}
