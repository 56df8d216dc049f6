/*
 * Builds an absolute-orient schedulability description from a parsed Lisp form. The superclass
 * constructor reads the generic orient-related fields. This constructor then replaces the stored
 * description with a DefaultAbsoluteOrientSchedulabilityDescription that holds the same comments,
 * constraint, display, print name, suitability and roll ranges.
 */
package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Form;

public class AbsoluteOrientSchedulabilityDescriptionForm extends  OrientRelatedSchedulabilityDescriptionForm implements AbsoluteOrientSchedulabilityDescription {

    public AbsoluteOrientSchedulabilityDescriptionForm(Form iSourceForm) throws CasmDescriptionException {
        super(iSourceForm);
        OrientRelatedSchedulabilityDescription lSuperDescription = getOrientRelatedSchedulabilityDescription();
        // The replacement's constructor throws CasmDescriptionException unless the constraint
        // equals AbsoluteOrientSchedulabilityDescription.CONSTRAINT, ignoring case, so a form with
        // any other constraint fails here.
        this.setOrientRelatedSchedulabilityDescription(new DefaultAbsoluteOrientSchedulabilityDescription(
                                                                                            lSuperDescription.getComments(), 
                                                                                            lSuperDescription.getConstraint(), 
                                                                                            lSuperDescription.getConstraintCalculated(), 
                                                                                            lSuperDescription.getDisplay(), 
                                                                                            lSuperDescription.getPrintName(), 
                                                                                            lSuperDescription.getSuitability(), 
                                                                                            lSuperDescription.getRollRange()));
    }
}
