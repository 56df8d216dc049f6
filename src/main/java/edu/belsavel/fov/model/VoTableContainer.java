package edu.belsavel.fov.model;

/**
 * A VOTable (as XML text) to load into Aladin as a plane, with its plane name and, optionally, the
 * colour and marker shape Aladin should draw it with (null: Aladin's default).
 */
public class VoTableContainer {

    private final String fName;
    private final String fVoTable;
    private final String fColor;
    private final String fShape;

    public VoTableContainer(String iName, String iVoTable, String iColor, String iShape) {
        fName = iName;
        fVoTable = iVoTable;
        fColor = iColor;
        fShape = iShape;
    }

    public String getName() {
        return fName;
    }

    public String getVoTable() {
        return fVoTable;
    }

    public String getColor() {
        return fColor;
    }

    public String getShape() {
        return fShape;
    }
}
