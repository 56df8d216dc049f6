/*
 * Parses one GSC 2.3 catalogue line into named fields, splitting on tabs or spaces and using the
 * shared GSC 2.3 field description.
 */
package edu.belsavel.apt.gsc2catalogclients;

import edu.belsavel.utilities.textrecords.TextRecord;

public class Gsc23TextRecord extends TextRecord {

	private static String GSC23_TEXT_RECORD_DELIMETERS = "\t ";

	public Gsc23TextRecord(String iRecord) throws IllegalArgumentException {

		super(iRecord, Gsc23RecordDescription.getGsc23RecordDescriptionInstance(), GSC23_TEXT_RECORD_DELIMETERS);

	}

}
