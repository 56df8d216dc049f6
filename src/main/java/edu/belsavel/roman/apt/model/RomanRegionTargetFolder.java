/*
 * Holds the proposal's region targets and offers one creation action. The new target gets the next
 * number from RomanProposalSpecification.nextTargetNumber.
 */
package edu.belsavel.roman.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.CreationAction;

import java.util.List;

/**
 * The folder of a Roman proposal's region targets.
 */
public class RomanRegionTargetFolder extends AbstractTinaDocumentElement {

    public RomanRegionTargetFolder() {
        fActions = List.of(new CreationAction<RomanRegionTarget>(RomanRegionTarget.class, this, "New Region Target",
                null, "Adds a target that is a region of the sky, given by its vertices.") {
            @Override
            public RomanRegionTarget makeInstance() {
                RomanRegionTarget lTarget = new RomanRegionTarget();
                // The number is computed from this folder's document and counts fixed and region
                // targets together, so a new region target never reuses an existing target's
                // number. A folder not yet in a Roman proposal gives 1.
                lTarget.setNumber(RomanProposalSpecification.nextTargetNumber(RomanRegionTargetFolder.this));
                return lTarget;
            }
        });
        Cosi.completeInitialization(this, RomanRegionTargetFolder.class);
    }

    @Override
    public String getTypeName() {
        return "Region Targets";
    }
}
