package edu.belsavel.tina.model;

import edu.belsavel.roman.apt.model.requirements.RomanSpecialRequirement;
import edu.belsavel.roman.apt.model.requirements.RomanSpecialRequirementContainer;
import edu.belsavel.tina.form.FormModel;

import java.util.List;
import java.util.function.Supplier;

/**
 * The model of a form that edits the special requirements of whichever row of another table is
 * selected: the delegator hands the form the requirements container of that row (the current
 * source), the containers of all rows, and the requirement types the current row allows. The
 * suppliers are read on every call, so constraints reading them follow the selection.
 */
public class SrDelegatorFormModel implements FormModel {

    private final TinaDocumentElement fParent;
    private final Supplier<RomanSpecialRequirementContainer> fCurrent;
    private final Supplier<List<RomanSpecialRequirementContainer>> fAll;
    private final Supplier<List<Class<? extends RomanSpecialRequirement>>> fTypes;

    public SrDelegatorFormModel(TinaDocumentElement iParent, Supplier<RomanSpecialRequirementContainer> iCurrent,
            Supplier<List<RomanSpecialRequirementContainer>> iAll,
            Supplier<List<Class<? extends RomanSpecialRequirement>>> iTypes) {
        fParent = iParent;
        fCurrent = iCurrent;
        fAll = iAll;
        fTypes = iTypes;
    }

    /** The element whose form holds the delegator, e.g. the survey plan. */
    public TinaDocumentElement getParent() {
        return fParent;
    }

    /** The requirements container of the selected row, or null. */
    public RomanSpecialRequirementContainer getCurrentSrSource() {
        return fCurrent.get();
    }

    /** The containers of all rows, in row order. */
    public List<RomanSpecialRequirementContainer> getAllDelegees() {
        return fAll.get();
    }

    /** The requirement types the selected row allows; empty when none is selected. */
    public List<Class<? extends RomanSpecialRequirement>> getSupportedSRTypes() {
        return fTypes.get();
    }
}
