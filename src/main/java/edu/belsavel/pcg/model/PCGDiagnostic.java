package edu.belsavel.pcg.model;

/**
 * A server diagnostic; level W (warning) or E (error).
 */
public class PCGDiagnostic {

    private String fName;
    private String fBody;
    private String fLevel;

    public String getName() {
        return fName;
    }

    public String getBody() {
        return fBody;
    }

    public String getLevel() {
        return fLevel;
    }
}
