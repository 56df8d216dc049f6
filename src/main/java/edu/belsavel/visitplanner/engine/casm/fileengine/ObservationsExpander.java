package edu.belsavel.visitplanner.engine.casm.fileengine;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.SpikeProposal;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeTicData;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;
import edu.belsavel.utilities.primitives.Base36Number;
import edu.belsavel.visitplanner.engine.casm.CasmVisit;

import gov.nasa.gsfc.util.MessageLogger;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Splits visits into expansions of at most BASE_NUM_ORBITS prime orbits each. Every expansion gets
 * a two-digit base-36 id, numbered consecutively across a proposal's visits. One instance is kept
 * per proposal.
 */
public class ObservationsExpander {
	/**
	 * The base number of orbits in every expanded visit.
	 */
	private static final int BASE_NUM_ORBITS = 2;

	/**
	 * Returns the number of different visits this visit expands into.
	 * This returns 0 if the visit has no prime orbits.
	 * 
	 * @return The number of expanded visits, or 0 if this visit is not expanded
	 *         at all.
	 */
	public static int getNumberOfExpansions(final SpikeVisit iGetMyExpansions) {
		// The int count is widened to double so the division is not truncated before Math.ceil.
		final double lPrimeOrbitCount = iGetMyExpansions.getSpikeNumPrimeOrbits();

		// BASE_NUM_ORBITS prime orbits is the base for expanded visits; the
		// remainder is rounded up. For example, 3 orbits is one full expansion
		// with two orbits and one expansion with only one orbit, meaning a
		// total expansion count of 2.
		return (int) Math.ceil(lPrimeOrbitCount / BASE_NUM_ORBITS);
	}

	/**
	 * All but the last expanded visit have BASE_NUM_ORBITS orbits; the last
	 * expansion gets the remaining orbits. Since all but the last expansion
	 * have the same number of orbits, the last visit's orbits can be computed
	 * without iterating through each orbit and exposure.
	 */
	static int getLastVisitNumOrbits(final SpikeVisit iSpikeVisit) {
		final int iNumOrbits = iSpikeVisit.getSpikeNumPrimeOrbits();

		// For 5 orbits there are 3 expansions, giving 2 - (6 - 5) = 1. For 4 orbits, 2 - (4 - 4) =
		// 2. For any positive orbit count the result is between 1 and BASE_NUM_ORBITS.
		return BASE_NUM_ORBITS - (getNumberOfExpansions(iSpikeVisit) * BASE_NUM_ORBITS - iNumOrbits);
	}

	/**
	 * Takes the given visits and clones/expands them. Each expanded copy of
	 * the visit gets BASE_NUM_ORBITS orbits, except the last one, which gets
	 * the remaining orbits. The total number of orbits in the expanded copies
	 * of the visit equals the number of prime orbits in the original visit.
	 */
	public static CasmVisit[] expandVisits(final CasmVisit[] iVisits) {
		Vector<CasmVisit> lTempVisits= new Vector<CasmVisit>();
		for (int lVisitIndex= 0; lVisitIndex < iVisits.length; lVisitIndex++) {
			final CasmVisit lVisit = iVisits[lVisitIndex];
			final int lNumExpansions = getNumberOfExpansions(lVisit.getSpikeVisit());
			// This stays at BASE_NUM_ORBITS for every expansion except the last.
			int lOrbitsPerExpand = BASE_NUM_ORBITS;
			for (int lExpansion = 0; lExpansion < lNumExpansions; lExpansion++) {
				final String lVisitId= getVisitNumber(lVisit, lExpansion);
				// Each expansion is a separate clone with its own id and estimated TIC data.
				// Visits with zero expansions add nothing to the result.
				final CasmVisit lNewVisit= lVisit.clone();
				lNewVisit.setId(lVisitId);

				final SpikeVisit lSpikeVisit= lNewVisit.getSpikeVisit();
				final int lVisibility= lSpikeVisit.getSpikeOrbitalVisibility();

				// The last expansion gets the remaining orbits (see description
				// above).
				if (lExpansion == lNumExpansions - 1) {
					lOrbitsPerExpand = getLastVisitNumOrbits(lVisit.getSpikeVisit());
				}

				lNewVisit.setTicData(new SpikeTicData(SpikeTicData.makeEstimatedTicDataString(lSpikeVisit,
																							lVisibility,
																							lOrbitsPerExpand,
																							lVisitId,
																							true),
														true));
				lTempVisits.add(lNewVisit);
			}
		}

		// Copies the Vector into a typed array; the order is visit order, then expansion order.
		Object[] lTempArray= lTempVisits.toArray();
		CasmVisit[] lNewVisits= new CasmVisit[lTempArray.length];
		for(int i= 0; i < lTempArray.length; i++)
			lNewVisits[i]= (CasmVisit) lTempArray[i];
		return lNewVisits;
	}

