/*
 * Describes the column layout of GSC 2.3 catalogue text records by pairing an ordered list of
 * field names with a parallel list of unit labels and passing both to the TextRecordDescription
 * base class. One instance is built when the class loads and is shared through a static getter,
 * which Gsc23TextRecord uses when it parses each line. The public name constants let callers ask
 * for a column by name instead of by position. The position of each name in the names array, not
 * the order in which the constants are declared, sets which column it labels.
 */
package edu.belsavel.apt.gsc2catalogclients;

import edu.belsavel.utilities.textrecords.TextRecordDescription;

public class Gsc23RecordDescription extends TextRecordDescription {

	/**
	 * Unit labels handed to the base class alongside each field; several fields share one
	 * instance, and fields with no physical unit get NO_UNITS_STRING.
	 */
	public static final String NO_UNITS_STRING = "".intern();
	public static final String DEGREES_UNITS_STRING = "Degrees".intern();
	public static final String ARCSECONDS_UNITS_STRING = "Arcseconds".intern();
	public static final String MILLIARCSECONDS_PER_YEAR_UNITS_STRING = "mas/year".intern();
	public static final String YEAR_UNITS_STRING = "Years".intern();
	public static final String MAGNITUDE_UNITS_STRING = "Magnitude".intern();


	/**
	 * Column names as they appear in the record description; each one is listed once in
	 * GSC23_FIELDS_NAMES, where its position fixes the column it names.
	 */
	public static final String GSC2ID_FIELD_NAME = "GSC2ID".intern();
	public static final String HSTID_FIELD_NAME = "HSTID".intern(); 
	public static final String RA_FIELD_NAME = "Ra".intern();
	public static final String DEC_FIELD_NAME = "Dec".intern();
	public static final String RA_ERR_FIELD_NAME = "RaErr".intern();
	public static final String DEC_ERR_FIELD_NAME = "DecErr".intern();
	public static final String EPOCH_FIELD_NAME = "Epoch".intern();
	public static final String RA_PM_FIELD_NAME = "RaPM".intern();
	public static final String DEC_PM_FIELD_NAME = "DecPM".intern();
	public static final String RA_PM_ERR_FIELD_NAME = "RaPMErr".intern();
	public static final String DEC_PM_ERR_FIELD_NAME = "DecPMErr".intern();

	/**
	 * Each photometric band contributes three consecutive columns in the order magnitude, error,
	 * code, and the units array mirrors that triple.
	 */
	public static final String FPG_MAG_FIELD_NAME  = "FpgMag".intern();
	public static final String FPG_ERR_FIELD_NAME  = "FpgErr".intern();
	public static final String FPG_CODE_FIELD_NAME = "FpgCode".intern();

	public static final String JPG_MAG_FIELD_NAME  = "JpgMag".intern();
	public static final String JPG_ERR_FIELD_NAME  = "JpgErr".intern();
	public static final String JPG_CODE_FIELD_NAME = "JpgCode".intern();

	public static final String V_MAG_FIELD_NAME  = "VMag".intern();
	public static final String V_ERR_FIELD_NAME  = "VErr".intern();
	public static final String V_CODE_FIELD_NAME = "VCode".intern();

	public static final String NPG_MAG_FIELD_NAME  = "NpgMag".intern();
	public static final String NPG_ERR_FIELD_NAME  = "NpgErr".intern();
	public static final String NPG_CODE_FIELD_NAME = "NpgCode".intern();

	public static final String U_MAG_FIELD_NAME  = "UMag".intern();
	public static final String U_ERR_FIELD_NAME  = "UErr".intern();
	public static final String U_CODE_FIELD_NAME = "UCode".intern();

	public static final String B_MAG_FIELD_NAME  = "BMag".intern();
	public static final String B_ERR_FIELD_NAME  = "BErr".intern();
	public static final String B_CODE_FIELD_NAME = "BCode".intern();

	public static final String R_MAG_FIELD_NAME  = "RMag".intern();
	public static final String R_ERR_FIELD_NAME  = "RErr".intern();
	public static final String R_CODE_FIELD_NAME = "RCode".intern();

