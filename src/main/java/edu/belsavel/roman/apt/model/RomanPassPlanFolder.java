/*
 * Holds a Roman proposal's pass plans and offers one creation action, which makes a pass plan
 * numbered one past the highest pass-plan number in the folder. The action list is set before
 * Cosi.completeInitialization runs. getPassPlans returns the folder's RomanPassPlan children.
 */
package edu.belsavel.roman.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.CreationAction;

import java.util.List;

/**
 * The folder of a Roman proposal's pass plans.
 */
public class RomanPassPlanFolder extends AbstractTinaDocumentElement {

    public RomanPassPlanFolder() {
        fActions = List.of(new CreationAction<RomanPassPlan>(RomanPassPlan.class, this, "New Pass Plan", null,
                "Adds a pass plan: the observations one pass makes.") {
            @Override
            public RomanPassPlan makeInstance() {
                RomanPassPlan lPlan = new RomanPassPlan();
                // A pass plan with no number counts as 0. With plans numbered 2 and 5 the new plan
                // gets 6; with no plans, max() is empty, orElse(0) gives 0, and the new plan gets
                // 1.
                lPlan.setNumber(getChildren(RomanPassPlan.class).stream()
                        .mapToInt(p -> p.getNumber() == null ? 0 : p.getNumber()).max().orElse(0) + 1);
                return lPlan;
            }
        });
        Cosi.completeInitialization(this, RomanPassPlanFolder.class);
    }

    @Override
    public String getTypeName() {
        return "Pass Plans";
    }

    public List<RomanPassPlan> getPassPlans() {
        return getChildren(RomanPassPlan.class);
    }
}
