package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

import edu.belsavel.utilities.lisp.LispList;
import edu.belsavel.utilities.lisp.LispSymbol;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A Piecewise Constant Function (<code>Pcf</code>).  A
 * <code>Pcf</code> is a sequence of date/value pairs; each value
 * holds from its date until the date of the next pair.  The date
 * of the first pair must be minus infinity.
 */
public class Pcf {

	/* the values */
	private PcfValue[] fValues = null;

	/**
	 * Constructor that takes a list of values.
	 * 
	 * @param iValuesList	the list of values
	 * @throws CasmDescriptionException	thrown if the values list
	 *							is invalid
	 */
	public Pcf(LispList iValuesList) throws CasmDescriptionException {

		// parse the values list into a vector
		List lValuesList = new Vector();
		// Elements alternate date, value, date, value, so four symbols give two PcfValues. An
		// empty list throws, and so does a first date that is not minus infinity.
		Iterator iter = iValuesList.iterator();
		PcfValue lPcfValueToAdd = getFirstPcfValue(iter);
		if (lPcfValueToAdd == null) {
			throw
				new CasmDescriptionException(
					"There must be at least one PCF value!");
		}
		lValuesList.add(lPcfValueToAdd);
		// Stops at the first null, which only happens when the iterator is exhausted. An odd
		// element count throws inside getNextPcfValue.
		while (lPcfValueToAdd != null) {
			lPcfValueToAdd = getNextPcfValue(iter);
			if (lPcfValueToAdd != null) {
				lValuesList.add(lPcfValueToAdd);
			}
		}

		// transfer the vector to an array
		fValues = new PcfValue[lValuesList.size()];
		for (int i = 0; i < lValuesList.size(); i++) {
			fValues[i] = (PcfValue) lValuesList.get(i);
		}
	}

	/**
	 * Gets the first PCF value, whose date must be minus infinity.
	 * 
	 * @param iPcfList	an iterator through the PCF value list
	 * @return				the first PCF value or <code>null</code> if
	 *						the list is empty
	 */
	private static PcfValue getFirstPcfValue(Iterator iPcfList) throws CasmDescriptionException {
		// Null is passed back unchanged for an empty list so the constructor can report it.
		PcfValue lPcfValue = getNextPcfValue(iPcfList);
		if ((lPcfValue != null)
				&& (lPcfValue.getTruncatedJulianDate() != Double.NEGATIVE_INFINITY)) 
		{
			throw new CasmDescriptionException(
					"Date of first PCF value must be "
					+ PcfValue.MINUS_INFINITY_TAG());
		}
		return lPcfValue;
	}

	/**
	 * Gets the next PCF value.
	 * 
	 * @param iPcfList	an iterator through the PCF value list
	 * @return				the next PCF value or <code>null</code> if
	 *						the end of the list
	 */
	private static PcfValue getNextPcfValue(Iterator iPcfList) throws CasmDescriptionException {
		PcfValue lPcfValue = null;
		if (iPcfList.hasNext()) {
			// Only the element type is checked here; the text of each symbol is parsed by
			// PcfValue.
			Object lPcfDateElement = iPcfList.next();
			if (!(lPcfDateElement instanceof LispSymbol)) {
				throw new CasmDescriptionException("PCF date is not a double!");
			}
			String lPcfDateString = lPcfDateElement.toString();
			// A date with no value after it means the element count is odd.
			if (!iPcfList.hasNext()) {
				throw new CasmDescriptionException("PCF must have even number of elements!");
			}
			Object lPcfValueElement = iPcfList.next();
			if (!(lPcfValueElement instanceof LispSymbol)) {
				throw new CasmDescriptionException("PCF value is not a double!");
			}
			String lPcfValueString = lPcfValueElement.toString();
			lPcfValue = new PcfValue(lPcfDateString, lPcfValueString);
		}
		return lPcfValue;
	}

	/**
	 * Gets the PCF values.
	 * 
	 * @return	the PCF values
	 */
	public final PcfValue[] getPcfValues() {
		// Returns a copy of the array, so callers cannot replace stored values. The PcfValue
		// objects themselves are shared.
		PcfValue[] lExportValues = new PcfValue[fValues.length];
		for (int i = 0; i < fValues.length; i++) {
			lExportValues[i] = fValues[i];
		}
		return lExportValues;
	}

