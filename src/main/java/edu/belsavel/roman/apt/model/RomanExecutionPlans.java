/*
 * Folder element for generated execution plans; getExecutionPlans returns those children that are
 * RomanExecutionPlan instances, and the folder shows as "Execution Plans".
 */
package edu.belsavel.roman.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;

import java.util.List;

/**
 * The folder of the execution plans generated for a Roman proposal.
 */
public class RomanExecutionPlans extends AbstractTinaDocumentElement {

    public RomanExecutionPlans() {
        Cosi.completeInitialization(this, RomanExecutionPlans.class);
    }

    @Override
    public String getTypeName() {
        return "Execution Plans";
    }

    public List<RomanExecutionPlan> getExecutionPlans() {
        return getChildren(RomanExecutionPlan.class);
    }
}
