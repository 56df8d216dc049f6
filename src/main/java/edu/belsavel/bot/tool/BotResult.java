/*
 * Holds one catalog check result as a row of display strings in a fixed array indexed by the
 * COLUMN_* constants, which serves as table data. Both constructors end in the string constructor,
 * which trims inputs and normalises unknown magnitudes; the BrightObjectTarget constructor also
 * keeps the target's N magnitude. The concern text drives the concern enum and the ordering, and
 * toString, which skips the date, supplies the key. The array is shared with callers through
 * getRowData.
 */
package edu.belsavel.bot.tool;

import com.google.common.collect.Ordering;

import edu.belsavel.bot.brightobjects.BrightObjectTarget;

public class BotResult implements BotCatalogResult {
	// Orders results by concern text (case-insensitive), then by aperture and
	// catalog result.
	public static final Ordering<BotResult> BY_CONCERN = new Ordering<BotResult>() {
		@Override
		public int compare(BotResult o1, BotResult o2) {
			return String.CASE_INSENSITIVE_ORDER.compare(o1.getConcern(), o2.getConcern());
		}
	};

	/**
	 * Reversed case-insensitive concern order puts Unknown before Science, Safe and Health; ties
	 * fall through to aperture and then to the catalog result comparator.
	 */
	public static Ordering<BotResult> BOT_RESULT_ORDERING =	//
	BotResult.BY_CONCERN//
			.reverse()//
			.compound(BotResult.BY_APERTURE)//
			.compound(BOT_CATALOG_RESULT_COMPARATOR);

	public static final String MAG_UNKNOWN_TEXT = "unknown";
	public static final String MAG_UNKNOWN_DISPLAY = "---";

	public static final String BOT_TOOLDATA = "BOT_TOOLDATA";

	/**
	 * The indices come from this counter in declaration order, giving 0 for concern up to 16 for
	 * date and a COLUMN_COUNT of 17; inserting a constant shifts every later index and the array
	 * size.
	 */
	static int col = 0;
	public static final int COLUMN_CONCERN = col++;
	public static final int COLUMN_APERTURE = col++;
	public static final int COLUMN_OBJECT_ID = col++;
	public static final int COLUMN_RA = col++;
	public static final int COLUMN_DEC = col++;
	public static final int COLUMN_CATALOG = col++;
	public static final int COLUMN_J_MAG = col++;
	public static final int COLUMN_H_MAG = col++;
	public static final int COLUMN_K_MAG = col++;
	public static final int COLUMN_FPG_MAG = col++;
	public static final int COLUMN_JPG_MAG = col++;
	public static final int COLUMN_V_MAG = col++;
	public static final int COLUMN_B_V_MAG = col++;
	public static final int COLUMN_SPECTRAL_TYPE = col++;
	public static final int COLUMN_SIGNAL = col++;
	public static final int COLUMN_REASON = col++;
	public static final int COLUMN_DATE = col++;
	public static final int COLUMN_COUNT = col;

	public static final String CATALOG = "Catalog";
	public static final String J_MAG = "J";
	public static final String H_MAG = "H";
	public static final String K_MAG = "K";
	public static final String FPG_MAG = "Fpg";
	public static final String JPG_MAG = "Jpg";
	public static final String V_MAG = "V";
	public static final String B_MINUS_V_MAG = "B-V";
	public static final String TYPE = "Type";
	public static final String DATE = "Date";

	protected String fValuesString = null;
	protected String[] fValuesArray = null;
	private Double fNMag;

	/**
	 * Magnitudes are passed H before J to match the parameter order of the string constructor,
	 * which stores them in the J and H columns.
	 */
	public BotResult( //
			final String iConcernType,//
			final String iAperture,//
			final BrightObjectTarget iTarget,//
			final String iSignal,//
			final String iReason,//
			final String iDate) {
		//
		this(iConcernType,//
				iAperture,//
				iTarget.getName(),//
				iTarget.getCoordinates().raToString(),//
				iTarget.getCoordinates().decToString(),//
				iTarget.getCatalogType(),//
				iTarget.getHMag(),//
				iTarget.getJMag(),//
				iTarget.getKMag(),//
				iTarget.getFpgMag(),//
				iTarget.getJpgMag(),//
				iTarget.getVMag(),//
				iTarget.getBMinusVMag(),//
				iTarget.getFormattedSpectralType(),//
				iSignal,//
				iReason,//
				iDate//
				);
		// Only this constructor sets the N magnitude; results built from strings return null from
		// getNMag.
		fNMag = iTarget.getNMag();
	}

