package edu.belsavel.apt.model;

/**
 * Values shared by the proposal information of every observatory.
 */
public final class ProposalInformation {

    private ProposalInformation() {
    }

    /** The part a proposal plays in a request for time at several observatories. */
    public enum MultiObservatoryRole {
        PRIMARY("Primary"),
        SECONDARY("Secondary");

        private final String fName;

        MultiObservatoryRole(String iName) {
            fName = iName;
        }

        @Override
        public String toString() {
            return fName;
        }
    }

    /** The time allocation committees that review coordinated requests. */
    public enum CoordinatedTac {
        CHANDRA("Chandra"),
        XMM_NEWTON("XMM-Newton"),
        NOIRLAB("NOIRLab"),
        NRAO("NRAO"),
        TESS("TESS"),
        JWST("JWST");

        private final String fName;

        CoordinatedTac(String iName) {
            fName = iName;
        }

        @Override
        public String toString() {
            return fName;
        }
    }
}
