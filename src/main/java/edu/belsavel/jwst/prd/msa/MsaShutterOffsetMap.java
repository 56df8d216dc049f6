package edu.belsavel.jwst.prd.msa;

import edu.belsavel.jwst.msa.instrument.locations.MsaShutterOffset;
import edu.belsavel.jwst.prd.Grating;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Spectral overlap maps: for a family of dispersers, the shutter offsets from an open shutter at
 * which another open shutter's spectrum overlaps its spectrum on the detector. Two spectra share
 * detector columns when their shutters are at most {@code dispersionReach} columns apart; their
 * traces (TRACE_HEIGHT pixels high, ROW_PITCH pixels apart per shutter row) then overlap by
 * {@code TRACE_HEIGHT - |rows| * ROW_PITCH} pixels, which counts when it exceeds the threshold.
 * The contamination maps (multiple sources per row allowed) only keep shutters in the same column.
 */
public enum MsaShutterOffsetMap {
    PRISM(48, 0.5),
    PRISM_CONTAMINATION(0, 0.5),
    GRATINGS(MsaDimensions.getMaxColumns(), 1.0),
    GRATINGS_CONTAMINATION(0, 1.0);

    private static final double TRACE_HEIGHT = 6.0;
    private static final double ROW_PITCH = 5.3;

    private final int fDispersionReach;
    private final double fThreshold;

    MsaShutterOffsetMap(int iDispersionReach, double iThreshold) {
        fDispersionReach = iDispersionReach;
        fThreshold = iThreshold;
    }

    /**
     * The map for these gratings (names of {@link Grating}): the prism maps when all are the
     * prism, the grating maps when any grating is chosen (its longer spectra decide). Empty for no
     * gratings.
     */
    public static Optional<MsaShutterOffsetMap> getMsaShutterOffsetMap(List<String> iGratingNames, boolean iContamination) {
        if (iGratingNames.isEmpty()) {
            return Optional.empty();
        }
        boolean lPrismOnly = iGratingNames.stream().allMatch(Grating.PRISM.name()::equals);
        if (lPrismOnly) {
            return Optional.of(iContamination ? PRISM_CONTAMINATION : PRISM);
        }
        return Optional.of(iContamination ? GRATINGS_CONTAMINATION : GRATINGS);
    }

    /** The overlap (pixels) above which two spectra conflict. */
    public Double getThreshold() {
        return fThreshold;
    }

    /**
     * The offsets (other than zero) at which another open shutter's spectrum overlaps this one's
     * by more than iThreshold pixels.
     */
    public List<MsaShutterOffset> getOffsets(double iThreshold) {
        List<MsaShutterOffset> lOffsets = new ArrayList<>();
        for (int lRows = 0; TRACE_HEIGHT - lRows * ROW_PITCH > iThreshold; lRows++) {
            for (int lColumns = -fDispersionReach; lColumns <= fDispersionReach; lColumns++) {
                if (lRows != 0 || lColumns != 0) {
                    lOffsets.add(new MsaShutterOffset(lColumns, lRows));
                }
                if (lRows != 0) {
                    lOffsets.add(new MsaShutterOffset(lColumns, -lRows));
                }
            }
        }
        return lOffsets;
    }
}