	public static final String I_MAG_FIELD_NAME  = "IMag".intern();
	public static final String I_ERR_FIELD_NAME  = "IErr".intern();
	public static final String I_CODE_FIELD_NAME = "ICode".intern();

	public static final String J_MAG_FIELD_NAME  = "JMag".intern();
	public static final String J_ERR_FIELD_NAME  = "JErr".intern();
	public static final String J_CODE_FIELD_NAME = "JCode".intern();

	public static final String H_MAG_FIELD_NAME  = "HMag".intern();
	public static final String H_ERR_FIELD_NAME  = "HErr".intern();
	public static final String H_CODE_FIELD_NAME = "HCode".intern();

	public static final String K_MAG_FIELD_NAME  = "KMag".intern();
	public static final String K_ERR_FIELD_NAME  = "KErr".intern();
	public static final String K_CODE_FIELD_NAME = "KCode".intern();

	/**
	 * These five are declared in the order c, e, a, PA, Status, but the names array lists them as
	 * a, e, PA, c, Status, and that array order is what places them in a record.
	 */
	public static final String CLASSIFICATION_FIELD_NAME = "c".intern();
	public static final String ECCENTRICITY_FIELD_NAME = "e".intern();
	public static final String SEMI_MAJOR_AXIS_FIELD_NAME = "a".intern();
	public static final String POSITION_ANGLE_FIELD_NAME = "PA".intern();
	public static final String SOURCE_STATUS_FIELD_NAME = "Status".intern();


	/**
	 * Plain string constants that the record description does not use itself; they are public so
	 * code comparing parsed column text can share them.
	 */
	public static final String INVALID_MAGNITUDE_CODE  = "99".intern();
	public static final String TYCHO_STATUS = "99999900".intern();
	

	/**
	 * Ordered column list for one record, 49 entries; entry i must describe the same column as
	 * entry i of GSC23_FIELDS_UNITS, so adding, removing or moving a name means making the same
	 * change in the units array.
	 */
	private static final String[] GSC23_FIELDS_NAMES = { 
		GSC2ID_FIELD_NAME,
		HSTID_FIELD_NAME,
		RA_FIELD_NAME, 
		DEC_FIELD_NAME,
		RA_ERR_FIELD_NAME,
		DEC_ERR_FIELD_NAME,
		EPOCH_FIELD_NAME,
		RA_PM_FIELD_NAME,
		DEC_PM_FIELD_NAME, 
		RA_PM_ERR_FIELD_NAME, 
		DEC_PM_ERR_FIELD_NAME,
		FPG_MAG_FIELD_NAME,
		FPG_ERR_FIELD_NAME,
		FPG_CODE_FIELD_NAME,
		JPG_MAG_FIELD_NAME,
		JPG_ERR_FIELD_NAME,
		JPG_CODE_FIELD_NAME,
		V_MAG_FIELD_NAME,
		V_ERR_FIELD_NAME,
		V_CODE_FIELD_NAME,
		NPG_MAG_FIELD_NAME,
		NPG_ERR_FIELD_NAME,
		NPG_CODE_FIELD_NAME,
		U_MAG_FIELD_NAME,
		U_ERR_FIELD_NAME,
		U_CODE_FIELD_NAME,
		B_MAG_FIELD_NAME,
		B_ERR_FIELD_NAME,
		B_CODE_FIELD_NAME,
		R_MAG_FIELD_NAME,
		R_ERR_FIELD_NAME,
		R_CODE_FIELD_NAME,
		I_MAG_FIELD_NAME,
		I_ERR_FIELD_NAME,
		I_CODE_FIELD_NAME,
		J_MAG_FIELD_NAME,
		J_ERR_FIELD_NAME,
		J_CODE_FIELD_NAME,
		H_MAG_FIELD_NAME,
		H_ERR_FIELD_NAME,
		H_CODE_FIELD_NAME,
		K_MAG_FIELD_NAME,
		K_ERR_FIELD_NAME,
		K_CODE_FIELD_NAME,
		SEMI_MAJOR_AXIS_FIELD_NAME,
		ECCENTRICITY_FIELD_NAME,
		POSITION_ANGLE_FIELD_NAME,
		CLASSIFICATION_FIELD_NAME,
		SOURCE_STATUS_FIELD_NAME };