	public BotResult(
			final String iConcernType,//
			final String iAperture,//
			final String iObjectID,//
			final String iRA,//
			final String iDEC,//
			final String iCatalog,//
			final String iHmag,//
			final String iJmag,//
			final String iKmag,//
			final String iFmag,//
			final String iJpgmag,//
			final String iVmag,//
			final String iBMinusVmag,//
			final String iSpectralType,//
			final String iSignal,//
			final String iReason, //
			final String iDate//
	) {
		// Every argument but the date is trimmed, so any null among them throws
		// NullPointerException; the date is stored as given and may be null.
		fValuesArray = new String[COLUMN_COUNT];
		fValuesArray[COLUMN_CONCERN] = iConcernType.trim();
		fValuesArray[COLUMN_APERTURE] = iAperture.trim();
		fValuesArray[COLUMN_OBJECT_ID] = iObjectID.trim();
		fValuesArray[COLUMN_RA] = iRA.trim();
		fValuesArray[COLUMN_DEC] = iDEC.trim();
		fValuesArray[COLUMN_CATALOG] = iCatalog.trim();
		fValuesArray[COLUMN_J_MAG] = formatMag(iJmag.trim());
		fValuesArray[COLUMN_H_MAG] = formatMag(iHmag.trim());
		fValuesArray[COLUMN_K_MAG] = formatMag(iKmag.trim());
		fValuesArray[COLUMN_FPG_MAG] = formatMag(iFmag.trim());
		fValuesArray[COLUMN_JPG_MAG] = formatMag(iJpgmag.trim());
		fValuesArray[COLUMN_V_MAG] = formatMag(iVmag.trim());
		fValuesArray[COLUMN_B_V_MAG] = formatMag(iBMinusVmag.trim());

		fValuesArray[COLUMN_SPECTRAL_TYPE] = iSpectralType.trim();

		fValuesArray[COLUMN_SIGNAL] = iSignal.trim();
		fValuesArray[COLUMN_REASON] = iReason.trim();
		fValuesArray[COLUMN_DATE] = iDate;
	}

	@Override
	public String toString() {
		StringBuffer sBuffer = new StringBuffer();
		// The separator goes before every field except index 0; date is the last column, so
		// skipping it leaves no trailing separator.
		for (int i = 0; i < fValuesArray.length; i++) {
			// Skip date column
			if (i == COLUMN_DATE) {
				continue;
			}
			if (i > 0) {
				sBuffer.append(", ");
			}
			sBuffer.append(fValuesArray[i]);
		}
		return sBuffer.toString();
	}

	/**
	 * The key covers every column except the date, so results differing only in date share a key,
	 * while setReason changes it.
	 */
	public String getKey() {
		return this.toString();
	}

	public int getPriority() {
		return 0;
	}

	public String getCatalog() {
		return fValuesArray[COLUMN_CATALOG];
	}

	@Override
	public String getObjectID() {
		return fValuesArray[COLUMN_OBJECT_ID];
	}

	@Override
	public String getRa() {
		return fValuesArray[COLUMN_RA];
	}

	@Override
	public String getDec() {
		return fValuesArray[COLUMN_DEC];
	}

	public String getSignal() {
		return fValuesArray[COLUMN_SIGNAL];
	}

	/**
	 * Unlike the constructor, this stores the reason without trimming.
	 */
	public void setReason(String iReason) {
		fValuesArray[COLUMN_REASON] = iReason;
	}

	public String getReason() {
		return getReason(false);
	}

	public void setDateResult(String iDate) {
		fValuesArray[COLUMN_DATE] = iDate;
	}

	public String getDateResult() {
		return fValuesArray[COLUMN_DATE];
	}

	public String getReason(boolean bHtml) {
		String sReason = fValuesArray[COLUMN_REASON];
		if (bHtml) {
			sReason = convertToHtml(sReason);
		}
		return sReason;
	}

	/**
	 * Line breaks become br tags inside an html wrapper, e.g. "a\nb" becomes
	 * "<html>\na<br>\nb</html>" for display in Swing labels or cells.
	 */
	public static String convertToHtml(String iConvertToHtml) {
		return "<html>\n" + iConvertToHtml.replace("\n", "<br>\n") + "</html>";
	}

	@Override
	public boolean hasConcern(BotGalexResult.Concern concern) {
		return concern == getConcernEnum();
	}

	@Override
	public BotGalexResult.Concern getConcernEnum() {
		// Health is tested first and the text is matched ignoring case; text matching none of the
		// four words raises IllegalArgumentException.
		if (hasHealthConcern()) {
			return BotGalexResult.Concern.HEALTH_SAFETY;
		} else if (hasUnknownConcern()) {
			return BotGalexResult.Concern.UNKNOWN;
		} else if (hasScienceConcern()) {
			return BotGalexResult.Concern.SCIENCE;
		} else if (isSafe()) {
			return BotGalexResult.Concern.SAFE;
		} else {
			throw new IllegalArgumentException("Don't have an Enum Concern. Text Concern was " + getConcern());
		}
	}

	public boolean hasHealthConcern() {
		return getConcern().equalsIgnoreCase("Health");
	}

	public boolean hasScienceConcern() {
		return getConcern().equalsIgnoreCase("Science");
	}

	public boolean isSafe() {
		return getConcern().equalsIgnoreCase("Safe");
	}

	public boolean hasUnknownConcern() {
		return getConcern().equalsIgnoreCase("Unknown");
	}

	/**
	 * "Unknown" in any case becomes "---"; any other value, e.g. "12.3", is returned trimmed.
	 */
	protected String formatMag(String iMag) {
		String sRetValue = "";
		if (iMag.trim().equalsIgnoreCase(MAG_UNKNOWN_TEXT)) {
			sRetValue = MAG_UNKNOWN_DISPLAY;
		} else {
			sRetValue = iMag.trim();
		}
		return sRetValue;
	}

	/**
	 * This is the internal array itself, so writes by a table model change this result and its
	 * key.
	 */
	public String[] getRowData() {
		return fValuesArray;
	}

	@Override
	public String getAperture() {
		return fValuesArray[COLUMN_APERTURE];
	}

	@Override
	public String getConcern() {
		return fValuesArray[COLUMN_CONCERN];
	}

	public Double getNMag() {
		return this.fNMag;
	}

}
