package gov.nasa.gsfc.sea.science;

import edu.belsavel.hst.SiafPhase2NameMap;
import edu.belsavel.hst.SiafPhase2NameMapElement;
import edu.belsavel.util.siaf.SiafEntries;
import edu.belsavel.util.siaf.SiafEntry;
import edu.belsavel.util.siaf.SiafIo;

import gov.nasa.gsfc.util.resources.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * The focal plane an aperture belongs to: a named set of apertures. The one plane there is,
 * "HST Phase 2", holds an aperture for each SIAF name of the SIAF name map that the shipped SIAF
 * (/datafiles/siaf/HstSiaf.xml) has, with the aperture's Phase 2 (VTT) name, instrument group and
 * default field of view flag from the map.
 */
public class FocalPlane {

    private static final String HST_PHASE2 = "HST Phase 2";
    private static final String SIAF_FILE = "/datafiles/siaf/HstSiaf.xml";

    private final String fName;
    private final Vector<Aperture> fApertures = new Vector<>();

    private FocalPlane(String iName) {
        fName = iName;
    }

    public static String[] getAvailableFocalPlanes() {
        return new String[] {HST_PHASE2};
    }

    public static FocalPlane createFocalPlane(String iName) throws IOException {
        if (!HST_PHASE2.equals(iName)) {
            throw new IllegalArgumentException("No focal plane " + iName);
        }
        SiafEntries lSiaf;
        try (InputStream lInput = FocalPlane.class.getResourceAsStream(SIAF_FILE)) {
            if (lInput == null) {
                throw new IOException("Missing " + SIAF_FILE);
            }
            lSiaf = new SiafIo().load(lInput);
        }
        SiafPhase2NameMap lMap;
        try {
            lMap = new SiafPhase2NameMap();
        } catch (Exception e) {
            throw new IOException("Cannot read the SIAF name map: " + e, e);
        }
        // One aperture per SIAF name, described by the name's first map line.
        FocalPlane lPlane = new FocalPlane(iName);
        Iterator<?> lNames = lMap.getSiafNames();
        while (lNames.hasNext()) {
            SiafPhase2NameMapElement lElement = lMap.getMapElementFromSiafName((String) lNames.next());
            SiafEntry lEntry = lSiaf.getEntry(lElement.getSiafName().trim());
            if (lElement.isComposite() || lEntry == null || lEntry.XIdlVert.length != 4) {
                continue;
            }
            Resources lResources = quadResources(lElement, lEntry);
            Aperture lAperture = (Aperture) lResources.getDataValueAsResourceable();
            lAperture.setResources(lResources);
            lAperture.setParentFocalPlane(lPlane);
            lPlane.fApertures.add(lAperture);
        }
        return lPlane;
    }

    /** A QuadrilateralAperture's resources from a map line and its SIAF entry (ideal X turned by the parity). */
    private static Resources quadResources(SiafPhase2NameMapElement iElement, SiafEntry iEntry) {
        Resources lResources = new Resources();
        lResources.setDataValue(Aperture.NAME_PROPERTY, iElement.getVTTName().trim());
        lResources.setDataValue(Aperture.CLASS_PROPERTY, QuadrilateralAperture.class.getName());
        lResources.setDataValue(Aperture.GROUP_PROPERTY, iEntry.InstrName);
        lResources.setDataValue(Aperture.SIAF_NAME_PROPERTY, iEntry.AperName);
        lResources.setDataValue(Aperture.VTT_NAME_PROPERTY, iElement.getVTTName().trim());
        lResources.setDataValue(Aperture.DESCRIPTION_PROPERTY, iElement.getDescription());
        lResources.setDataValue(Aperture.PRIMARY_PROPERTY, iElement.getDefaultFOV());
        lResources.setDataValue(Aperture.DEFAULT_FOV_PROPERTY, iElement.getDefaultFOV());
        lResources.setDataValue(Aperture.X_OFFSET_PROPERTY, iEntry.V2Ref.inArcsecs());
        lResources.setDataValue(Aperture.Y_OFFSET_PROPERTY, iEntry.V3Ref.inArcsecs());
        lResources.setDataValue(Aperture.ANGLE_OFFSET_PROPERTY, iEntry.V3IdlYAng.inDegrees());
        for (int i = 0; i < 4; i++) {
            lResources.setDataValue("V" + i + "x", iEntry.VIdlParity * iEntry.XIdlVert[i]);
            lResources.setDataValue("V" + i + "y", iEntry.YIdlVert[i]);
        }
        return lResources;
    }

    public String getName() {
        return fName;
    }

    public Iterator<Aperture> getApertures() {
        return fApertures.iterator();
    }

    public Vector<Aperture> getAperturesList() {
        return fApertures;
    }

    /** The apertures shown by default (Primary / DefaultFOV). */
    public Collection<Aperture> getVisibleApertures() {
        Collection<Aperture> lVisible = new ArrayList<>();
        for (Aperture lAperture : fApertures) {
            if (lAperture.isVisible()) {
                lVisible.add(lAperture);
            }
        }
        return lVisible;
    }

    /** A new aperture of the same class, initialized from the same resources. */
    public Aperture cloneAperture(Aperture iAperture) {
        try {
            Aperture lClone = iAperture.getClass().getDeclaredConstructor().newInstance();
            if (iAperture.getResources() != null) {
                lClone.initFromResources(iAperture.getResources());
                lClone.setResources(iAperture.getResources());
            }
            lClone.setParentFocalPlane(this);
            return lClone;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot clone aperture " + iAperture, e);
        }
    }
}
