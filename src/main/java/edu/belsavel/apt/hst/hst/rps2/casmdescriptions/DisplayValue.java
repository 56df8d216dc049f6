package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

/**
 * A value for the <code>SchedulabilityDescription</code> display
 * value field.
 */
public class DisplayValue {

	/** the tag for the NO value */
	public static final String NO_TAG = "NO".intern();

	/** the NO value */
	public static final DisplayValue NO = new DisplayValue(NO_TAG);

	/** the tag for the YES value */
	public static final String YES_TAG = "YES".intern();

	/** the YES value */
	public static final DisplayValue YES = new DisplayValue(YES_TAG);

	/* the tag */
	private String fTag = null;

	/**
	 * Constructor.
	 * 
	 * @param iTag	the tag for the value
	 */
	private DisplayValue(String iTag) {
		// Private, so NO and YES are the only instances and values from getValue can be compared
		// with ==.
		fTag = iTag;
	}

	/**
	 * Gets the value for a specified tag, ignoring case.
	 * 
	 * @param iValueTag	the value tag
	 * @return					the value for the specified tag
	 * 
	 * @throws CasmDescriptionException thrown if the tag is not
	 *				recognized
	 */
	public static final DisplayValue getValue(String iValueTag)
		throws CasmDescriptionException
	{
		DisplayValue lExportValue = null;
		// Matching ignores case, so "yes" and "Yes" both give YES. A null or unknown tag throws
		// instead of returning null.
		if (NO_TAG.equalsIgnoreCase(iValueTag)) {
			lExportValue = NO;
		} else if (YES_TAG.equalsIgnoreCase(iValueTag)) {
			lExportValue = YES;
		} else {
			throw
				new CasmDescriptionException(
					iValueTag + " display value tag not recognized.");
		}
		return lExportValue;
	}

	/**
	 * Gets the value as a string.
	 * 
	 * @return	the value as a string
	 */
	@Override
	public String toString() {
		return fTag;
	}
}
