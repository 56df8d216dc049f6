package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of the <code>SchedulabilityDescription</code>
 * interface.
 */
public class DefaultSchedulabilityDescription implements SchedulabilityDescription {

	/* the comments array */
	private String[] fComments = null;

	/* the constraint */
	private String fConstraint = null;

	/* whether or not the constraint was calculated */
	private YN fConstraintCalculated = null;

	/* built-in print strings keyed by constraint name */
	private static final Map<String,String> CONSTRAINT_PRINT_NAMES;

	/* the display value */
	private DisplayValue fDisplay = null;

	/* the print name */
	private String fPrintName = null;

	/* the suitability lisp value */
	private Pcf fSuitability = null;

	static {
		// Keys are constraint names as they appear in the form. Several keys share one print
		// string. The Target Visibility entries hold an HTML anchor rather than plain text, so
		// getPrintString can return markup.
		CONSTRAINT_PRINT_NAMES = new HashMap<String,String>();
		CONSTRAINT_PRINT_NAMES.put("cvz", "CVZ");
		CONSTRAINT_PRINT_NAMES.put("dark", "Shadow");
		CONSTRAINT_PRINT_NAMES.put("at", "Between");
		CONSTRAINT_PRINT_NAMES.put("before", "Before");
		CONSTRAINT_PRINT_NAMES.put("after-abs", "After");
		CONSTRAINT_PRINT_NAMES.put("phase", "Phase");
		CONSTRAINT_PRINT_NAMES.put("absolute-orient", "Absolute Orient");
		CONSTRAINT_PRINT_NAMES.put(
			"sky-grid-absolute-orient", "Absolute Orient");
		CONSTRAINT_PRINT_NAMES.put(
			"orient-from-nominal", "Orient From Nominal");
		CONSTRAINT_PRINT_NAMES.put("sun-exclusion", "Sun");
		CONSTRAINT_PRINT_NAMES.put("moon-exclusion", "Moon");
		CONSTRAINT_PRINT_NAMES.put(
			"target-visibility",
			getConstraintUrl("Target Visibility", "Target-Visibility.html"));
		CONSTRAINT_PRINT_NAMES.put(
			"absolute-roll-restriction", "Combined Roll Restriction");
		CONSTRAINT_PRINT_NAMES.put(
			"fhst-orb-viewing",
			getConstraintUrl("Target Visibility", "Target-Visibility.html"));
		CONSTRAINT_PRINT_NAMES.put(
			"orb-viewing",
			getConstraintUrl("Target Visibility", "Target-Visibility.html"));
		CONSTRAINT_PRINT_NAMES.put(
			"sky-grid-orb-viewing",
			getConstraintUrl("Target Visibility", "Target-Visibility.html"));
		CONSTRAINT_PRINT_NAMES.put(
			"3gyro-obad-orb-viewing",
			getConstraintUrl("Target Visibility", "Target-Visibility.html"));
		CONSTRAINT_PRINT_NAMES.put("guide-star", "Guide Stars");
		CONSTRAINT_PRINT_NAMES.put("moss", "Moving Target");
		CONSTRAINT_PRINT_NAMES.put("rel-time-links", "Timing Link");
		CONSTRAINT_PRINT_NAMES.put("orient-from", "Orient From");
		CONSTRAINT_PRINT_NAMES.put("same-orient", "Same Orient");
		CONSTRAINT_PRINT_NAMES.put("rel-suitability", "Relative Windows");
		CONSTRAINT_PRINT_NAMES.put("abs-suitability", "Absolute Windows");
		CONSTRAINT_PRINT_NAMES.put("suitability", "Total Scheduling Windows");
		CONSTRAINT_PRINT_NAMES.put("low-sky-visibility", "Low Sky Visibility");
		CONSTRAINT_PRINT_NAMES.put("low-sky-window", "Low Sky Zodiacal Light");
		CONSTRAINT_PRINT_NAMES.put("low-sky", "Low Sky");
		CONSTRAINT_PRINT_NAMES.put("save-offset", "Save Offset");
		CONSTRAINT_PRINT_NAMES.put("use-offset", "Use Offset");
		CONSTRAINT_PRINT_NAMES.put("ephemeris-correction","Ephem Correct");
	}

	/**
	 * Constructor that takes values for all fields.
	 * 
	 * @param iComments		the comments for the description
	 * @param iConstraint	the constraint for the description
	 * @param iConstraintCalculated	whether or not the constraint
	 *								was calculated
	 * @param iDisplayValue	the display value for the description
	 * @param iPrintName		the print name for the description
	 * @param iSuitability		the suitability
	 */
	public DefaultSchedulabilityDescription(
		String[] iComments,
		String iConstraint,
		YN iConstraintCalculated,
		DisplayValue iDisplayValue,
		String iPrintName,
		Pcf iSuitability)
	{
		// Copies the array so later changes to the caller's array do not alter this description. A
		// null iComments throws NullPointerException here.
		fComments = new String[iComments.length];
		for (int i = 0; i < fComments.length; i++) {
			fComments[i] = iComments[i];
		}
		fConstraint = iConstraint;
		fConstraintCalculated = iConstraintCalculated;
		fDisplay = iDisplayValue;
		fPrintName = iPrintName;
		fSuitability = iSuitability;
	}