	// One unit per entry of GSC23_FIELDS_NAMES, in the same order
	private static final String[] GSC23_FIELDS_UNITS = { 
		NO_UNITS_STRING, // GSC2ID
		NO_UNITS_STRING, // HSTID
		DEGREES_UNITS_STRING, // Ra
		DEGREES_UNITS_STRING, // Dec
		ARCSECONDS_UNITS_STRING, // RaErr
		ARCSECONDS_UNITS_STRING, // DecErr
		YEAR_UNITS_STRING, // Epoch
		MILLIARCSECONDS_PER_YEAR_UNITS_STRING, // RaPM
		MILLIARCSECONDS_PER_YEAR_UNITS_STRING, // DecPM
		MILLIARCSECONDS_PER_YEAR_UNITS_STRING, // RaPMErr
		MILLIARCSECONDS_PER_YEAR_UNITS_STRING, // DecPMErr
		MAGNITUDE_UNITS_STRING, // FpgMag
		MAGNITUDE_UNITS_STRING, // FpgErr
		NO_UNITS_STRING, // FpgCode
		MAGNITUDE_UNITS_STRING, // JpgMag
		MAGNITUDE_UNITS_STRING, // JpgErr
		NO_UNITS_STRING, // JpgCode
		MAGNITUDE_UNITS_STRING, // VMag
		MAGNITUDE_UNITS_STRING, // VErr
		NO_UNITS_STRING, // VCode
		MAGNITUDE_UNITS_STRING, // NpgMag
		MAGNITUDE_UNITS_STRING, // NpgErr
		NO_UNITS_STRING, // NpgCode
		MAGNITUDE_UNITS_STRING, // UMag
		MAGNITUDE_UNITS_STRING, // UErr
		NO_UNITS_STRING, // UCode
		MAGNITUDE_UNITS_STRING, // BMag
		MAGNITUDE_UNITS_STRING, // BErr
		NO_UNITS_STRING, // BCode
		MAGNITUDE_UNITS_STRING, // RMag
		MAGNITUDE_UNITS_STRING, // RErr
		NO_UNITS_STRING, // RCode
		MAGNITUDE_UNITS_STRING, // IMag
		MAGNITUDE_UNITS_STRING, // IErr
		NO_UNITS_STRING, // ICode
		MAGNITUDE_UNITS_STRING, // JMag
		MAGNITUDE_UNITS_STRING, // JErr
		NO_UNITS_STRING, // JCode
		MAGNITUDE_UNITS_STRING, // HMag
		MAGNITUDE_UNITS_STRING, // HErr
		NO_UNITS_STRING, // HCode
		MAGNITUDE_UNITS_STRING, // KMag
		MAGNITUDE_UNITS_STRING, // KErr
		NO_UNITS_STRING, // KCode
		ARCSECONDS_UNITS_STRING, // a
		NO_UNITS_STRING, // e
		DEGREES_UNITS_STRING, // PA
		NO_UNITS_STRING, // c
		NO_UNITS_STRING }; // Status

	/**
	 * Static fields are initialised in textual order, so this must stay below both arrays; placed
	 * above them, the constructor would hand null arrays to the base class.
	 */
	private static final Gsc23RecordDescription SINGLETON_INSTANCE = new Gsc23RecordDescription();

	/**
	 * Private, so the shared instance created above is the only one that exists.
	 */
	private Gsc23RecordDescription() {

		super(GSC23_FIELDS_NAMES, GSC23_FIELDS_UNITS);

	}

	/**
	 * Returns the same shared description on every call, so all records parsed with it share one
	 * field layout.
	 */
	public static final Gsc23RecordDescription getGsc23RecordDescriptionInstance() {

		return SINGLETON_INSTANCE;

	}

}
