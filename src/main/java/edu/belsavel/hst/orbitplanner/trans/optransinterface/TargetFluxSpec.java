/*
 * Reads and writes one flux entry of a target through paired accessors. The bands travel as a
 * String array, and the numeric values travel as Object.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote TargetFluxSpec, served by Trans and reached through TargetFluxSpecStub.
 */
public interface TargetFluxSpec
{
    String type();
    void type(String newType);
    Object dVal();
    void dVal(Object newDVal);
    Object uncertaintyVal();
    void uncertaintyVal(Object newUncertaintyVal);
    String[] bands();
    void bands(String[] newBands);
    Object wavelength();
    void wavelength(Object newWavelength);
    String charVal();
    void charVal(String newCharVal);
}
