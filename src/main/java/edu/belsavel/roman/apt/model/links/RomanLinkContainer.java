/*
 * Holds the links between the survey steps of one plan and offers an action to create each of the
 * five link types. RomanLink resolves its step numbers through this container's parent plan, so a
 * link finds its steps only while it sits in a container whose parent is a RomanPlanProvider.
 */
package edu.belsavel.roman.apt.model.links;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.roman.apt.model.RomanSurveyStep;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.CreationAction;

import java.util.List;

/**
 * The links between the survey steps of a plan.
 */
public class RomanLinkContainer extends AbstractTinaDocumentElement {

    public RomanLinkContainer() {
        // Each action creates its link type as a child of this container, with a menu label and a
        // description; the actions are set before completeInitialization runs.
        fActions = List.of(
                new CreationAction<>(RomanAfterLink.class, this, "New After Link", null,
                        "The second step starts a given delay after the first."),
                new CreationAction<>(RomanOrientFromLink.class, this, "New Orient From Link", null,
                        "The second step's V3PA is within a range of the first's."),
                new CreationAction<>(RomanSameOrientLink.class, this, "New Same Orient Link", null,
                        "The steps share one V3PA."),
                new CreationAction<>(RomanSequenceLink.class, this, "New Sequence Link", null,
                        "The steps run in order without interruption."),
                new CreationAction<>(RomanTimeSeriesLink.class, this, "New Time Series Link", null,
                        "The steps repeat in order, one period apart."));
        Cosi.completeInitialization(this, RomanLinkContainer.class);
    }

    @Override
    public String getTypeName() {
        return "Links";
    }

    public List<RomanLink> getLinks() {
        // Every child that is a RomanLink, whatever its subclass.
        return getChildren(RomanLink.class);
    }

    /** The sequence links that include the step. */
    public List<RomanSequenceLink> getSequenceLinksFor(RomanSurveyStep iStep) {
        // Membership is tested on the resolved steps, so numbers that name no step never match;
        // the result is empty when no sequence link includes the step.
        return getChildren(RomanSequenceLink.class).stream().filter(l -> l.getSurveySteps().contains(iStep)).toList();
    }
}
