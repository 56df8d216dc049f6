/*
 * Holds a Between requirement as two text fields, a start and an end, which are parsed as UTC
 * date-times. Both the date range and the constraint check read the fields through parse, so they
 * agree on which texts count as dates. getDateRange yields the pair only when both parse and the
 * end falls strictly after the start. checkDates keeps two error diagnostics: one for text that
 * can't be parsed and one for a wrong order.
 */
package edu.belsavel.roman.apt.model.requirements;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.Severity;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.List;

/**
 * The survey step is scheduled between two dates (UTC, "2027-03-01" or "2027-03-01T12:00:00").
 */
public class RomanBetweenRequirement extends AbstractRomanSpecialRequirement {

    public static final String START = "Start (UTC)";
    public static final String END = "End (UTC)";

    private final TinaCosiStringField fStart = new TinaCosiStringField(this, START, true);
    private final TinaCosiStringField fEnd = new TinaCosiStringField(this, END, true);

    public RomanBetweenRequirement() {
        setProperties(fStart, fEnd);
        Cosi.completeInitialization(this, RomanBetweenRequirement.class);
    }

    /** [start, end], or null while either is missing, not a date, or the end is not after the start. */
    public List<Date> getDateRange() {
        Date lStart = parse(fStart.get());
        Date lEnd = parse(fEnd.get());
        // The end must be strictly later: "2027-03-01" and "2027-03-01T00:00:00" parse to the same
        // instant, so that pair gives null.
        return (lStart == null || lEnd == null || !lEnd.after(lStart)) ? null : List.of(lStart, lEnd);
    }

    @CosiConstraint
    private void checkDates() {
        // A field left empty (null) is not a format error; only text that is given but fails to
        // parse is.
        boolean lBadStart = fStart.get() != null && parse(fStart.get()) == null;
        boolean lBadEnd = fEnd.get() != null && parse(fEnd.get()) == null;
        DiagnosticManager.ensureDiagnostic(this, "Between dates", "Between", Severity.ERROR,
                "Between dates must be given as YYYY-MM-DD or YYYY-MM-DDThh:mm:ss.", null, lBadStart || lBadEnd);
        // Order is judged only when both fields are given and both parse, so one malformed date
        // reports the format error alone and not an order error too.
        DiagnosticManager.ensureDiagnostic(this, "Between order", "Between", Severity.ERROR,
                "The end of the Between requirement must come after its start.", null,
                !lBadStart && !lBadEnd && fStart.get() != null && fEnd.get() != null && getDateRange() == null);
    }

    private static Date parse(String iText) {
        if (iText == null) {
            return null;
        }
        try {
            // The text is read as a date-time only if it contains "T"; otherwise it is a date at
            // midnight. For example, "2027-03-01" becomes 2027-03-01T00:00. Text with an offset
            // such as "Z" fails to parse and yields null.
            LocalDateTime lTime = iText.contains("T") ? LocalDateTime.parse(iText.trim())
                    : LocalDate.parse(iText.trim()).atStartOfDay();
            // The local time is pinned to UTC, so the result does not depend on the machine's time
            // zone.
            return Date.from(lTime.toInstant(ZoneOffset.UTC));
        } catch (DateTimeParseException lException) {
            return null;
        }
    }

    @Override
    public String getRequirementNameForFormat() {
        return "Between";
    }

    @Override
    public String getFormattedParameters() {
        return getStringOrPlaceholder(fStart) + " and " + getStringOrPlaceholder(fEnd);
    }

    @Override
    public List<String> getParametersAsStrings() {
        return List.of(fStart.getValueAsString(), fEnd.getValueAsString());
    }
}
