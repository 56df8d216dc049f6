/*
 * Models a fixed sky target as a set of named properties: the inherited name and coordinates, plus
 * equinox, proper motion, epoch, V magnitude, its uncertainty and other fluxes, all registered by
 * the constructor. The same object serves two tool interfaces. As OpFixedTarget it reports its
 * property names, a J2000 position read from the coordinates, and null position uncertainties. As
 * BotFixedTarget it hands out its coordinates through a method reference. Brightness leaves as a
 * new HstFluxInformation built from the current field values, so later edits do not change one
 * already returned.
 */
package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.model.FixedTarget;
import edu.belsavel.apt.model.toolinterfaces.bot.BotFixedTarget;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpFixedTarget;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpTargetPosition;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.astropos.J2000Position;

/**
 * An HST fixed target: name, J2000 position with its proper motion, and its brightness.
 */
public class HstFixedTarget extends FixedTarget implements OpFixedTarget, BotFixedTarget {

    /**
     * These names label the properties, and the get...PropertyName methods below return them, so
     * renaming one changes what the tools are told.
     */
    public static final String EQUINOX = "Equinox";
    public static final String RA_PM = "RA Proper Motion (mas/yr)";
    public static final String DEC_PM = "Dec Proper Motion (mas/yr)";
    public static final String EPOCH = "Epoch";
    public static final String MAGNITUDE = "V Magnitude";
    public static final String MAGNITUDE_UNCERTAINTY = "V Magnitude Uncertainty";
    public static final String FLUXES = "Other Fluxes";

    /**
     * Only J2000 is legal and it is the initial value, which is why getJ2000Position below can
     * pass the coordinates through without converting them.
     */
    private final CosiConstrainedSelection<String> fEquinox = CosiConstrainedSelection.<String>builder(this, EQUINOX, true)
            .setLegalValues("J2000")
            .setInitialValue("J2000")
            .build();
    /**
     * Neither proper motion has a bound on either side, since both bound arguments are null.
     */
    private final CosiConstrainedDouble fRaProperMotion = new CosiConstrainedDouble(this, RA_PM, false, null, null);
    private final CosiConstrainedDouble fDecProperMotion = new CosiConstrainedDouble(this, DEC_PM, false, null, null);
    /**
     * The epoch may only lie between 1900.0 and 2100.0.
     */
    private final CosiConstrainedDouble fEpoch = new CosiConstrainedDouble(this, EPOCH, false, 1900.0, 2100.0);
    private final CosiConstrainedDouble fMagnitude = new CosiConstrainedDouble(this, MAGNITUDE, false, -30.0, 40.0);
    /**
     * A negative uncertainty is out of range, and there is no upper limit.
     */
    private final CosiConstrainedDouble fMagnitudeUncertainty = new CosiConstrainedDouble(this, MAGNITUDE_UNCERTAINTY, false, 0.0, null);
    private final TinaCosiStringField fFluxes = new TinaCosiStringField(this, FLUXES, false);

    public HstFixedTarget() {
        // The inherited fName and fCoordinates are registered together with this class's own
        // fields, in the order given here.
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
        // One specified component is enough: with the RA proper motion set and the Dec proper
        // motion empty, this returns true.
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

    @Override
    public HstFluxInformation getFluxInformation() {
        // Each call builds a new object from the field values as they are now.
        return new HstFluxInformation(getMagnitude(), getMagnitudeUncertainty(), getFluxes());
    }

    // OpFixedTarget

    @Override
    public String getNamePropertyName() {
        return NAME;
    }

    @Override
    public String getFluxesPropertyName() {
        return FLUXES;
    }

    @Override
    public String getMagnitudePropertyName() {
        return MAGNITUDE;
    }

    @Override
    public String getMagnitudeUncertaintyPropertyName() {
        return MAGNITUDE_UNCERTAINTY;
    }

    @Override
    public Double getRaUncertaintyDegrees() {
        // A fixed target reports no RA uncertainty; the Dec value below is null as well.
        return null;
    }

    @Override
    public Double getDecUncertaintyDegrees() {
        return null;
    }

    @Override
    public OpTargetPosition getPosition() {
        // The anonymous position keeps no copy of the coordinates and reads them again on every
        // call, so it follows later edits.
        return new OpTargetPosition() {
            @Override
            public void resolvePosition(Object iContext, Object iTime) {
                // the coordinates are J2000 already
            }
        
            @Override
            public J2000Position getJ2000Position() {
                Coords lCoords = getCoordinates();
                // With no coordinates set, the position is null; otherwise RA and Dec are both
                // handed over in degrees.
                return (lCoords == null) ? null : new J2000Position(lCoords.ra().inDegrees(), lCoords.dec().inDegrees());
            }
        };
    }

    @Override
    public boolean isICRS() {
        return true;
    }

    @Override
    public boolean isRegionPosition() {
        return false;
    }

    @Override
    public String getCoordinatesPropertyName() {
        return COORDINATES;
    }

    @Override
    public String getDecUncDegreesPropertyName() {
        // This and the following property names are plain literals; none of them matches a
        // constant or field of this class.
        return "DecUncDegrees";
    }

    @Override
    public String getPositionTypePropertyName() {
        return "PositionType";
    }

    @Override
    public String getProvisionalCoordinatesPropertyName() {
        return "ProvisionalCoordinates";
    }

    @Override
    public String getRaUncDegreesPropertyName() {
        return "RaUncDegrees";
    }

    @Override
    public String getReferenceFramePropertyName() {
        return "ReferenceFrame";
    }

    // BotFixedTarget

    @Override
    public BotTargetPosition getBotTargetPosition() {
        // The method reference reads getCoordinates each time the position is asked for, not once
        // at this call.
        return this::getCoordinates;
    }
}
