/*
 * Implements TargetFluxSpec with no state: its queries return null or an empty array, and its
 * setters, including the List overload of bands, discard their input. TransImpl returns one shared
 * instance from ensureTargetFluxSpec whatever key or target key is passed.
 */
package edu.belsavel.hst.orbitplanner.trans.pseudo.model;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetFluxSpec;

import java.util.List;

public class TargetFluxSpecImpl implements TargetFluxSpec
{

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetFluxSpec#type()
     */
    public String type()
    {
        // type returns null, whatever type(String) was given.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetFluxSpec#type(java.lang.String)
     */
    public void type(String newType)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetFluxSpec#dVal()
     */
    public Object dVal()
    {
        // dVal returns null as an Object; unboxing it would throw NullPointerException.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetFluxSpec#dVal(java.lang.Object)
     */
    public void dVal(Object newDVal)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetFluxSpec#uncertaintyVal()
     */
    public Object uncertaintyVal()
    {
        // uncertaintyVal returns null regardless of uncertaintyVal(Object).
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetFluxSpec#uncertaintyVal(java.lang.Object)
     */
    public void uncertaintyVal(Object newUncertaintyVal)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetFluxSpec#bands()
     */
    public String[] bands()
    {
        // bands returns a new empty array rather than null, so a loop over it runs zero times.
        return new String[0];
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetFluxSpec#bands(java.lang.String[])
     */
    public void bands(String[] newBands)
    {

    }

    /**
     * List overload of the bands setter; the list is not read, so bands() stays empty.
     */
    public void bands(List<String> newBands)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetFluxSpec#wavelength()
     */
    public Object wavelength()
    {
        // wavelength returns null whatever wavelength(Object) received.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetFluxSpec#wavelength(java.lang.Object)
     */
    public void wavelength(Object newWavelength)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetFluxSpec#charVal()
     */
    public String charVal()
    {
        // charVal returns null regardless of charVal(String).
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetFluxSpec#charVal(java.lang.String)
     */
    public void charVal(String newCharVal)
    {

    }

}