	/**
	 * Returns the human-readable version of this visit's id.
	 * 
	 * @param iVisit
	 *            The visit to know the number of
	 * @param iExp
	 *            The expansion number of this visit [0-1296).
	 * @return A two digit number in {01-09, 0A-ZZ} (base36).
	 */
	public static String getVisitNumber(final CasmVisit iVisit, final int iExp) {
		return getVisitNumber(iVisit.getSpikeVisit(), iExp);
	}

	/**
	 * Returns the human-readable version of this visit's id.
	 * 
	 * @param iVisit
	 *            The visit to know the number of
	 * @param iExp
	 *            The expansion number of this visit [0-1296).
	 * @return A two digit number in {01-09, 0A-ZZ} (base36).
	 */
	public static String getVisitNumber(final SpikeVisit iVisit, final int iExp) {
		// Ids depend on each visit's position in the proposal when its expander was first built.
		// Only visits present at that time have a range in the map.
		return getExpanderForProposal(iVisit.getSpikeProposal())._getVisitNumber(iVisit, iExp);
	}

	private String _getVisitNumber(final SpikeVisit iVisit, final int iExp) {
		return convertToBase36(getIdRange(iVisit).getExpansionId(iExp));
	}

	/**
	 * Converts a number to a two-digit, upper-case base36 string.
	 * 
	 * @param iNumber
	 *            The number to convert
	 * @return The two-digit base36 string, or "ZZ" if the number does not fit.
	 */
	public static String convertToBase36(final int iNumber) {
		// Values below 10 get a leading zero, so 5 gives "05". Above that, 37 gives digits 1 and
		// 1, so "11", and 1295 gives "ZZ".
		if (iNumber < 10) {
			return "0" + iNumber;
		}

		if (iNumber < (Character.MAX_RADIX * Character.MAX_RADIX)) {

			final int lFirstDigit = (int) Math.floor(iNumber / Character.MAX_RADIX);
			final int lSecondDigit = iNumber - (lFirstDigit * Character.MAX_RADIX);
			return "" + Character.toUpperCase(Character.forDigit(lFirstDigit, Character.MAX_RADIX)) +
					Character.toUpperCase(Character.forDigit(lSecondDigit, Character.MAX_RADIX));
		}

		// Out-of-range numbers are logged and returned as "ZZ" instead of throwing, so several
		// such numbers share that id.
		System.err.println("OBS EXPANSION ERROR: Cannot convert " + iNumber + " to Base-" + Character.MAX_RADIX);
		return "ZZ";
	}

	/**
	 * This static list grows by one entry for each distinct proposal object and is never cleared.
	 */
	private final static List<ObservationsExpander> EXPANDERS_CACHE = Lists.newArrayList();

	private static ObservationsExpander getExpanderForProposal(final SpikeProposal iProposal) {
		for (ObservationsExpander lExpander : EXPANDERS_CACHE) {
			// The match uses identity, so an equal but distinct proposal object gets its own
			// expander and its own ranges.
			if (lExpander.getProposal() == iProposal) {
				return lExpander;
			}
		}

		final ObservationsExpander lExpander = new ObservationsExpander(iProposal);
		EXPANDERS_CACHE.add(lExpander);
		return lExpander;
	}

	private final SpikeProposal fProposal;

	private final Map<SpikeVisit, VisitIdRange> fRanges = Maps.newHashMap();

