package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.model.FixedTarget;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.model.fields.TinaCosiStringField;

/**
 * An HST fixed target: name, J2000 position with its proper motion, and its brightness.
 */
public class HstFixedTarget extends FixedTarget {

    public static final String EQUINOX = "Equinox";
    public static final String RA_PM = "RA Proper Motion (mas/yr)";
    public static final String DEC_PM = "Dec Proper Motion (mas/yr)";
    public static final String EPOCH = "Epoch";
    public static final String MAGNITUDE = "V Magnitude";
    public static final String MAGNITUDE_UNCERTAINTY = "V Magnitude Uncertainty";
    public static final String FLUXES = "Other Fluxes";

    private final CosiConstrainedSelection<String> fEquinox = CosiConstrainedSelection.<String>builder(this, EQUINOX, true)
            .setLegalValues("J2000")
            .setInitialValue("J2000")
            .build();
    private final CosiConstrainedDouble fRaProperMotion = new CosiConstrainedDouble(this, RA_PM, false, null, null);
    private final CosiConstrainedDouble fDecProperMotion = new CosiConstrainedDouble(this, DEC_PM, false, null, null);
    private final CosiConstrainedDouble fEpoch = new CosiConstrainedDouble(this, EPOCH, false, 1900.0, 2100.0);
    private final CosiConstrainedDouble fMagnitude = new CosiConstrainedDouble(this, MAGNITUDE, false, -30.0, 40.0);
    private final CosiConstrainedDouble fMagnitudeUncertainty = new CosiConstrainedDouble(this, MAGNITUDE_UNCERTAINTY, false, 0.0, null);
    private final TinaCosiStringField fFluxes = new TinaCosiStringField(this, FLUXES, false);

    public HstFixedTarget() {
        setProperties(fName, fCoordinates, fEquinox, fRaProperMotion, fDecProperMotion, fEpoch,
                fMagnitude, fMagnitudeUncertainty, fFluxes);
        Cosi.completeInitialization(this, HstFixedTarget.class);
    }

    @Override
    public String getTypeName() {
        return "Fixed Target";
    }

    /** True when a proper motion is given in RA or Dec. */
    public boolean hasPM() {
        return fRaProperMotion.isSpecified() || fDecProperMotion.isSpecified();
    }

    public Double getMagnitude() {
        return fMagnitude.get();
    }

    public Double getMagnitudeUncertainty() {
        return fMagnitudeUncertainty.get();
    }

    public String getFluxes() {
        return fFluxes.get();
    }
}
