/*
 * A plan element that is either the proposal's editable draft or a numbered, generated execution
 * plan, told apart by the read-only Draft flag. Each plan owns one survey plan and one link
 * container, added as children at construction, while activities are looked up among its children.
 * The freezeGeneratedPlan constraint ties the editability of everything under those two
 * containers, and of the number, to the draft flag, so when it runs on a non-draft plan they are
 * locked.
 */
package edu.belsavel.roman.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.roman.apt.model.links.RomanLinkContainer;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;

/**
 * The draft plan of a Roman proposal, or an execution plan generated from it. A generated plan is
 * a frozen copy of the draft's survey plan and links, with the activities made from them; only
 * the withdrawal of its segments can still change.
 */
public class RomanExecutionPlan extends AbstractTinaDocumentElement implements RomanPlanProvider {

    public static final String NUMBER = "Number";
    public static final String DRAFT = "Draft";

    /**
     * Plan numbers have a lower bound of 1 and no upper bound.
     */
    private final CosiConstrainedInt fNumber = new CosiConstrainedInt(this, NUMBER, true, 1, null);
    private final CosiBooleanField fDraft = new CosiBooleanField(this, DRAFT, false);
    private final RomanSurveyPlan fSurveyPlan = new RomanSurveyPlan();
    private final RomanLinkContainer fLinkContainer = new RomanLinkContainer();

    public RomanExecutionPlan() {
        // Defaults are plan number 1 and draft; the draft flag is made non-editable as a property,
        // so within this class only setDraft changes it after construction.
        fNumber.set(1);
        fDraft.set(true);
        fDraft.setEditable(false);
        setProperties(fNumber, fDraft);
        add(fSurveyPlan);
        add(fLinkContainer);
        // Runs after every property and child is in place.
        Cosi.completeInitialization(this, RomanExecutionPlan.class);
    }

    @Override
    public String getTypeName() {
        // The name follows the draft flag: a draft reads "Draft Plan", and toString gives a
        // generated plan number 3 as "Execution Plan 3".
        return isDraft() ? "Draft Plan" : "Execution Plan";
    }

    @Override
    public String toString() {
        return isDraft() ? getTypeName() : getTypeName() + " " + getNumber();
    }

    @Override
    public boolean isDraft() {
        // Boolean.TRUE.equals treats a null flag as not a draft.
        return Boolean.TRUE.equals(fDraft.get());
    }

    void setDraft(boolean iDraft) {
        fDraft.set(iDraft);
    }

    @Override
    public Integer getNumber() {
        return fNumber.get();
    }

    public void setNumber(Integer iNumber) {
        fNumber.set(iNumber);
    }

    @Override
    public RomanActivities getActivities() {
        // The first RomanActivities child, or null while none has been added, as in a newly
        // constructed plan.
        return getChildren(RomanActivities.class).stream().findFirst().orElse(null);
    }

    @Override
    public RomanLinkContainer getLinkContainer() {
        return fLinkContainer;
    }

    @Override
    public RomanSurveyPlan getSurveyPlan() {
        return fSurveyPlan;
    }

    /** A generated plan's survey plan and links can't be edited. */
    @CosiConstraint
    private void freezeGeneratedPlan() {
        // Walks ALL descendants of both containers, then the containers and the number field; a
        // draft re-enables everything the same way.
        boolean lEditable = isDraft();
        for (TinaDocumentElement lElement : fSurveyPlan.getChildren(TinaDocumentElement.class, ALL)) {
            ((AbstractTinaDocumentElement) lElement).setEditable(lEditable);
        }
        for (TinaDocumentElement lElement : fLinkContainer.getChildren(TinaDocumentElement.class, ALL)) {
            ((AbstractTinaDocumentElement) lElement).setEditable(lEditable);
        }
        fSurveyPlan.setEditable(lEditable);
        fLinkContainer.setEditable(lEditable);
        fNumber.setEditable(lEditable);
    }
}
