package edu.belsavel.tina.model.fields;

import edu.belsavel.tina.model.TinaDocumentElement;

import java.text.Format;
import java.text.ParseException;

/**
 * A field whose value is shown and typed as text, optionally through a {@link Format}.
 */
public abstract class TinaCosiField<T> extends CosiTinaField<T> {

    private final Format fFormat;

    protected TinaCosiField(TinaDocumentElement iContainer, String iName, boolean iRequired) {
        this(iContainer, iName, iRequired, null);
    }

    protected TinaCosiField(TinaDocumentElement iContainer, String iName, boolean iRequired, Format iFormat) {
        super(iContainer, iName, iRequired);
        fFormat = iFormat;
    }

    /** The format the value is shown in, or null for its plain text. */
    public Format getFormat() {
        return fFormat;
    }

    @Override
    protected String valueToString(T iValue) {
        return (fFormat == null) ? String.valueOf(iValue) : fFormat.format(iValue);
    }

    /** Parses text with the format, if any, into the object the format gives. */
    protected Object parseWithFormat(String iString) {
        try {
            return fFormat.parseObject(iString);
        } catch (ParseException lException) {
            throw new IllegalArgumentException("Cannot read \"" + iString + "\"", lException);
        }
    }

    /** Saved as plain text, whatever the format. */
    @Override
    protected String valueToSerializationString(T iValue) {
        return String.valueOf(iValue);
    }
}
