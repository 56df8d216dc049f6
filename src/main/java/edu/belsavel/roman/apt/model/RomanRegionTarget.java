package edu.belsavel.roman.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.apt.model.Target;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.Severity;

import java.util.ArrayList;
import java.util.List;

/**
 * A Roman target that is a region of the sky: a polygon given by its vertices, in order, as
 * "RA Dec" pairs in degrees separated by commas, e.g. "10.0 -5.0, 11.0 -5.0, 11.0 -4.0".
 * Each vertex is also a segment of the passes that survey the region.
 */
public class RomanRegionTarget extends Target implements RomanTarget {

    public static final String NUMBER = "Number";
    public static final String REGION_POINTS = "Region Points";

    /** One vertex of the region. */
    public record RegionTargetPoint(Coords raDec) {
    }

    private final CosiConstrainedInt fNumber = new CosiConstrainedInt(this, NUMBER, true, 1, null);
    private final TinaCosiStringField fRegionPoints = new TinaCosiStringField(this, REGION_POINTS, true);

    public RomanRegionTarget() {
        setProperties(fNumber, fName, fRegionPoints);
        Cosi.completeInitialization(this, RomanRegionTarget.class);
    }

    @Override
    public String getTypeName() {
        return "Region Target";
    }

    @Override
    public Integer getNumber() {
        return fNumber.get();
    }

    public void setNumber(Integer iNumber) {
        fNumber.set(iNumber);
    }

    public void setRegionPoints(String iPoints) {
        fRegionPoints.set(iPoints);
    }

    /** The vertices, in order; empty while the text is missing or not a list of "RA Dec" pairs. */
    public List<RegionTargetPoint> getRegionTargetPoints() {
        List<RegionTargetPoint> lPoints = parse(fRegionPoints.get());
        return (lPoints == null) ? List.of() : lPoints;
    }

    /** The mean of the vertices (RA averaged across 0/360), or null without vertices. */
    public Coords getReferenceCoordinates() {
        List<RegionTargetPoint> lPoints = getRegionTargetPoints();
        if (lPoints.isEmpty()) {
            return null;
        }
        double lX = 0.0;
        double lY = 0.0;
        double lDec = 0.0;
        for (RegionTargetPoint lPoint : lPoints) {
            lX += Angle.cos(lPoint.raDec().ra());
            lY += Angle.sin(lPoint.raDec().ra());
            lDec += lPoint.raDec().dec().inDegrees();
        }
        double lRa = Math.toDegrees(Math.atan2(lY, lX));
        return new Coords(Angle.degrees(lRa < 0 ? lRa + 360.0 : lRa), Angle.degrees(lDec / lPoints.size()));
    }

    @CosiConstraint
    private void checkPoints() {
        String lText = fRegionPoints.get();
        List<RegionTargetPoint> lPoints = parse(lText);
        DiagnosticManager.ensureDiagnostic(fRegionPoints, REGION_POINTS, "Region Target", Severity.ERROR,
                "The region needs at least three vertices, each \"RA Dec\" in degrees (RA 0-360, Dec -90 to 90), "
                + "separated by commas.", null, lText != null && (lPoints == null || lPoints.size() < 3));
    }

    private static List<RegionTargetPoint> parse(String iText) {
        if (iText == null || iText.isBlank()) {
            return null;
        }
        List<RegionTargetPoint> lPoints = new ArrayList<>();
        for (String lPair : iText.split(",")) {
            String[] lParts = lPair.trim().split("\\s+");
            if (lParts.length != 2) {
                return null;
            }
            try {
                double lRa = Double.parseDouble(lParts[0]);
                double lDec = Double.parseDouble(lParts[1]);
                if (lRa < 0.0 || lRa >= 360.0 || lDec < -90.0 || lDec > 90.0) {
                    return null;
                }
                lPoints.add(new RegionTargetPoint(new Coords(Angle.degrees(lRa), Angle.degrees(lDec))));
            } catch (NumberFormatException lException) {
                return null;
            }
        }
        return lPoints;
    }
}
