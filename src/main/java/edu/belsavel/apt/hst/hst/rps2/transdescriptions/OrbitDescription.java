/*
 * Keeps one parsed orbit form and answers parameter lookups by delegating to it;
 * TransDescriptionFile creates one for each form whose name matches NAME, ignoring case.
 */
package edu.belsavel.apt.hst.hst.rps2.transdescriptions;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Form;
import edu.belsavel.apt.hst.hst.rps2.lispforms.Rps2LispFormException;

public class OrbitDescription implements TransDescription
{
    public static String NAME = "Orbit-Description";
    
    private static String NUMBER = "number";
    private static String VISIT = "visit";
    private static String VISIBILITY = "visibility";
    private static String NUMLAYERS = "num-layers";
    
    private Form fForm = null;
    
    /**
     * Only stores the form, yet declares Rps2LispFormException, so callers must handle it or pass
     * it on.
     */
    public OrbitDescription(Form iOrbitDescriptionForm) throws Rps2LispFormException
    {
        fForm = iOrbitDescriptionForm;
    }

    public Object getParameterValue(String iParameterName)
    {
        return fForm.getParameterValue(iParameterName);
    }
}
