package edu.belsavel.jwst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.model.Targets;
import edu.belsavel.tina.model.CreationAction;

import java.util.List;

/**
 * The targets folder of a JWST proposal, holding its fixed targets.
 */
public class JwstTargets extends Targets {

    public JwstTargets() {
        fActions = List.of(new CreationAction<>(JwstFixedTarget.class, this, "New Fixed Target", null,
                "Adds a target at a fixed position on the sky."));
        Cosi.completeInitialization(this, JwstTargets.class);
    }
}
