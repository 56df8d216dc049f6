/*
 * Checks the MSA model's geometry: a sky position 60 arcsec from the pointing is projected onto
 * the array, assigned a shutter and projected back, and its array coordinates are compared with
 * the rotation the APA implies. The quadrant layout and the APA to V3PA conversion are checked on
 * single values. The second test checks which shutter-offset map a list of gratings selects and
 * which offsets each map gives at a threshold.
 */
package edu.belsavel.jwst.msa.instrument;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.jwst.msa.instrument.locations.MsaShutterOffset;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaLocation;
import edu.belsavel.jwst.msa.instrument.quadrants.Quadrant;
import edu.belsavel.jwst.prd.msa.MsaShutterOffsetMap;
import edu.belsavel.libmpt.model.MsaPoint;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.util.List;

import org.junit.jupiter.api.Test;

class MsaInstrumentModelTest {

    private static final MsaInstrumentModel MSA_MODEL = MsaInstrumentModel.getInstance();

    @Test
    void skyPositionMapsToAShutterAndBack() {
        Coords lPointing = new Coords(Angle.degrees(150.1), Angle.degrees(2.2));
        Angle lApa = Angle.degrees(45.0);
        Coords lSource = lPointing.add(Angle.arcsecs(60.0), Angle.degrees(30.0));

        MsaPoint lPoint = MSA_MODEL.skyToMsa(lSource, lPointing, lApa);
        MsaLocation lShutter = MSA_MODEL.getLocation(lPoint);
        assertTrue(lShutter.isValid());
        MsaPoint lCenter = MSA_MODEL.getCenter(lShutter);
        // A point inside a shutter lies at most 0.135 along dispersion and 0.265 along spatial
        // from its centre; the 1e-9 absorbs rounding.
        assertTrue(Math.abs(lPoint.getDispersion() - lCenter.getDispersion()) <= 0.135 + 1e-9);
        assertTrue(Math.abs(lPoint.getSpatial() - lCenter.getSpatial()) <= 0.265 + 1e-9);
        // The shutter centre comes back within 0.3 arcsec of the source, while the point itself
        // comes back within 1e-6, so msaToSky inverts skyToMsa.
        assertTrue(MSA_MODEL.msaToSky(lCenter, lPointing, lApa).distanceTo(lSource).inArcsecs() < 0.3);
        assertTrue(MSA_MODEL.msaToSky(lPoint, lPointing, lApa).distanceTo(lSource).inArcsecs() < 1e-6);
        // assertSame shows locations are shared instances, looked up by dispersion and row.
        assertSame(lShutter, MsaLocation.getLocation(lShutter.dispersion(), lShutter.row()));

        // The spatial axis points at the APA east of north: 30 deg bearing, 45 deg APA -> 15 deg off it.
        assertEquals(-60.0 * Math.sin(Math.toRadians(15.0)), lPoint.getDispersion(), 1e-3);
        assertEquals(60.0 * Math.cos(Math.toRadians(15.0)), lPoint.getSpatial(), 1e-3);

        // Array centre is in the gap between the quadrants; column 172 / row 366 start Q4.
        assertFalse(MSA_MODEL.getLocation(new MsaPoint(0.0, 0.0)).isValid());
        MsaLocation lQ4 = MsaLocation.getLocation(172, 366);
        assertEquals(Quadrant.Q4, lQ4.quadrant());
        // The centre of Q4's first shutter maps back to that same shutter instance.
        assertSame(lQ4, MSA_MODEL.getLocation(MSA_MODEL.getCenter(lQ4)));

        // For APA 45 the V3PA is 266.5 degrees, a difference of 221.5 at this angle.
        assertEquals(266.5, MSA.getInstance().apaToV3pa(lApa).inDegrees(), 1e-9);
    }

    @Test
    void spectralOverlapFollowsGratingsAndThreshold() {
        assertEquals(MsaShutterOffsetMap.PRISM, MsaShutterOffsetMap.getMsaShutterOffsetMap(List.of("PRISM"), false).get());
        MsaShutterOffsetMap lGratings = MsaShutterOffsetMap.getMsaShutterOffsetMap(List.of("PRISM", "G235M"), false).get();
        assertEquals(MsaShutterOffsetMap.GRATINGS, lGratings);
        assertTrue(MsaShutterOffsetMap.getMsaShutterOffsetMap(List.of(), false).isEmpty());

        // At the map's own threshold, (-200, 0) is among the offsets while (0, 1) and (0, 0) are
        // not; at 0.5, (3, -1) is included.
        List<MsaShutterOffset> lOffsets = lGratings.getOffsets(lGratings.getThreshold());
        assertTrue(lOffsets.contains(new MsaShutterOffset(-200, 0)));
        assertFalse(lOffsets.contains(new MsaShutterOffset(0, 1)));
        assertFalse(lOffsets.contains(new MsaShutterOffset(0, 0)));
        assertTrue(lGratings.getOffsets(0.5).contains(new MsaShutterOffset(3, -1)));
        // List equality fixes both content and order: exactly these two offsets, with (0, 1)
        // first.
        assertEquals(List.of(new MsaShutterOffset(0, 1), new MsaShutterOffset(0, -1)),
                MsaShutterOffsetMap.GRATINGS_CONTAMINATION.getOffsets(0.5));
    }
}
