/*
 * Holds the links of a proposal and offers four creation actions, one per link kind. Each action
 * pairs a link class with this folder as its parent, a menu label and a description.
 */
package edu.belsavel.jwst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.CreationAction;

import java.util.List;

/**
 * The folder of the links between a JWST proposal's visits: scheduling requirements that tie two
 * or more visits together.
 */
public class JwstLinks extends AbstractTinaDocumentElement {

    public JwstLinks() {
        // List.of makes the action list immutable, so the four kinds offered are fixed when the
        // folder is built. Adding a link kind means adding an entry here.
        fActions = List.of(
                new CreationAction<>(JwstAfterLink.class, this, "New After Link", null,
                        "Adds a link that schedules a visit after another one."),
                new CreationAction<>(JwstGroupWithinLink.class, this, "New Group Within Link", null,
                        "Adds a link that schedules visits within a time of each other, in order if asked."),
                new CreationAction<>(JwstOrientFromLink.class, this, "New Orient From Link", null,
                        "Adds a link that offsets a visit's V3 position angle from another one's."),
                new CreationAction<>(JwstSameOrientLink.class, this, "New Same Orient Link", null,
                        "Adds a link that gives visits one V3 position angle."));
        // This runs last, after fActions is assigned, so initialization sees the finished action
        // list.
        Cosi.completeInitialization(this, JwstLinks.class);
    }

    @Override
    public String getTypeName() {
        return "Links";
    }
}
