package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Form;
import edu.belsavel.apt.hst.hst.rps2.lispforms.Rps2LispFormException;

/**
 * Wraps a Lisp schedulability description parameters form with an
 * appropriate precondition.
 */
public class DescriptionParametersForm
	extends Form
	implements DescriptionParameters
{

	/**
	 * The interned form name.
	 */
	public static final String FORM_NAME
		= "schedulability-description-parameters".intern();

	/**
	 * The interned form planning end parameter name.
	 */
	public static final String PLANNING_END_FORM_PARAMETER_NAME
		= "planning-end".intern();

	/**
	 * The interned form planning start parameter name.
	 */
	public static final String PLANNING_START_FORM_PARAMETER_NAME
		= "planning-start".intern();

	/**
	 * The interned form proposal parameter name.
	 */
	public static final String PROPOSAL_FORM_PARAMETER_NAME
		= "proposal".intern();

	/**
	 * The interned form visit parameter name.
	 */
	public static final String VISIT_FORM_PARAMETER_NAME
		= "visit".intern();

	/* the description parameters */
	private DescriptionParameters fDescriptionParameters = null;

	/**
	 * Constructor.
	 * 
	 * @param iSourceForm		the source form
	 * @throws CasmDescriptionException	thrown if the form does not
	 *				match its contract
	 */
	public DescriptionParametersForm(Form iSourceForm)
		throws CasmDescriptionException
	{
		super(iSourceForm);
		// Calls the private check rather than the overridable checkFormParameters, so a subclass
		// override cannot skip it during construction. The form name and all four parameters are
		// verified before any value is read.
		internalCheckFormParameters();
		int lProposal = 0;
		String lVisit = null;
		double lPlanningStart = 0;
		double lPlanningEnd = 0;

		// All four values must parse before the parameters object is built. Any failure aborts
		// construction as a CasmDescriptionException that keeps only the original message.
		try {
			lProposal
				= getIntParameter(PROPOSAL_FORM_PARAMETER_NAME);
			lVisit
				= getStringParameter(VISIT_FORM_PARAMETER_NAME);
			lPlanningStart
				= getDoubleParameter(
					PLANNING_START_FORM_PARAMETER_NAME);
			lPlanningEnd
				= getDoubleParameter(
					PLANNING_END_FORM_PARAMETER_NAME);
		} catch (Rps2LispFormException lException) {
			throw
				new CasmDescriptionException(
					"Could not parse CASM schedulability description parameters: "
					+ lException.getMessage());
		}
		// Every getter delegates to this object, which is assigned only once all four values were
		// read.
		fDescriptionParameters
			= new DefaultDescriptionParameters(
				lProposal,
				lVisit,
				lPlanningStart,
				lPlanningEnd);
	}

	/**
	 * Checks the form parameters.
	 * 
	 * @throws CasmDescriptionException thrown if the parameter set
	 *		does not fulfill its contract
	 */
	protected void checkFormParameters()
		throws CasmDescriptionException
	{
		// Runs the same checks as the constructor.
		internalCheckFormParameters();
	}
	
	/**
	 * Gets the planning end.
	 * 
	 * @return	the planning end
	 */
	@Override
	public final double getPlanningEnd() {
		return fDescriptionParameters.getPlanningEnd();
	}
	
	/**
	 * Gets the planning start.
	 * 
	 * @return	the planning start
	 */
	@Override
	public final double getPlanningStart() {
		return fDescriptionParameters.getPlanningStart();
	}

	/**
	 * Gets the proposal.
	 * 
	 * @return	the proposal
	 */
	@Override
	public final int getProposal() {
		return fDescriptionParameters.getProposal();
	}

	/**
	 * Gets the visit ID.
	 * 
	 * @return	the visit ID
	 */
	@Override
	public final String getVisit() {
		return fDescriptionParameters.getVisit();
	}
	
	/**
	 * Checks the form name and parameters.
	 * 
	 * @throws CasmDescriptionException	thrown if the check fails
	 */
	private void internalCheckFormParameters()
		throws CasmDescriptionException
	{
		try {
			// The name is checked first, so a form of the wrong kind is reported as such rather
			// than as a missing parameter.
			checkFormName(FORM_NAME);
			checkFormParameter(PLANNING_START_FORM_PARAMETER_NAME);
			checkFormParameter(PLANNING_END_FORM_PARAMETER_NAME);
			checkFormParameter(PROPOSAL_FORM_PARAMETER_NAME);
			checkFormParameter(VISIT_FORM_PARAMETER_NAME);
		} catch (
			Rps2LispFormException lException)
		{
			throw new
				CasmDescriptionException(lException.getMessage());
		}
	}

	/**
	 * Gets a string representation of the parameters.
	 * 
	 * @return	a string representation of the parameters
	 */
	@Override
	public String toString() {
		return fDescriptionParameters.toString();
	}

}