	private ObservationsExpander(final SpikeProposal iProposal) {
		fProposal = Preconditions.checkNotNull(iProposal);
		MessageLogger.getInstance().writeDebug(this, "Allocating Visit Numbers for Proposal: " + fProposal);
		// Ranges are allocated in getSpikeVisits order, starting at 1 through NULL_RANGE. For
		// visits with 3, 0 and 4 orbits, the expansions are 2, 0 and 2, and the ranges are 1-2,
		// NULL and 3-4. Visits with no expansions consume no ids.
		VisitIdRange lCurrentRange = NULL_RANGE;
		for (SpikeVisit lVisit : iProposal.getSpikeVisits()) {

			final int lNumberOfExpansions = getNumberOfExpansions(lVisit);
			if (lNumberOfExpansions == 0) {
				MessageLogger.getInstance().writeDebug(this, lVisit + " is allocated NO visit numbers. It probably has a moving target, or is Coordinate Parallel");
				fRanges.put(lVisit, NULL_RANGE);
				continue;
			}

			lCurrentRange = lCurrentRange.subsequentRange(lNumberOfExpansions);
			MessageLogger.getInstance().writeDebug(this, lVisit + " is allocated visit numbers " + lCurrentRange);
			fRanges.put(lVisit, lCurrentRange);
		}
	}

	private SpikeProposal getProposal() {
		return fProposal;
	}

	private VisitIdRange getIdRange(final SpikeVisit iId) {
		return fRanges.get(iId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "Observation Expander for " + fProposal;
	}

	/**
	 * A NULL range, this will always create a valid id-range when we try to
	 * give it a subsequent range.
	 */
	protected static final VisitIdRange NULL_RANGE = new VisitIdRange(1, 1) {

		@Override
		public VisitIdRange subsequentRange(final int iNumberOfExpansions) {
			return new VisitIdRange(1, iNumberOfExpansions);
		}

		@Override
		public int getExpansionId(final int iExp) {
			throw new IllegalArgumentException("Can't do this on null.");
		}

		@Override
		public String toString() {
			return "NULL Range";
		}

	};

	protected static class VisitIdRange {

		private final int fStartOfRange;
		private final int fLengthOfRange;

		/**
		 * Creates a range of id's, starting at iStartOfRange and being
		 * iLengthOfRange long.
		 * 
		 * @param iStartOfRange
		 * @param iLengthOfRange
		 */
		public VisitIdRange(final int iStartOfRange, final int iLengthOfRange) {
			fStartOfRange = checkRange(iStartOfRange);
			fLengthOfRange = checkRange(iLengthOfRange);
		}

		/**
		 * Returns the id for the index given.
		 * 
		 * @param iExp
		 *            The expansion number of this visit [0-1296).
		 * @return An integer that is the id of the expansion requested.
		 */
		public int getExpansionId(final int iExp) {
			// The expansion number must be in [0, length); checkRange also rejects negative
			// values.
			Preconditions.checkArgument(checkRange(iExp) < fLengthOfRange, "Can't get an id outside of the range. Requested id for expansion number " + iExp + " on range " + this);
			// The resulting id must also stay below Base36Number.MAX_VALUE.
			return checkRange(fStartOfRange + iExp);
		}

		/**
		 * Returns a range of the given size immediately following this one.
		 * 
		 * @return
		 */
		public VisitIdRange subsequentRange(final int iNumberOfExpansions) {
			// The next range starts right after this one's last id. For example, 1-2 is followed
			// by a range starting at 3.
			return new VisitIdRange(fStartOfRange + fLengthOfRange, iNumberOfExpansions);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String toString() {
			// The end shown is inclusive: start 3 with length 2 prints "3-4".
			return "" + fStartOfRange + "-" + (fLengthOfRange + fStartOfRange - 1);
		}

		private final static int checkRange(final int iToCheck) {
			// Zero passes this check; the accepted range is 0 up to Base36Number.MAX_VALUE,
			// exclusive.
			Preconditions.checkArgument(iToCheck >= 0, "Number was: " + iToCheck + " but must be positive");
			Preconditions.checkArgument(iToCheck < Base36Number.MAX_VALUE, "Number was: " + iToCheck + " but must be less than ZZ (which is " + Base36Number.MAX_VALUE + " in base 10)");
			return iToCheck;
		}

	}

}
