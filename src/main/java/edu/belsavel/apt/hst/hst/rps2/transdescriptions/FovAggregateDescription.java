/*
 * Wraps one parsed form and answers parameter lookups by handing the name straight to that form;
 * NAME holds the form name, and the other string constants are parameter keys to pass to
 * getParameterValue.
 */
package edu.belsavel.apt.hst.hst.rps2.transdescriptions;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Form;

/**
 * Class responsible for accessing aggregates in a FOV description.
 */
public class FovAggregateDescription implements TransDescription
{
    public static String NAME = "Fov-Aggregate-Description";
    
    public static String VISIT = "visit";
    public static String EXPLIST = "exp-list";
    public static String NUMBER = "number";
    public static String TYPE = "type";
    public static String SUBTYPE = "sub-type";
    public static String NUMBERAPERTURES = "number-apertures";
    public static String PRIMARYAPERTURE = "primary-aperture";
    
    private Form fForm = null;

    public FovAggregateDescription(Form iFovAggregateDescriptionForm)
    {
        fForm = iFovAggregateDescriptionForm;
    }

    /**
     * Returns whatever the wrapped form holds for the key, uncast, so callers convert it
     * themselves.
     */
    public Object getParameterValue(String iParameterName)
    {
        return fForm.getParameterValue(iParameterName);
    }
 }
