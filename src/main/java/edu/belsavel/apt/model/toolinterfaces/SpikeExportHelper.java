package edu.belsavel.apt.model.toolinterfaces;

/**
 * Choices for exporting CASM (Spike) output.
 */
public final class SpikeExportHelper {

    /** How the Links.af output is split: one file per link set or one per proposal. */
    public enum Links_Af_Output {
        LINKSET, PROPOSAL
    }

    private SpikeExportHelper() {
    }
}
