package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.CreationAction;

import java.util.List;
import java.util.TreeSet;

/**
 * The folder of an HST Phase I proposal's observations.
 */
public class Observations extends AbstractTinaDocumentElement {

    public Observations() {
        fActions = List.of(new CreationAction<>(Phase1Observation.class, this, "New Observation", null,
                "Adds an observation of one target with one instrument."));
        Cosi.completeInitialization(this, Observations.class);
    }

    @Override
    public String getTypeName() {
        return "Observations";
    }

    /** The children of class iClass directly in this folder. */
    public <T> List<T> getImmediateChildren(Class<T> iClass) {
        return getChildren(iClass);
    }

    /** The instruments the observations use, in alphabetical order: "COS, WFC3"; "" when none. */
    public String getInstruments() {
        TreeSet<String> lInstruments = new TreeSet<>();
        for (Phase1Observation lObservation : getImmediateChildren(Phase1Observation.class)) {
            if (lObservation.getInstrument() != null) {
                lInstruments.add(lObservation.getInstrument());
            }
        }
        return String.join(", ", lInstruments);
    }
}
