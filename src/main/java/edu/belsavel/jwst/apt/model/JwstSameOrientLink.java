package edu.belsavel.jwst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgSameOrientLink;

/**
 * Visits done at one V3 position angle.
 */
public class JwstSameOrientLink extends JwstVisitsLink implements PcgSameOrientLink {

    public JwstSameOrientLink() {
        setProperties(fVisits);
        Cosi.completeInitialization(this, JwstSameOrientLink.class);
    }

    @Override
    public String getTypeName() {
        return "Same Orient Link";
    }

    /** "Same orient Visit 1:1, Visit 2:1", or the kind of link while it names no visit. */
    @Override
    public String toString() {
        if (!fVisits.isSpecified()) {
            return getTypeName();
        }
        return "Same orient " + fVisits.getValueAsString();
    }
}
