package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

/**
 * A fixed set of roll range types. The constructor is private, so only these three instances exist
 * and they can be compared by identity.
 */
public class RollRangeType {
	
	/**
	 * Tag for this type of roll range.
	 */
	public static final String TARGET_TAG = ":TARGET".intern();
	
	/**
	 * Type of roll range.
	 */
	public static final RollRangeType TARGET =
	new RollRangeType(RollRangeType.TARGET_TAG);
	
	/**
	 * Tag for this type of roll range.
	 */
	public static final String TWOGYRO_TAG = ":2-GYRO".intern();
	
	/**
	 * Type of roll range.
	 */
	public static final RollRangeType TWOGYRO =
	new RollRangeType(RollRangeType.TWOGYRO_TAG);
	
	/**
	 * Tag for this type of roll range.
	 */
	public static final String TWOGYRO_LOW_VIS_TAG = ":2-GYRO-LOW-VIS".intern();
	
	/**
	 * Type of roll range.
	 */
	public static final RollRangeType TWOGYRO_LOW_VIS =
	new RollRangeType(RollRangeType.TWOGYRO_LOW_VIS_TAG);
	
	/**
	 * Type of roll range.
	 */
	private String fType = null;
	
	/**
	 * Private constructor.
	 * 
	 * @param iTag The type tag to be set in this instance.
	 */
	private RollRangeType(String iTag)
	{
		// toString returns this tag, leading colon included.
		fType = iTag;
	}
	
	/**
	 * Static accessor for the type matching the specified tag.
	 * 
	 * @param iTypeTag The type tag, compared ignoring case.
	 * 
	 * @return Some RollRangeType instance, e.g.,
	 * {@link RollRangeType#TARGET}.
	 * 
	 * @exception CasmDescriptionException Thrown if the tag is not recognized.
	 */
	public static final RollRangeType getType (String iTypeTag)
	throws CasmDescriptionException
	{
		RollRangeType lExportValue = null;
		
		// Tags are compared ignoring case. A null tag matches nothing and ends in the exception,
		// with "null" in its message.
		if (RollRangeType.TARGET_TAG.equalsIgnoreCase(iTypeTag))
		{
			lExportValue = RollRangeType.TARGET;
		}
		else if (RollRangeType.TWOGYRO_TAG.equalsIgnoreCase(iTypeTag))
		{
			lExportValue = RollRangeType.TWOGYRO;
		}
		else if (RollRangeType.TWOGYRO_LOW_VIS_TAG.equalsIgnoreCase(iTypeTag))
		{
			lExportValue = RollRangeType.TWOGYRO_LOW_VIS;
		}
		else
		{
			throw new CasmDescriptionException(
					iTypeTag +
					" roll range type tag not recognized.");
		}
		
		return lExportValue;
	}
	
	/**
	 * Retrieves the displayable version of any instance of
	 * this class.
	 * 
	 * @return The displayable version of this instance.
	 */
	@Override
	public String toString() { return fType; }
}
