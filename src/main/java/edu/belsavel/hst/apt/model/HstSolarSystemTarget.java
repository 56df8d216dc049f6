package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.model.Target;
import edu.belsavel.apt.model.toolinterfaces.bot.BotTarget;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpSolarSystemTarget;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.moss.MossPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * An HST solar system (moving) target: a body named by its level 1 designation, e.g.
 * "STD=JUPITER" or "COMET=1P".
 */
public class HstSolarSystemTarget extends Target implements OpSolarSystemTarget, BotTarget {

    public static final String DESCRIPTION = "Description";
    public static final String LEVEL1 = "Level 1";
    /** The positions of the body over the observing time: "date RA Dec" entries separated by ";". */
    public static final String EPHEMERIS = "Ephemeris";

    private final TinaCosiStringField fDescription = new TinaCosiStringField(this, DESCRIPTION, false);
    private final TinaCosiStringField fLevel1 = new TinaCosiStringField(this, LEVEL1, true);
    private final TinaCosiStringField fEphemeris = new TinaCosiStringField(this, EPHEMERIS, false);

    public HstSolarSystemTarget() {
        setProperties(fName, fDescription, fLevel1, fEphemeris);
        Cosi.completeInitialization(this, HstSolarSystemTarget.class);
    }

    @Override
    public String getTypeName() {
        return "Solar System Target";
    }

    public String getLevel1() {
        return fLevel1.get();
    }

    // OpSolarSystemTarget

    @Override
    public Double getMagnitude() {
        return null;
    }

    @Override
    public Double getMagnitudeUncertainty() {
        return null;
    }

    @Override
    public String getNamePropertyName() {
        return NAME;
    }

    @Override
    public String getFluxesPropertyName() {
        return "Fluxes";
    }

    @Override
    public String getMagnitudePropertyName() {
        return "Magnitude";
    }

    @Override
    public String getMagnitudeUncertaintyPropertyName() {
        return "MagnitudeUncertainty";
    }

    @Override
    public String getEphemCenter() {
        return null;
    }

    @Override
    public String getEphemCenterPropertyName() {
        return "EphemCenter";
    }

    @Override
    public String getLevel1PropertyName() {
        return LEVEL1;
    }

    /**
     * The ephemeris entries, e.g. "2027-03-01T00:00 10.5 -3.25; 2027-03-02T00:00 10.7 -3.3" (RA and
     * Dec in degrees or sexagesimal); empty when none is given.
     *
     * @throws IllegalArgumentException if an entry is not a date and a position
     */
    public List<MossPosition> getEphemeris() {
        List<MossPosition> lPositions = new ArrayList<>();
        String lText = fEphemeris.get();
        if (lText != null) {
            for (String lEntry : lText.split(";")) {
                String[] lParts = lEntry.trim().split("\\s+", 2);
                if (lParts.length == 2) {
                    lPositions.add(new MossPosition(Coords.valueOf(lParts[1]), lParts[0]));
                } else if (!lParts[0].isEmpty()) {
                    throw new IllegalArgumentException("Not an ephemeris entry: " + lEntry);
                }
            }
        }
        return lPositions;
    }
}
