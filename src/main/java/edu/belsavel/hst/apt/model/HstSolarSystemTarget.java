package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.model.Target;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpSolarSystemTarget;
import edu.belsavel.tina.model.fields.TinaCosiStringField;

/**
 * An HST solar system (moving) target: a body named by its level 1 designation, e.g.
 * "STD=JUPITER" or "COMET=1P".
 */
public class HstSolarSystemTarget extends Target implements OpSolarSystemTarget {

    public static final String DESCRIPTION = "Description";
    public static final String LEVEL1 = "Level 1";

    private final TinaCosiStringField fDescription = new TinaCosiStringField(this, DESCRIPTION, false);
    private final TinaCosiStringField fLevel1 = new TinaCosiStringField(this, LEVEL1, true);

    public HstSolarSystemTarget() {
        setProperties(fName, fDescription, fLevel1);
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
}
