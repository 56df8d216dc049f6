package gov.nasa.gsfc.sea.science;

import jsky.science.ScienceObjectNodeModel;

/**
 * The catalog an object came from and the reference frame of its positions.
 */
public class DataSource implements ScienceObjectNodeModel {

    private final String fName;
    private final String fFrame;

    public DataSource(String iName, String iFrame) {
        fName = iName;
        fFrame = iFrame;
    }

    @Override
    public String getName() {
        return fName;
    }

    @Override
    public String toString() {
        return fName + " (" + fFrame + ")";
    }
}