	/**
	 * Whether the PCF is schedulable throughout a time range. This
	 * method assumes that all time ranges are inclusive of the end
	 * points.
	 * 
	 * @param iStart	the start time of the time range
	 * @param iEnd	the end time of the time range
	 * @return		whether the PCF is schedulable throughout a
	 *				time range
	 */
	public final boolean isAlwaysSchedulable(Date iStart, Date iEnd) {
		// Compared in milliseconds, with both range ends inclusive.
		long lStartTime = iStart.getTime();
		long lEndTime = iEnd.getTime();
		boolean lAlwaysSchedulable = true;

		// get first PCF value that overlaps the time range
		int lFirstPcfValueIndex = -1;
		// Interval i runs from value i's date to value i+1's date. The last interval has no end.
		// The scan stops at the first interval overlapping the range.
		for (int i = 0; i < fValues.length; i++) {
			PcfValue lIntervalStartPcf = fValues[i];
			PcfValue lIntervalEndPcf = null;
			if (i < (fValues.length - 1)) {
				lIntervalEndPcf
					= fValues[i + 1];
			}
			if (pcfIntervalOverlapsTimeRange(
				lIntervalStartPcf, lIntervalEndPcf, lStartTime, lEndTime))
			{
				lFirstPcfValueIndex = i;
				break;
			}
		}

		// if there were no overlaps, the time range is not always
		// schedulable
		if (lFirstPcfValueIndex == -1) {
			lAlwaysSchedulable = false;
		}

		// elsewise, if the value for the first overlap is zero, the time
		// range is not always schedulable
		else if (fValues[lFirstPcfValueIndex].getValue() == 0) {
			lAlwaysSchedulable = false;
		}

		// elsewise, if there is only a single (schedulable) value, the
		// time range is always schedulable
		else if (fValues.length == 1) {
			lAlwaysSchedulable = true;
		}

		// elsewise, start with the value after the first overlapped one
		// and determine whether the time range is always schedulable or not
		else {
			// always schedulable until some overlapped value is unschedulable
			// or there are no more overlapped values
			lAlwaysSchedulable = true;
			// Later intervals are scanned in order, and the first one that no longer overlaps ends
			// the scan. For example, take value 1 from minus infinity and 0 from t=100. Range
			// [50,150] reaches the zero interval and gives false. Range [10,90] stops at t=100 and
			// gives true.
			for (int i = (lFirstPcfValueIndex + 1); i < fValues.length; i++) {
				PcfValue lIntervalStartPcf = fValues[i];
				PcfValue lIntervalEndPcf = null;
				if (i < (fValues.length - 1)) {
					lIntervalEndPcf
						= fValues[i + 1]; 
				}
	
				// once an interval no longer overlaps the time range,
				// return whether or not this is always schedulable
				if (!pcfIntervalOverlapsTimeRange(
					lIntervalStartPcf, lIntervalEndPcf, lStartTime, lEndTime)) 
				{
					return lAlwaysSchedulable;
				}
				if (lIntervalStartPcf.getValue() == 0) {
					lAlwaysSchedulable = false;
					return lAlwaysSchedulable;
				}
			}
		}
		return lAlwaysSchedulable;
	}

	/**
	 * Whether a <code>Pcf</code> interval between two values
	 * overlaps a specified time range.
	 * 
	 * @param iStartPcf	the first value
	 * @param iEndPcf		the last value
	 * @param iStartTime	the time range start
	 * @param iEndTime	the time range end
	 * @return				whether there is an overlap
	 */
	private static final boolean pcfIntervalOverlapsTimeRange(
		PcfValue iStartPcf,
		PcfValue iEndPcf,
		long iStartTime,
		long iEndTime)
	{
		// A null date leaves that side of the interval unbounded. The last interval, with no
		// iEndPcf, is open at the end. Both ends are inclusive, so interval [0,100] overlaps range
		// [100,200].
		Date lPcfIntervalStartDate = iStartPcf.getDate();
		long lPcfIntervalStartTime = 0;
		if (lPcfIntervalStartDate != null) {
			lPcfIntervalStartTime = lPcfIntervalStartDate.getTime();
		}
		Date lPcfIntervalEndDate = null;
		long lPcfIntervalEndTime = 0;
		if (iEndPcf != null) {
			lPcfIntervalEndDate = iEndPcf.getDate();
			if (lPcfIntervalEndDate != null) {
				lPcfIntervalEndTime = lPcfIntervalEndDate.getTime();
			}
		}
		boolean lOverlap = false;
		if (lPcfIntervalStartDate == null && lPcfIntervalEndDate == null) {
			lOverlap = true;
		}

		else if (
			lPcfIntervalStartDate == null && lPcfIntervalEndDate != null)
		{
			lOverlap = (lPcfIntervalEndTime >= iStartTime);
		}

		else if (
			lPcfIntervalStartDate != null && lPcfIntervalEndDate == null)
		{
			lOverlap = (lPcfIntervalStartTime <= iEndTime);
		}

		else if (lPcfIntervalStartDate != null && lPcfIntervalEndDate != null) {
			lOverlap
				= ((lPcfIntervalStartTime <= iEndTime)
					&& (lPcfIntervalEndTime >= iStartTime));
		}

		return lOverlap;
	}

	/**
	 * Gets a string representation of the values.
	 * 
	 * @return a string representation of the values
	 */
	@Override
	public String toString() {
		// The constructor guarantees at least one value, so index 0 always exists.
		String lString = "(" + fValues[0].toString();
		for (int i = 1; i < fValues.length; i++) {
			lString += (" " + fValues[i]);
		}
		lString += ")";
		return lString;
	}
}
