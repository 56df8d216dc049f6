package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Form;
import edu.belsavel.apt.hst.hst.rps2.lispforms.Rps2LispFormException;
import edu.belsavel.utilities.lisp.LispList;
import edu.belsavel.utilities.lisp.LispSymbol;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Wraps a Lisp orient related schedulability description form with
 * an appropriate precondition.
 */
public class OrientRelatedSchedulabilityDescriptionForm
	extends SchedulabilityDescriptionForm
{

	/* the orient related schedulability description */
	private OrientRelatedSchedulabilityDescription
		fOrientRelatedSchedulabilityDescription = null;

	/**
	 * The interned form roll range parameter name.
	 */
	public static final String ROLL_RANGE_FORM_PARAMETER_NAME
		= "roll-range".intern();

	/**
	 * Constructor.
	 * 
	 * @param iSourceForm		the source form
	 * @throws CasmDescriptionException	thrown if the form does not
	 *				match its contract
	 */
	protected OrientRelatedSchedulabilityDescriptionForm(Form iSourceForm)
		throws CasmDescriptionException
	{
		super(iSourceForm);
		// The roll range parameter is checked before its value is read.
		internalCheckFormParameters();

		// get the roll ranges
		Object lRollRangesObject
			= getParameterValue(ROLL_RANGE_FORM_PARAMETER_NAME);
		RollRange[] lRanges = null;
		// Only the nil symbol (stored by Form as its text) is accepted, compared ignoring case. It
		// gives an empty array.
		if (lRollRangesObject instanceof String) {
			if (!lRollRangesObject.toString().equalsIgnoreCase(Form.NIL_STRING)) {
				throw
					new CasmDescriptionException(
						"Roll range must be list of ranges or "
						+ Form.NIL_STRING
						+ "!");
			}
			lRanges = new RollRange[0];
		} else if (lRollRangesObject instanceof LispList){
			LispList lRollRangesLispList = (LispList) lRollRangesObject;
			List lRollRangesList = new Vector();
			Iterator iter = lRollRangesLispList.iterator();
			while (iter.hasNext()) {
				Object lRollRangeElement
					= iter.next();
				if (!(lRollRangeElement instanceof LispList)) {
					throw
						new CasmDescriptionException(
							"Roll range elment is not a LispList!");
				}
				LispList lRollRangeLispList = (LispList) lRollRangeElement;
				lRollRangesList.add(new RollRange(lRollRangeLispList));
			}
			lRanges = new RollRange[lRollRangesList.size()];
			for (int i = 0; i < lRollRangesList.size(); i++) {
				lRanges[i] = (RollRange) lRollRangesList.get(i);
			}
		} else {
			// Any value that is neither a symbol nor a list is rejected with the same message as a
			// non-nil symbol.
			throw
				new CasmDescriptionException(
					"Roll range must be list of ranges or "
					+ Form.NIL_STRING
					+ "!");
		}

		// set the new orient related schedulability description
		SchedulabilityDescription lSuperSchedulabilityDescription
					= getSchedulabilityDescription();
		// Rebuilds the description from the base fields plus the roll ranges. It then installs it
		// as the base description too, so both accessors start from the same object.
		fOrientRelatedSchedulabilityDescription
			= new DefaultOrientRelatedSchedulabilityDescription(
				lSuperSchedulabilityDescription.getComments(),
				lSuperSchedulabilityDescription.getConstraint(),
				lSuperSchedulabilityDescription.getConstraintCalculated(),
				lSuperSchedulabilityDescription.getDisplay(),
				lSuperSchedulabilityDescription.getPrintName(),
				lSuperSchedulabilityDescription.getSuitability(),
				lRanges);
		setSchedulabilityDescription(fOrientRelatedSchedulabilityDescription);
	}

	/**
	 * Checks the form parameters.
	 * 
	 * @throws CasmDescriptionException thrown if the parameter set
	 *		does not fulfill its contract
	 */
	@Override
	protected void checkFormParameters()
		throws CasmDescriptionException
	{
		// check the parameters
		internalCheckFormParameters();
	}

	/**
	 * Gets the roll ranges.  The ranges are in the same order as in
	 * the form.
	 * 
	 * @return	the roll ranges
	 */
	public final RollRange[] getRollRange() {
		// Empty when the form gave nil for the roll range.
		return fOrientRelatedSchedulabilityDescription.getRollRange();
	}

	/**
	 * Checks the roll range form parameter.
	 * 
	 * @throws CasmDescriptionException	thrown if the check fails
	 */
	private void internalCheckFormParameters()
		throws CasmDescriptionException
	{

		// check the parameters
		try {
			checkFormParameter(ROLL_RANGE_FORM_PARAMETER_NAME);
		} catch (
			Rps2LispFormException lException)
		{
			throw new
				CasmDescriptionException(lException.getMessage());
		}
	}
	
	/**
	 * Gets the description as a string.
	 * 
	 * @return	the description as a string
	 */
	@Override
	public String toString() {
		return fOrientRelatedSchedulabilityDescription.toString();
	}

	/**
	 * Gets the orient related schedulability description.
	 * 
	 * @return	the orient related schedulability description
	 */
	protected final OrientRelatedSchedulabilityDescription
		getOrientRelatedSchedulabilityDescription()
	{
		return fOrientRelatedSchedulabilityDescription;
	}

	/**
	 * Sets the orient related schedulability description.
	 * 
	 * @param iOrientRelatedSchedulabilityDescription
	 *		the orient related schedulability description
	 */
	protected final void setOrientRelatedSchedulabilityDescription(
		OrientRelatedSchedulabilityDescription iOrientRelatedSchedulabilityDescription)
	{
		fOrientRelatedSchedulabilityDescription =
			iOrientRelatedSchedulabilityDescription;
	}

}
