/*
 * Wraps a Gsc23TextRecord and reads its fields by the names held in Gsc23RecordDescription. Text
 * fields come back as stored, and numeric fields are converted with Double.parseDouble on every
 * call. The constructor is the only check: it parses each numeric field once and turns any failure
 * into an IllegalArgumentException, so an object that exists held a record whose numeric fields
 * all parsed at construction time. Nothing is cached; each getter goes back to the text record,
 * which getTextRecord hands out as-is. The main method builds one record from a sample line,
 * validates it and prints it.
 */
package edu.belsavel.apt.gsc2catalogclients;

/*
Design Notes:

getXYZ methods translate field values to double values

*/


public class Gsc23Record {

    // Contains the actual data

    private Gsc23TextRecord
            fTextRecord = null;

    /**
     * The argument must be non-null and must supply a parsable value for every numeric field. A
     * null argument makes the first getFieldValue call throw a NullPointerException. That
     * exception is caught below and comes out as an IllegalArgumentException, so callers only ever
     * see that one exception type from this constructor.
     */
    public Gsc23Record (Gsc23TextRecord iTextRecord) throws IllegalArgumentException {
        // The field is assigned before parsing so the checks can read through it. If a check
        // fails, the exception leaves the constructor and no caller ever gets a reference to the
        // half-checked object.
        fTextRecord = iTextRecord;
        // Parse the numeric fields once so that a malformed record is rejected here
        try {
            // The locals are never read again; declaring them only forces each conversion. The
            // conversions run in declaration order, so the first bad field stops the rest and is
            // the one reported. parseDouble trims surrounding whitespace and accepts forms such as
            // "NaN", "Infinity" or "1e3". So " 19.24 " passes as 19.24, while an empty string
            // fails. The list covers exactly the fields behind the double getters below, so any
            // new numeric getter needs a matching line here to keep that guarantee.
            double
                    lRa = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.RA_FIELD_NAME)),
                    lDec = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.DEC_FIELD_NAME)),
                    lRaErr = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.RA_ERR_FIELD_NAME)),
                    lDecErr = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.DEC_ERR_FIELD_NAME)),
                    lRaPm = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.RA_PM_FIELD_NAME)),
                    lEpoch = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.EPOCH_FIELD_NAME)),
                    lDecPm = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.DEC_PM_FIELD_NAME)),
                    lRaPmErr = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.RA_PM_ERR_FIELD_NAME)),
                    lDecPmErr = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.DEC_PM_ERR_FIELD_NAME)),
                    lFpgMag = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.FPG_MAG_FIELD_NAME)),
                    lFpgErr = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.FPG_ERR_FIELD_NAME)),
                    lJpgMag = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.JPG_MAG_FIELD_NAME)),
                    lJpgErr = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.JPG_ERR_FIELD_NAME)),
                    lVMag = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.V_MAG_FIELD_NAME)),
                    lVErr = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.V_ERR_FIELD_NAME)),
                    lNpgMag = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.NPG_MAG_FIELD_NAME)),
                    lNpgErr = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.NPG_ERR_FIELD_NAME)),
                    lUMag = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.U_MAG_FIELD_NAME)),
                    lUErr = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.U_ERR_FIELD_NAME)),
                    lBMag = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.B_MAG_FIELD_NAME)),
                    lBErr = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.B_ERR_FIELD_NAME)),
                    lRmag = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.R_MAG_FIELD_NAME)),
                    lRErr = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.R_ERR_FIELD_NAME)),
                    lIMag = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.I_MAG_FIELD_NAME)),
                    lIErr = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.I_ERR_FIELD_NAME)),
                    lJMag = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.J_MAG_FIELD_NAME)),
                    lJErr = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.J_ERR_FIELD_NAME)),
                    lHMag = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.H_MAG_FIELD_NAME)),
                    lHErr = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.H_ERR_FIELD_NAME)),
                    lKMag = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.K_MAG_FIELD_NAME)),
                    lKErr = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.K_ERR_FIELD_NAME)),
                    lAxis = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.SEMI_MAJOR_AXIS_FIELD_NAME)),
                    lEccentricity = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.ECCENTRICITY_FIELD_NAME)),
                    lPositionAngle = Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.POSITION_ANGLE_FIELD_NAME));
        } catch (Throwable lError) {
            // Catching Throwable also covers a NullPointerException from a null argument or a null
            // field value, and anything thrown inside getFieldValue. Only the caught message is
            // copied into the text, not the exception itself. If that message is null, the text
            // ends in "null.".
            throw new IllegalArgumentException("Could not parse GSC23 record: " + lError.getMessage() + ".");
        }
    }

    /**
     * Code, identifier, classification and status getters return the stored text with no
     * conversion. The constructor does not check these fields, so their content is whatever the
     * text record holds.
     */
    public final String getBCode () {
        return fTextRecord.getFieldValue(Gsc23RecordDescription.B_CODE_FIELD_NAME);
    }

    /**
     * Each double getter parses again on every call rather than reading a cached value. Because
     * the constructor already parsed this same field, the call does not throw here as long as the
     * text record returns the same text it did then. Callers reading a value in a tight loop can
     * keep the result themselves.
     */
    public final double getBErr () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.B_ERR_FIELD_NAME));
    }

    public final double getBMag () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.B_MAG_FIELD_NAME));
    }

    public final String getClassification () {
        return fTextRecord.getFieldValue(Gsc23RecordDescription.CLASSIFICATION_FIELD_NAME);
    }

    /**
     * This works the same way as the other double getters; for example, field text "5.05877164"
     * yields 5.05877164.
     */
    public final double getDec () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.DEC_FIELD_NAME));
    }

    public final double getDecErr () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.DEC_ERR_FIELD_NAME));
    }

    public final double getDecPm () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.DEC_PM_FIELD_NAME));
    }

    public final double getDecPmErr () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.DEC_PM_ERR_FIELD_NAME));
    }

    /**
     * This field was validated in the constructor along with the semi-major axis and position
     * angle. No range is enforced, so any parsable number, including NaN, comes back unchanged.
     */
    public final double getEccentricity () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.ECCENTRICITY_FIELD_NAME));
    }

    /**
     * The value is returned as parsed, with no unit conversion; fractional text such as
     * "1995.729492" keeps its fraction.
     */
    public final double getEpoch () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.EPOCH_FIELD_NAME));
    }

    public final String getFpgCode () {
        return fTextRecord.getFieldValue(Gsc23RecordDescription.FPG_CODE_FIELD_NAME);
    }

    public final double getFpgErr () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.FPG_ERR_FIELD_NAME));
    }

    public final double getFpgMag () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.FPG_MAG_FIELD_NAME));
    }

    public final String getGsc2Id () {
        return fTextRecord.getFieldValue(Gsc23RecordDescription.GSC2ID_FIELD_NAME);
    }

    public final String getHCode () {
        return fTextRecord.getFieldValue(Gsc23RecordDescription.H_CODE_FIELD_NAME);
    }

    public final double getHErr () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.H_ERR_FIELD_NAME));
    }

    public final double getHMag () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.H_MAG_FIELD_NAME));
    }

    public final String getHstId () {
        return fTextRecord.getFieldValue(Gsc23RecordDescription.HSTID_FIELD_NAME);
    }

    public final String getICode () {
        return fTextRecord.getFieldValue(Gsc23RecordDescription.I_CODE_FIELD_NAME);
    }

    public final double getIErr () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.I_ERR_FIELD_NAME));
    }

    public final double getIMag () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.I_MAG_FIELD_NAME));
    }

    public final String getJCode () {
        return fTextRecord.getFieldValue(Gsc23RecordDescription.J_CODE_FIELD_NAME);
    }

    public final double getJErr () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.J_ERR_FIELD_NAME));
    }

    public final double getJMag () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.J_MAG_FIELD_NAME));
    }

    public final String getJpgCode () {
        return fTextRecord.getFieldValue(Gsc23RecordDescription.JPG_CODE_FIELD_NAME);
    }

    public final double getJpgErr () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.JPG_ERR_FIELD_NAME));
    }

    public final double getJpgMag () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.JPG_MAG_FIELD_NAME));
    }

    public final String getKCode () {
        return fTextRecord.getFieldValue(Gsc23RecordDescription.K_CODE_FIELD_NAME);
    }

    public final double getKErr () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.K_ERR_FIELD_NAME));
    }

    public final double getKMag () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.K_MAG_FIELD_NAME));
    }

    public final String getNpgCode () {
        return fTextRecord.getFieldValue(Gsc23RecordDescription.NPG_CODE_FIELD_NAME);
    }

    public final double getNpgErr () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.NPG_ERR_FIELD_NAME));
    }

    public final double getNpgMag () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.NPG_MAG_FIELD_NAME));
    }

    /**
     * Like every numeric getter here, this applies no range or unit check; the double is exactly
     * what parseDouble produced from the stored text.
     */
    public final double getPositionAngle () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.POSITION_ANGLE_FIELD_NAME));
    }

    public final double getRa () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.RA_FIELD_NAME));
    }

    public final double getRaErr () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.RA_ERR_FIELD_NAME));
    }

    /**
     * RA_PM_FIELD_NAME is among the fields parsed in the constructor, like the other proper motion
     * fields.
     */
    public final double getRaPm () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.RA_PM_FIELD_NAME));
    }

    public final double getRaPmErr () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.RA_PM_ERR_FIELD_NAME));
    }

    public final String getRCode () {
        return fTextRecord.getFieldValue(Gsc23RecordDescription.R_CODE_FIELD_NAME);
    }

    public final double getRErr () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.R_ERR_FIELD_NAME));
    }

    public final double getRMag () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.R_MAG_FIELD_NAME));
    }

    /**
     * This is one of the three shape-related fields parsed at the end of the constructor's list. A
     * failure in any of them is reported only if every earlier field parsed.
     */
    public final double getSemiMajorAxis () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.SEMI_MAJOR_AXIS_FIELD_NAME));
    }

    public final String getStatus () {
        return fTextRecord.getFieldValue(Gsc23RecordDescription.SOURCE_STATUS_FIELD_NAME);
    }

    /**
     * Returns the held instance itself, not a copy, so any change made through it is seen by every
     * getter on this object. Unlike the other getters it is not final, so a subclass may override
     * it.
     */
    public Gsc23TextRecord getTextRecord () {
        return fTextRecord;
    }

    public final String getUCode () {
        return fTextRecord.getFieldValue(Gsc23RecordDescription.U_CODE_FIELD_NAME);
    }

    public final double getUErr () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.U_ERR_FIELD_NAME));
    }

    public final double getUMag () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.U_MAG_FIELD_NAME));
    }

    public final String getVCode () {
        return fTextRecord.getFieldValue(Gsc23RecordDescription.V_CODE_FIELD_NAME);
    }

    public final double getVErr () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.V_ERR_FIELD_NAME));
    }

    public final double getVMag () {
        return Double.parseDouble(fTextRecord.getFieldValue(Gsc23RecordDescription.V_MAG_FIELD_NAME));
    }

    /**
     * This small runnable check needs no arguments; it exercises construction and printing on one
     * hard-coded line.
     */
    public static final void main (String[] iArguments) {
        // The sample is a single string of tab-separated values. The Gsc23TextRecord constructor
        // decides how those values map to the field names used above.
        Gsc23TextRecord lTestRecord = new Gsc23TextRecord(
                "N32013211935\t___NULL___\tNB5L001935\t14.98289179\t5.05877164\t0.287688\t0.268159\t1995.729492\t0.000000\t0.000000\t0.000000\t0.000000\t19.24\t0.44\t35\t22.08\t0.50\t18\t99.90\t99.90\t99\t99.90\t99.90\t99\t99.90\t99.90\t99\t99.90\t99.90\t99\t99.90\t99.90\t99\t99.90\t99.90\t99\t99.90\t99.90\t99\t99.90\t99.90\t99\t99.90\t99.90\t99\t3.46\t0.44\t100.43\t3\t1020202");
        // Construction runs the full parse check. If any numeric value in the sample failed to
        // parse, main would end here with the IllegalArgumentException.
        Gsc23Record lRecord = new Gsc23Record(lTestRecord);
        // println receives the text record object, so the output is whatever Gsc23TextRecord's
        // toString produces, not any of the parsed values.
        System.out.println(lRecord.getTextRecord());
    }
}
