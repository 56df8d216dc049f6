/*
 * Sets up the targets folder with two creation actions, one for fixed targets and one for solar
 * system targets, then finishes framework initialization; getFixedTargets then reads the fixed
 * targets back out of the folder's children.
 */
package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.model.Targets;
import edu.belsavel.apt.model.toolinterfaces.bot.BotTargets;
import edu.belsavel.tina.model.CreationAction;

import java.util.List;

/**
 * The targets folder of an HST proposal, holding its fixed and solar system targets.
 */
public class HstTargets extends Targets implements BotTargets {

    public HstTargets() {
        fActions = List.of(
                new CreationAction<>(HstFixedTarget.class, this, "New Fixed Target", null,
                        "Adds a target at a fixed position on the sky."),
                new CreationAction<>(HstSolarSystemTarget.class, this, "New Solar System Target", null,
                        "Adds a moving target in the solar system."));
        Cosi.completeInitialization(this, HstTargets.class);
    }

    // BotTargets

    @Override
    public List<HstFixedTarget> getFixedTargets() {
        // Only children of class HstFixedTarget are returned, so solar system targets in the same
        // folder do not appear in this list.
        return getChildren(HstFixedTarget.class);
    }
}
