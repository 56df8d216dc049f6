package edu.belsavel.jwst.prd;

/**
 * A NIRSpec disperser with its order-blocking filter. {@link #toString()} ("G140M/F100LP") is the
 * key of the grating/filter in the PRD.
 */
public enum GratingFilter {
    PRISM_CLEAR(Grating.PRISM, "CLEAR"),
    G140M_F070LP(Grating.G140M, "F070LP"),
    G140M_F100LP(Grating.G140M, "F100LP"),
    G235M_F170LP(Grating.G235M, "F170LP"),
    G395M_F290LP(Grating.G395M, "F290LP"),
    G140H_F070LP(Grating.G140H, "F070LP"),
    G140H_F100LP(Grating.G140H, "F100LP"),
    G235H_F170LP(Grating.G235H, "F170LP"),
    G395H_F290LP(Grating.G395H, "F290LP");

    private final Grating fGrating;
    private final String fFilter;

    GratingFilter(Grating iGrating, String iFilter) {
        fGrating = iGrating;
        fFilter = iFilter;
    }

    public Grating getGrating() {
        return fGrating;
    }

    public boolean isPrism() {
        return fGrating == Grating.PRISM;
    }

    @Override
    public String toString() {
        return fGrating.name() + "/" + fFilter;
    }
}
