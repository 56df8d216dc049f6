/*
 * Holds a proposal's observations and offers one creation action, which builds an observation
 * already numbered one past the highest number among the observations present.
 */
package edu.belsavel.jwst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.model.toolinterfaces.AllVisitsContainer;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.CreationAction;

import java.util.List;

/**
 * The folder of a JWST proposal's observations, and so of all its visits.
 */
public class JwstObservations extends AbstractTinaDocumentElement implements AllVisitsContainer {

    public JwstObservations() {
        fActions = List.of(new CreationAction<JwstObservation>(JwstObservation.class, this, "New Observation", null,
                "Adds an observation, numbered after the last one.") {
            @Override
            public JwstObservation makeInstance() {
                JwstObservation lObservation = new JwstObservation();
                // The number is computed when the action runs, not when it is built, so each new
                // observation sees the observations that exist at that moment.
                lObservation.setNumber(nextNumber());
                return lObservation;
            }
        });
        Cosi.completeInitialization(this, JwstObservations.class);
    }

    @Override
    public String getTypeName() {
        return "Observations";
    }

    /** One more than the highest observation number: 1 for the first observation. */
    private int nextNumber() {
        int lHighest = 0;
        for (JwstObservation lObservation : getChildren(JwstObservation.class)) {
            Integer lNumber = lObservation.getNumber();
            // An observation without a number counts as 0: with numbers 1, 4 and one unset, the
            // highest is 4 and the new observation gets 5.
            lHighest = Math.max(lHighest, (lNumber == null) ? 0 : lNumber);
        }
        return lHighest + 1;
    }
}
