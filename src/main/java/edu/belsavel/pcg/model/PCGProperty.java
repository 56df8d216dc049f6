/*
 * Holds one name and value pair as two strings that can be set but not read through methods; the
 * Roman PCGProperty inherits both.
 */
package edu.belsavel.pcg.model;

/**
 * A name/value property passed to the server.
 */
public class PCGProperty {

    private String fPropertyName;
    private String fPropertyValue;

    public void setPropertyName(String iPropertyName) {
        fPropertyName = iPropertyName;
    }

    public void setPropertyValue(String iPropertyValue) {
        fPropertyValue = iPropertyValue;
    }
}
