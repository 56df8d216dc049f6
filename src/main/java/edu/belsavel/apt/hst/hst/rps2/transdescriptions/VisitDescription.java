/*
 * Wraps the visit form and answers parameter lookups by delegating to it; TransDescriptionFile
 * reads NUMORBITS through it to size the orbit rows in its document.
 */
package edu.belsavel.apt.hst.hst.rps2.transdescriptions;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Form;

public class VisitDescription implements TransDescription
{
    public static String NAME = "Visit-Description";
    
    public static String NUMBER = "number";
    public static String NUMORBITS = "num-orbits";
    public static String TIME = "time";
    
    private Form fForm = null;

    public VisitDescription(Form iVisitDescriptionForm)
    {
        fForm = iVisitDescriptionForm;
    }

    public Object getParameterValue(String iParameterName)
    {
        return fForm.getParameterValue(iParameterName);
    }
 }
