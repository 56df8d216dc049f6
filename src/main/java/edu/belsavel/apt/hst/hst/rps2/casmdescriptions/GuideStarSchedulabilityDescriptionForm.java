package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Form;

/**
 * Wraps a Lisp guide star schedulability description form with an
 * appropriate precondition.
 */
public class GuideStarSchedulabilityDescriptionForm
	extends OrientRelatedSchedulabilityDescriptionForm
	implements GuideStarSchedulabilityDescription
{

	/**
	 * Constructor.
	 * 
	 * @param iSourceForm		the source form
	 * @throws CasmDescriptionException	thrown if the form does not
	 *				match its contract
	 */
	public GuideStarSchedulabilityDescriptionForm(Form iSourceForm)
		throws CasmDescriptionException
	{
		// The superclass has already parsed the roll ranges. This replaces its description with a
		// guide-star one whose fields are all copied unchanged, roll ranges included.
		super(iSourceForm);
		OrientRelatedSchedulabilityDescription lSuperDescription
				= getOrientRelatedSchedulabilityDescription();
		setOrientRelatedSchedulabilityDescription(
			new DefaultGuideStarSchedulabilityDescription(
				lSuperDescription.getComments(),
				lSuperDescription.getConstraint(),
				lSuperDescription.getConstraintCalculated(),
				lSuperDescription.getDisplay(),
				lSuperDescription.getPrintName(),
				lSuperDescription.getSuitability(),
				lSuperDescription.getRollRange()));
	}
}
