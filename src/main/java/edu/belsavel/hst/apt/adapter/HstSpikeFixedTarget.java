/*
 * Exposes an HST fixed target's coordinates to the CASM engine as J2000 right ascension and
 * declination in degrees, both read from the delegate's single coordinates value.
 */
package edu.belsavel.hst.apt.adapter;

import edu.belsavel.apt.model.FixedTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeFixedTarget;
import edu.belsavel.hst.apt.model.HstFixedTarget;

/** An HST fixed target as the CASM engine sees it: J2000 coordinates in degrees. */
public class HstSpikeFixedTarget extends HstSpikeTarget<HstFixedTarget> implements SpikeFixedTarget {

    @Override
    public double getSpikeJ2000RaDegrees() {
        return getDelegate().getCoordinates().ra().inDegrees();
    }

    @Override
    public String getSpikeJ2000RaDegreesPropertyName() {
        // Right ascension and declination come from one coordinates property, so both report the
        // same property name and any problem with either points at that one field.
        return FixedTarget.COORDINATES;
    }

    @Override
    public double getSpikeJ2000DecDegrees() {
        return getDelegate().getCoordinates().dec().inDegrees();
    }

    @Override
    public String getSpikeJ2000DecDegreesPropertyName() {
        return FixedTarget.COORDINATES;
    }
}
