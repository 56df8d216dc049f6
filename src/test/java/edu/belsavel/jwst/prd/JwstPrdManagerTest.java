/*
 * Reads instrument reference data through the JwstPrdManager singleton: per-shutter detector
 * wavelengths for a grating/filter, grating wavelength limits, the current shutter operability and
 * the fixed-slit placement from the SIAF. The second test reads subarray readout values and shows
 * that the frame read time follows the global OSS version, which it restores afterwards.
 */
package edu.belsavel.jwst.prd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaLocation;
import edu.belsavel.jwst.msa.instrument.quadrants.Quadrant;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.model.MsaPoint;
import edu.belsavel.util.siaf.SiafEntry;

import org.junit.jupiter.api.Test;

class JwstPrdManagerTest {

    @Test
    void prdGivesDetectorWavelengthsOperabilityAndSlits() {
        JwstPrdManager<Configuration> lPrd = JwstPrdManager.getInstance();

        // G140H/F100LP at dispersion column 100: cut at both detector ends, with the gap between.
        MsaLocation lShutter = MsaLocation.getLocation(100, 400);
        // Read as two ranges: 1.23205 to 1.54607 on one detector and 1.57061 to 1.88463 on the
        // other, with the gap from 1.54607 to 1.57061 between them.
        assertArrayEquals(new float[] {1.23205f, 1.54607f, 1.57061f, 1.88463f},
                lPrd.getDetectorWavelengths(GratingFilter.G140H_F100LP.toString(), lShutter));
        // The prism spectra of the first columns fall off the detectors.
        assertArrayEquals(new float[] {-5f, -5f, -5f, -5f},
                lPrd.getDetectorWavelengths(GratingFilter.PRISM_CLEAR.toString(), MsaLocation.getLocation(1, 1)));
        assertEquals(0.97, lPrd.getGratingFilterMinWavelengh("G140M/F100LP"), 1e-9);
        assertEquals(5.27, lPrd.getGratingFilterMaxWavelengh("G395H/F290LP"), 1e-9);

        Configuration lOperability = lPrd.getCurrentMsaShutterConfiguration();
        // The operability configuration holds one state per shutter of the MSA model.
        assertEquals(MsaInstrumentModel.getInstance().shutterCount(), lOperability.shutters().shutterCount());
        long lStuckClosed = MsaLocation.getUniverseStream()
                .filter(l -> lOperability.getShutterState(l) == ShutterState.STUCK_CLOSED).count();
        // The check uses bounds rather than an exact count: any total strictly between 2000 and
        // 4000 passes.
        assertTrue(lStuckClosed > 2000 && lStuckClosed < 4000, "stuck closed: " + lStuckClosed);
        // The first lines of MsaOperability.csv.
        assertEquals(ShutterState.STUCK_CLOSED, lOperability.getShutterState(MsaLocation.getLocation(Quadrant.Q1, 1, 5)));

        // The fixed slits lie in the gap between the quadrant columns, at the SIAF's place.
        SiafEntry lSlit = lPrd.getSiaf().getByName("NRS_S200A2_SLIT");
        MsaPoint lCenter = MsaInstrumentModel.getInstance().getSlitCenter(lSlit);
        assertEquals(0.0, lCenter.getDispersion(), 1e-3);
        assertEquals(15.0, lCenter.getSpatial(), 1e-3);
        // A slit centre at dispersion 0 lies between the quadrant columns, so getLocation finds no
        // valid shutter there.
        assertFalse(MsaInstrumentModel.getInstance().getLocation(lCenter).isValid());
    }

    @Test
    void subarraysForTheOssVersion() {
        MirNrsSubarrayLoader lSubarrays = JwstPrdManager.getInstance().getMirNrsSubarrays();
        assertEquals(2048, lSubarrays.getRows("FULL", "NRSRAPID"));
        assertEquals(10.5, lSubarrays.getFrameReadTime("FULL", "NRSRAPID"), 1e-9);
        // OSS is shared static state, and the same loader answers differently after the change, so
        // the loader reads the version on each query.
        JwstPrdManager.OSS.setVersion("8.4");
        try {
            assertEquals(10.73676, lSubarrays.getFrameReadTime("FULL", "NRSRAPID"), 1e-9);
        } finally {
            // Restored in finally so that later tests see the default version even if the
            // assertion fails.
            JwstPrdManager.OSS.setVersion(JwstPrdManager.OSS.getDefaultVersion());
        }
    }
}
