package edu.belsavel.jwst.prd;

/** The NIRSpec dispersers: the prism and the medium (M) and high (H) resolution gratings. */
public enum Grating {
    PRISM, G140M, G235M, G395M, G140H, G235H, G395H
}
