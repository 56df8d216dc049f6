/*
 * Folder of fixed targets whose only action creates a RomanFixedTarget and numbers it through
 * RomanProposalSpecification.nextTargetNumber, given this folder.
 */
package edu.belsavel.roman.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.CreationAction;

import java.util.List;

/**
 * The folder of a Roman proposal's fixed targets.
 */
public class RomanFixedTargetFolder extends AbstractTinaDocumentElement {

    public RomanFixedTargetFolder() {
        fActions = List.of(new CreationAction<RomanFixedTarget>(RomanFixedTarget.class, this, "New Fixed Target", null,
                "Adds a target at a fixed position on the sky.") {
            @Override
            public RomanFixedTarget makeInstance() {
                RomanFixedTarget lTarget = new RomanFixedTarget();
                // RomanFixedTargetFolder.this is the folder; a plain this here would be the
                // anonymous action.
                lTarget.setNumber(RomanProposalSpecification.nextTargetNumber(RomanFixedTargetFolder.this));
                return lTarget;
            }
        });
        Cosi.completeInitialization(this, RomanFixedTargetFolder.class);
    }

    @Override
    public String getTypeName() {
        return "Fixed Targets";
    }
}
