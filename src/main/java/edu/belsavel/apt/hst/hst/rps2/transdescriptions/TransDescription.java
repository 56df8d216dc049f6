package edu.belsavel.apt.hst.hst.rps2.transdescriptions;

/**
 * A form of a Trans description (.tv-desc) file, read by parameter name.
 */
public interface TransDescription
{
    /**
     * @return the form's value for the parameter (name without ":"), or null if it is absent
     */
    Object getParameterValue(String iParameterName);
}
