package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

/**
 * Default implementation of the <code>SuitabilitySummary</code>
 * interface.
 */
public class DefaultSuitabilitySummary implements SuitabilitySummary {

	/* days with high suitability */
	private int fDaysHigh = 0;

	/* days with high/medium suitability */
	private int fDaysHighMed = 0;

	/* days with low/medium suitability */
	private int fDaysLowMed = 0;

	/* days with low suitability */
	private int fDaysLow = 0;

	/* messages */
	private String fMessages = null;

	/* visibility */
	private String fVisibility = null;

	/**
	 * Constructor that takes values for all fields.
	 * 
	 * @param iDaysHigh	the number of days with high scheduling
	 *					suitability
	 * @param iDaysHighMed	the number of days with high plus
	 *					medium scheduling suitability
	 * @param iDaysLowMed	the number of days with low plus medium
	 *					scheduling suitability
	 * @param iDaysLow			the number of days with low scheduling
	 *					suitability
	 * @param iMessages		any messages for the summary
	 * @param iVisibility		the visibility for the summary
	 */
	public DefaultSuitabilitySummary(
		int iDaysHigh,
		int iDaysHighMed,
		int iDaysLowMed,
		int iDaysLow,
		String iMessages,
		String iVisibility)
	{
		// Stored as given. Nothing here requires the counts to be non-negative or the combined
		// counts to agree with the single ones.
		fDaysHigh = iDaysHigh;
		fDaysHighMed = iDaysHighMed;
		fDaysLowMed = iDaysLowMed;
		fDaysLow = iDaysLow;
		fMessages = iMessages;
		fVisibility = iVisibility;
	}

	/**
	 * Gets the number of days with high scheduling suitability.
	 * 
	 * @return	the number of days with high scheduling suitability
	 */
	@Override
	public int getDaysHigh() {
		return fDaysHigh;
	}

	/**
	 * Gets the number of days with high/medium scheduling suitability.
	 * 
	 * @return	the number of days with high/medium scheduling suitability
	 */
	@Override
	public int getDaysHighMed() {
		return fDaysHighMed;
	}

	/**
	 * Gets the number of days with low/medium scheduling suitability.
	 * 
	 * @return	the number of days with low/medium scheduling suitability
	 */
	@Override
	public int getDaysLowMed() {
		return fDaysLowMed;
	}

	/**
	 * Gets the number of days with low scheduling suitability.
	 * 
	 * @return	the number of days with low scheduling suitability
	 */
	@Override
	public int getDaysLow() {
		return fDaysLow;
	}

	/**
	 * Gets the messages associated with this suitability summary.
	 * 
	 * @return	the messages associated with this suitability summary
	 */
	@Override
	public String getMessages() {
		return fMessages;
	}

	/**
	 * Gets the visibility for this suitability summary.
	 * 
	 * @return	the visibility for this suitability summary
	 */
	@Override
	public String getVisibility() {
		return fVisibility;
	}

	/**
	 * Gets the parsed suitability summary as a string.
	 * 
	 * @return	the parsed suitability summary as a string
	 */
	@Override
	public String toString() {
		// Only the four day counts are written; messages and visibility are left out. Unlike the
		// schedulability description text, this ends with a line separator.
		String lString
				= SuitabilitySummaryForm.FORM_NAME
				+ System.getProperty("line.separator")
				+ "\t :"
				+SuitabilitySummaryForm.DAYS_HIGH_PARAMETER_NAME
				+ " "
				+ fDaysHigh

				+ System.getProperty("line.separator")
				+ "\t :"
				+SuitabilitySummaryForm.DAYS_HIGH_MED_PARAMETER_NAME
				+ " "
				+ fDaysHighMed

				+ System.getProperty("line.separator")
				+ "\t :"
				+SuitabilitySummaryForm.DAYS_LOW_MED_PARAMETER_NAME
				+ " "
				+ fDaysLowMed

				+ System.getProperty("line.separator")
				+ "\t :"
				+SuitabilitySummaryForm.DAYS_LOW_PARAMETER_NAME
				+ " "
				+ fDaysLow

				+ System.getProperty("line.separator");
		return lString;
	}
}
