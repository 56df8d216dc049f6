/*
 * Shared string keys that catalog clients use both as targets of their column maps and as keys of
 * the per-target magnitude map, plus sentinel values marking missing magnitudes. Types
 * implementing this interface use the names unqualified.
 */
package edu.belsavel.apt.multimagcatalogclients;

public interface TargetProperties {
	public final static String TARGET_NAME = "TargetName";
	public final static String POS_RA = "PosRa";
	public final static String POS_RA_ERR = "PosRaErr";
	public final static String POS_RA_PM = "PosRaPM";
	public final static String POS_RA_PM_ERR = "PosRaPMErr";
	public final static String POS_DEC = "PosDec";
	public final static String POS_DEC_ERR = "PosDecErr";
	public final static String POS_DEC_PM = "PosDecPM";
	public final static String POS_DEC_PM_ERR = "PosDecPMErr";
	public final static String POS_EPOCH = "PosEpoch";
	public final static String POS_EQUINOX = "PosEquinox";

	public final static String UNCERTAINTY_MAJOR_AXIS = "UncMaj";
	public final static String UNCERTAINTY_MINOR_AXIS = "UncMin";
	public final static String UNCERTAINTY_ANGLE = "UncAngle";
	
	/**
	 * GALEX keys serve twice: the GALEX column map sends catalog columns to them, and
	 * setMagnitudes stores the screened values under the same names.
	 */
	public final static String FUV_MAG = "FuvMag";
	public final static String FUV_MAG_ERR = "FuvMagErr";
	public final static String FUV_FLUX = "FuvFlux";
	public final static String FUV_FLUX_ERR = "FuvFluxErr";
	public final static String NUV_MAG = "NuvMag";
	public final static String NUV_MAG_ERR = "NuvMagErr";
	public final static String NUV_FLUX = "NuvFlux";
	public final static String NUV_FLUX_ERR = "NuvFluxErr";

	
	public final static String H_MAG = "HMag";
	public final static String H_MAG_ERR = "HMagErr";
	public final static String H_MAG_CODE = "HMagCode";
	public final static String J_MAG = "JMag";
	public final static String J_MAG_ERR = "JMagErr";
	public final static String J_MAG_CODE = "JMagCode";
	public final static String K_MAG = "KMag";
	public final static String K_MAG_ERR = "KMagErr";
	public final static String K_MAG_CODE = "KMagCode";

	/**
	 * Optical bands use the bare band letter as key, so JPG_MAG "J" is a different key from the
	 * infrared J_MAG "JMag".
	 */
	public final static String B_MAG ="B";
	public final static String B_MAG_CODE = "BCode";
	public final static String B_MAG_ERR = "BError";
	
	public final static String BPG_MAG ="Bpg";
	public final static String BPG_MAG_CODE = "BpgCode";
	public final static String BPG_MAG_ERR = "BpgError";
	
	public final static String V_MAG = "V";
	public final static String V_MAG_CODE = "VCode";
	public final static String V_MAG_ERR = "VError";
	
	public final static String U_MAG = "U";
	public final static String U_MAG_CODE = "UCode";
	public final static String U_MAG_ERR = "UError";
	
	public final static String R_MAG = "R";
	public final static String R_MAG_CODE = "RCode";
	public final static String R_MAG_ERR = "RError";
	
	public final static String I_MAG = "I";
	public final static String I_MAG_CODE = "ICode";
	public final static String I_MAG_ERR = "IError";

	public final static String B_MINUS_V_MAG = "BV";
	public final static String B_MINUS_V_MAG_CODE = "BVCode";
	public final static String B_MINUS_V_MAG_ERR = "BVError";

	
	public final static String FPG_MAG ="F";
	public final static String FPG_MAG_CODE = "FCode";
	public final static String FPG_MAG_ERR = "FError";

	public final static String JPG_MAG ="J";
	public final static String JPG_MAG_CODE = "JCode";
	public final static String JPG_MAG_ERR = "JError";

	public final static String NPG_MAG ="N";
	public final static String NPG_MAG_CODE = "NCode";
	public final static String NPG_MAG_ERR = "NError";

	public final static String CC_FLG_STRING = "cc_flg";
	/**
	 * NED maps its src.class column to this key, and setMagnitudes in both shown clients reads it
	 * to set the object type.
	 */
	public final static String TYPE = "Type";

	public final static String STATUS = "Status";
	/**
	 * GSC marks missing magnitudes with a positive 99.0, while GALEX uses negative values.
	 */
	public final static double GSC_INVALID_MAGNITUDE_CODE = 99.0;
	/**
	 * GalexVoTableClient.isValidMag rejects a value or error exactly equal to either of these two.
	 */
	public final static double GALEX_INVALID_MAGNITUDE_1 = -99.0;
	public final static double GALEX_INVALID_MAGNITUDE_2 = -999.0;
	public final static double TWOMASS_INVALID_MAGNITUDE = -99.0;
	public final static String TYCHO_STATUS = "99999900";
	/**
	 * Property key for the GALEX survey column; its value reaches the target through setSurvey.
	 */
	public final static String GALEX_SURVEY = "Survey";

}