	/**
	 * Gets the comments as an array of strings (one comment in each
	 * element).
	 * 
	 * @return	the comments as an array of strings
	 */
	@Override
	public final String[] getComments() {
		// Returns a fresh copy on each call, so callers cannot change the stored comments through
		// the result.
		String[] lExportComments = new String[fComments.length];
		for (int i = 0; i < fComments.length; i++) {
			lExportComments[i] = fComments[i];
		}
		return lExportComments;
	}

	/**
	 * Gets the constraint name.
	 * 
	 * @return	the constraint name
	 */
	@Override
	public final String getConstraint() {
		return fConstraint;
	}

	/**
	 * Gets whether or not the constraint was calculated.
	 * 
	 * @return	whether or not the constraint was calculated
	 */
	@Override
	public final YN getConstraintCalculated() {
		return fConstraintCalculated;
	}

	/**
	 * Gets the display value.
	 * 
	 * @return	the display value
	 */	
	@Override
	public final DisplayValue getDisplay() {
		return fDisplay;
	}

	/**
	 * Gets the print name.
	 * 
	 * @return	the print name
	 */
	@Override
	public final String getPrintName() {
		return fPrintName;
	}

	/**
	 * Gets the print string.  The print name is returned if it is
	 * not empty; otherwise the built-in print string for this
	 * constraint name is returned, or, if there is none, the
	 * constraint name itself.
	 * 
	 * @return	the print string
	 */
	@Override
	public final String getPrintString() {
		// Fallback order is the explicit print name, then the built-in table, then the raw
		// constraint name. An empty string counts as missing at each step. For example, an empty
		// print name with constraint "dark" gives "Shadow", and an unknown constraint "foo" gives
		// "foo". A null constraint with no print name yields null, because HashMap.get(null) finds
		// no entry.
		String lPrintString = fPrintName;
		if ((lPrintString == null) || (lPrintString.length() == 0)) {
			lPrintString = CONSTRAINT_PRINT_NAMES.get(fConstraint);
		}
		if ((lPrintString == null) || (lPrintString.length() == 0)) {
			lPrintString = fConstraint;
		}
		return lPrintString;

	}

	/**
	 * Gets this schedulability description's suitability.
	 * 
	 * @return	the suitability
	 */
	@Override
	public final Pcf getSuitability() {
		return fSuitability;
	}

	/**
	 * Gets an HTML link to the documentation page for the given constraint
	 */
	private static String getConstraintUrl(String iConstraintText, String iConstraintURL) {

		// Both arguments are inserted as given between a fixed documentation base and the closing
		// tag.
		return "<a href=\""
				+ "https://help.example/documentation/"
				+ iConstraintURL
				+ "\">"
				+ iConstraintText
				+ "</a>";
	}

	/**
	 * Gets the parsed schedulability description as a string.
	 * 
	 * @return	the parsed schedulability description as a string
	 */
	@Override
	public String toString() {
		// Mirrors the form layout: the form name, then one tab-indented ":parameter value" line
		// per field. Uses the platform line separator, so the text differs between platforms. Null
		// fields print as "null".
		String lString
				= SchedulabilityDescriptionForm.FORM_NAME
				+ System.getProperty("line.separator")
				+ "\t :"
				+SchedulabilityDescriptionForm.CONSTRAINT_FORM_PARAMETER_NAME
				+ " "
				+ fConstraint

				+ System.getProperty("line.separator")
				+ "\t :"
				+SchedulabilityDescriptionForm.SUITABILITY_FORM_PARAMETER_NAME
				+ " "
				+ fSuitability

				+ System.getProperty("line.separator")
				+ "\t :"
				+SchedulabilityDescriptionForm.CONSTRAINT_CALCULATED_FORM_PARAMETER_NAME
				+ " "
				+ fConstraintCalculated

				+ System.getProperty("line.separator")
				+ "\t :"
				+SchedulabilityDescriptionForm.COMMENTS_FORM_PARAMETER_NAME
				+ " ";
		// Each comment goes on its own line with two tabs of indentation. With no comments, the
		// comments keyword line ends in a trailing space.
		for (int i = 0; i < fComments.length; i++) {
			lString += System.getProperty("line.separator")
					+ "\t\t"
					+ fComments[i];
		}

		lString += System.getProperty("line.separator")
				+ "\t :"
				+SchedulabilityDescriptionForm.DISPLAY_FORM_PARAMETER_NAME
				+ " "
				+ fDisplay;
		return lString;
	}
}
