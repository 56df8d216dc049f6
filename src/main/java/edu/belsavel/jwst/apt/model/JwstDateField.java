package edu.belsavel.jwst.apt.model;

import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.fields.TinaCosiField;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * A calendar day (UTC), typed and saved as "2027-03-01".
 */
public class JwstDateField extends TinaCosiField<LocalDate> {

    public JwstDateField(TinaDocumentElement iContainer, String iName, boolean iRequired) {
        super(iContainer, iName, iRequired);
    }

    @Override
    protected LocalDate valueFromString(String iString) {
        try {
            return LocalDate.parse(iString);
        } catch (DateTimeParseException lException) {
            throw new IllegalArgumentException("A date is written as 2027-03-01.", lException);
        }
    }

    /** The start of the day (00:00 UTC), or null when no day is given. */
    public Date getDate() {
        LocalDate lDay = get();
        return (lDay == null) ? null : Date.from(lDay.atStartOfDay(ZoneOffset.UTC).toInstant());
    }
}
