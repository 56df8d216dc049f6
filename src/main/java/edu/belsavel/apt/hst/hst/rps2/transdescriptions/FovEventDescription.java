/*
 * Holds one parsed form and resolves parameter lookups by delegating to it; NAME is the form's
 * name, and the remaining constants are the keys, such as visit, ra or dec, that callers pass in.
 */
package edu.belsavel.apt.hst.hst.rps2.transdescriptions;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Form;

/**
 * Class responsible for accessing events in an FOV description.
 */
public class FovEventDescription implements TransDescription
{
    public static String NAME = "Fov-Event-Description";
    
    public static String VISIT = "visit";
    public static String AGGREGATENUMBER = "aggregate-num";
    public static String SEQUENCEPOS = "sequence-pos";
    public static String RA = "ra";
    public static String DEC = "dec";
    public static String APERTURETRACELIST = "aperture-trace-list";
    private Form fForm = null;

    public FovEventDescription(Form iFovEventDescriptionForm)
    {
        fForm = iFovEventDescriptionForm;
    }

    /**
     * The result comes back as a raw Object from the form.
     */
    public Object getParameterValue(String iParameterName)
    {
        return fForm.getParameterValue(iParameterName);
    }
 }
